/*
 * Builds the property map for one tracked event and hands it to SfGatherManager. Both overloads
 * gather the same base fields: current location from LocationUtils, user id, app key, timestamp
 * and a fixed business type. They also add the device id and SIM subscriber ID when non-empty,
 * then zone code, waybill number and the event's id and name. The first overload takes user, zone
 * and waybill directly and uses a fixed app key; the second reads them from an EmuDto, adds the
 * pickup mobile and reads the app key from the manifest. Each call logs the map and passes the
 * event id as text to trackEvent.
 */
package com.valbevel.idss.sfgather;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.sf.gather.utils.DeviceUtils;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.umeng.UMengUtils;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.LocationUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * process for upload buried event
 *
 * 提供对外埋点接口，埋点后直接调用EMU收集数据
 */

public final class ProcessUploadBuriedEvent {

    /**
     * Preconditions: event and clazz must be non-null, since event.first and clazz.getName() are
     * read. userId, zoneCode and waybillNo may be null and are then stored as null values, which
     * HashMap permits.
     */
    public static void uploadBuriedEvent(Pair<Integer, String> event, String userId, String zoneCode, String waybillNo, Class clazz) {
        Map<String, String> params = new HashMap<>();
        // getLocationBean is fetched again for each of the four fields, so each value comes from
        // whatever bean LocationUtils holds at that call.
        params.put(BuriedEventProperKey.GPS_LONGITUDE, LocationUtils.getInstance().getLocationBean().getLongitude());
        params.put(BuriedEventProperKey.GPS_LATITUDE, LocationUtils.getInstance().getLocationBean().getLatitude());
        params.put(BuriedEventProperKey.LOCATE_TIME, LocationUtils.getInstance().getLocationBean().getLocationTime());
        params.put(BuriedEventProperKey.ACCURACY, LocationUtils.getInstance().getLocationBean().getAccuracy());
        params.put(BuriedEventProperKey.USER_ID, userId);
        // This overload always sends the literal app key "unite", unlike the EmuDto overload,
        // which reads APP_KEY from the manifest.
        params.put(BuriedEventProperKey.APP_KEY, "unite");
        params.put(BuriedEventProperKey.OPERA_TIME, String.valueOf(System.currentTimeMillis()));
        params.put(BuriedEventProperKey.BUSSINESS_TYPE, String.valueOf(1));
        String deviceId = DeviceUtils.getDeviceId(AppContext.getAppContext());
        // Device id and IMSI are put only when non-empty, so their keys are absent rather than
        // blank when unavailable.
        if (!StringUtils.isEmpty(deviceId)) {
            params.put(BuriedEventProperKey.DEVICE_ID, deviceId);
        }
        String imsi = getIMSI();
        if (!StringUtils.isEmpty(imsi)) {
            // The IMSI goes under PropKey's sim1IMSI, not under BuriedEventProperKey.SIM_IMSI.
            params.put(BuriedEventConstant.PropKey.SIM_1_IMSI, imsi);
        }
        params.put(BuriedEventProperKey.ZONE_CODE, zoneCode);
        params.put(BuriedEventProperKey.WAYBILL_NO, waybillNo);
        // For event Pair(1402, name) this puts eventtype "1402" and eventname name, and trackEvent
        // below receives "1402" as the event id.
        params.put(BuriedEventProperKey.EVENT_TYPE, String.valueOf(event.first));
        params.put(BuriedEventProperKey.EVENT_NAME, (String) event.second);
        IDssLogUtils.d("Buried Event (" + event.first + ", " + event.second +
                ") class : " + clazz.getName() + ", params : " + params);
        // trackEvent catches any exception from the tracking call itself, so a tracker failure
        // does not reach this method's caller.
        SfGatherManager.getInstance()
                .trackEvent(String.valueOf(event.first), clazz, params);
    }

    /**
     * upload for EmuDto
     * @param event  event
     * @param emuDto emuDto
     */
    public static void uploadBuriedEvent(Pair<Integer, String> event, EmuDto emuDto, Class clazz) {
        // With no dto there is nothing to report: the method logs, records a custom
        // "buriedEventError" event through UMengUtils and returns without calling trackEvent.
        if (emuDto == null) {
            IDssLogUtils.d("Buried Event emuDto == null");
            UMengUtils.customEvent("buriedEventError");
            return;
        }
        // Field mapping: pickupEmp becomes userid, networkInfo becomes zonecode, waybillNo stays
        // waybillno, and pickupMobile is sent as consignorphone.
        String userId = emuDto.getPickupEmp();
        String zoneCode = emuDto.getNetworkInfo();
        String waybillNo = emuDto.getWaybillNo();
        String pickupMobile = emuDto.getPickupMobile();
        Map<String, String> params = new HashMap<>();
        params.put(BuriedEventProperKey.GPS_LONGITUDE, LocationUtils.getInstance().getLocationBean().getLongitude());
        params.put(BuriedEventProperKey.GPS_LATITUDE, LocationUtils.getInstance().getLocationBean().getLatitude());
        params.put(BuriedEventProperKey.LOCATE_TIME, LocationUtils.getInstance().getLocationBean().getLocationTime());
        params.put(BuriedEventProperKey.ACCURACY, LocationUtils.getInstance().getLocationBean().getAccuracy());
        params.put(BuriedEventProperKey.USER_ID, userId);
        // The app key is read from the manifest entry named APP_KEY through ManifestUtils rather
        // than fixed.
        params.put(BuriedEventProperKey.APP_KEY, ManifestUtils.getInstance().getValueByKey(AppContext.getAppContext(), "APP_KEY"));
        params.put(BuriedEventProperKey.OPERA_TIME, String.valueOf(System.currentTimeMillis()));
        params.put(BuriedEventProperKey.BUSSINESS_TYPE, String.valueOf(1));
        String deviceId = DeviceUtils.getDeviceId(AppContext.getAppContext());
        if (!StringUtils.isEmpty(deviceId)) {
            params.put(BuriedEventProperKey.DEVICE_ID, deviceId);
        }
        String imsi = getIMSI();
        if (!StringUtils.isEmpty(imsi)) {
            params.put(BuriedEventConstant.PropKey.SIM_1_IMSI, imsi);
        }
        params.put(BuriedEventProperKey.ZONE_CODE, zoneCode);
        params.put(BuriedEventProperKey.WAYBILL_NO, waybillNo);
        params.put(BuriedEventProperKey.EVENT_TYPE, String.valueOf(event.first));
        params.put(BuriedEventProperKey.EVENT_NAME, (String) event.second);
        params.put(BuriedEventProperKey.CONSIGNOR_PHONE, pickupMobile);

        IDssLogUtils.d("Buried Event (" + event.first + ", " + event.second +
                ") class : " + clazz.getName() + ", params : " + params);
        SfGatherManager.getInstance().trackEvent(String.valueOf(event.first), clazz, params);
    }

    /**
     * Returns the subscriber ID from TelephonyManager; getSubscriberId returns null when it is
     * unavailable. Callers put the value only when StringUtils.isEmpty reports it non-empty.
     */
    public static String getIMSI() {
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }
}
