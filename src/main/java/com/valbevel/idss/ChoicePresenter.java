/*
 * Drives the choice screen's decisions from stored preferences, the local Realm cache and the
 * attached view. Preference keys carry state between calls: the AYD NFC flag, the user name, and
 * the update version code and forced flag that checkIsNeedToInstall and installNewVersion both
 * read. checkIsHasAuthCache compares the certification passed in with a cached ID card record for
 * the pickup mobile and, on a usable hit, fills the EmuDto and asks the view to open the cache
 * confirmation page. attachView must run before any view callback, and several public methods log
 * exceptions instead of throwing them.
 */
package com.valbevel.idss;

import android.content.Intent;
import android.net.Uri;

import com.valbevel.idss.authidentity.IdCardCacheModel;
import com.valbevel.idss.authidentity.IdCardCacheModelImpl;
import com.valbevel.idss.authidentity.upload.BizType;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.realm.CertificationDto;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.LocationBean;
import com.valbevel.idss.comm.combusiness.tools.AppUtils;
import com.valbevel.idss.comm.combusiness.tools.DateUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.LocationUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;

import io.realm.Realm;

import java.io.File;
import java.util.Date;

public class ChoicePresenter implements ChoiceContract.Presenter {
    /**
     * initAydNfcFlag reads this same key through a literal string, so both must stay identical.
     */
    public static final String KEY_HAD_SWITCH_BY_SELF = "HAD_SWITCH_BY_SELF";
    /**
     * Created in attachView and again lazily in getIdCardTelCache if still null.
     */
    private IdCardCacheModel idCardCacheModel;
    private ChoiceContract.View mView;
    /**
     * Network codes that turn on AYD NFC; matched case-insensitively by isNeedOpenAydNfc.
     */
    private final String[] mAydNFCNetWork = {"591KB", "591FC"};

    @Override // com.valbevel.idss.comm.MvpPresenter
    public void attachView(ChoiceContract.View view) {
        this.mView = view;
        // Each attach replaces the cache model with a fresh instance.
        this.idCardCacheModel = new IdCardCacheModelImpl();
    }

    @Override // com.valbevel.idss.comm.MvpPresenter
    public void detachView() {
        // After this, methods that check isViewAttached skip view calls, while checkIsHasAuthCache
        // still calls mView directly.
        this.mView = null;
    }

    @Override // com.valbevel.idss.comm.MvpPresenter
    public boolean isViewAttached() {
        // Logs on every call, including the two calls checkIsNeedToInstall makes per check.
        IDssLogUtils.d("关键步骤==>isViewAttached: " + (this.mView != null));
        return this.mView != null;
    }

    @Override // com.valbevel.idss.ChoiceContract.Presenter
    public void initAydNfcFlag(String networkInfo, boolean needForceUseIt) {
        try {
            boolean hadSwitchBySelf = SharedPreferencesUtil.getBoolean(AppContext.getAppContext(), "HAD_SWITCH_BY_SELF");
            // The flag is only ever set to true here, never cleared, and once the user has
            // switched by themselves neither a matching network nor forcing changes it.
            if (!hadSwitchBySelf && (isNeedOpenAydNfc(networkInfo) || needForceUseIt)) {
                SharedPreferencesUtil.putBoolean(AppContext.getAppContext(), "isUseAydNfc", true);
                IDssLogUtils.d("关键步骤==>firstInstallerInit() ,setVaule = %d ,and need force use AYD", Boolean.valueOf(hadSwitchBySelf));
                return;
            }
        } catch (Exception e) {
            IDssLogUtils.e(e, "关键错误==>firstInstallerInit() error");
        }
    }

    @Override // com.valbevel.idss.ChoiceContract.Presenter
    public boolean isNeedOpenAydNfc(String networkInfo) {
        try {
            // Null or empty input skips the loop and yields false.
            if (StringUtils.isNotNull(networkInfo)) {
                String[] strArr = this.mAydNFCNetWork;
                for (String item : strArr) {
                    if (networkInfo.equalsIgnoreCase(item)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            IDssLogUtils.e(e, "关键错误==>isNeedOpenAydNfc() failure");
            return false;
        }
    }

    @Override // com.valbevel.idss.ChoiceContract.Presenter
    public void updateUserName(String userName) {
        try {
            String oldUsername = SharedPreferencesUtil.getString(AppContext.getAppContext(), "userName");
            // Writes only when the new name is non-empty and differs from the stored one, so an
            // empty argument never erases a saved name.
            if (!StringUtils.isEmpty(userName) && (StringUtils.isEmpty(oldUsername) || !userName.equals(oldUsername))) {
                SharedPreferencesUtil.putString(AppContext.getAppContext(), "userName", userName);
            }
        } catch (Exception e) {
            IDssLogUtils.e(e, "关键错误==>updateUserName ocurr error !");
        }
    }

    @Override // com.valbevel.idss.ChoiceContract.Presenter
    public void addDataToEmuDto(EmuDto emuDto, boolean needAddLocation) {
        if (emuDto == null) {
            return;
        }
        // The consigned time is set on every non-null call, whether or not location is requested.
        emuDto.setConsignedTm(new Date());
        if (needAddLocation) {
            // Defaults stay 0.0 if the lookup or parsing fails; if longitude parses but latitude
            // throws, the parsed longitude is kept and latitude stays 0.0.
            double longitude = 0.0;
            double latitude = 0.0;
            try {
                LocationBean locationBean = LocationUtils.getInstance().getLocationBean();
                longitude = Double.parseDouble(locationBean.getLongitude());
                latitude = Double.parseDouble(locationBean.getLatitude());
            } catch (Exception e) {
                IDssLogUtils.e(e, "关键错误==>gain longitude/latitude error !");
            }
            emuDto.setPickupLongitude(longitude);
            emuDto.setPickupLatitude(latitude);
            // Create time is epoch milliseconds and, like the app key, is set only when location
            // is requested.
            emuDto.setCreateTime(new Date().getTime());
            emuDto.setAppKey("Unite");
        }
    }

    @Override // com.valbevel.idss.ChoiceContract.Presenter
    public boolean checkIsNeedToInstall() {
        try {
            int serverVersionCode = SharedPreferencesUtil.getInt(AppContext.getAppContext(), "updateAppVersionCode");
            // This value is treated as no recorded download, so nothing is installed.
            if (-99999 == serverVersionCode) {
                IDssLogUtils.d("关键步骤==>检查更新:下载的版本找不到，不需要安装！");
                return false;
            }
            IDssLogUtils.d("关键步骤==>检查更新:checkIsNeedToInstall: 服务器上版本号是：%s, 本地版本号是：%s", Integer.valueOf(serverVersionCode), Integer.valueOf(AppUtils.getVersionCode(AppContext.getAppContext())));
            // Only a stored version strictly newer than the installed one is considered; an equal
            // or older one returns false without touching preferences.
            if (AppUtils.getVersionCode(AppContext.getAppContext()) < serverVersionCode) {
                File downloadApkFile = getDownloadApkFile(serverVersionCode);
                // If the file exists but no view is attached, the method returns false and keeps
                // the stored version code for a later check.
                if (downloadApkFile.exists()) {
                    boolean isForced = SharedPreferencesUtil.getBoolean(AppContext.getAppContext(), "updateAppIsForced");
                    IDssLogUtils.d("关键步骤==>检查更新:checkIsNeedToInstall: isForced = %s", Boolean.valueOf(isForced));
                    IDssLogUtils.d("关键步骤==>检查更新:" + (isViewAttached() ? "开始显示安装提示框" : "视图未准备好，不安装！"));
                    if (isViewAttached()) {
                        this.mView.showInstallDialog(isForced);
                        return true;
                    }
                } else {
                    IDssLogUtils.e("关键错误==>检查更新:checkIsNeedToInstall: 文件不存在，未下载完毕或者下载失败！");
                    // Clearing the stored version code means later checks stop looking for this
                    // missing file.
                    SharedPreferencesUtil.removeInt(AppContext.getAppContext(), "updateAppVersionCode");
                }
            }
            return false;
        } catch (Exception e) {
            IDssLogUtils.e(e, "关键错误==>检查更新：APP upload checkIsNeedToInstall occur error");
            return false;
        }
    }

    @Override // com.valbevel.idss.ChoiceContract.Presenter
    public void installNewVersion() {
        // Rebuilds the same path as checkIsNeedToInstall from the stored version code, e.g. 120
        // gives /sdcard/idss/.app/120.apk.
        File downloadApkFile = getDownloadApkFile(SharedPreferencesUtil.getInt(AppContext.getAppContext(), "updateAppVersionCode"));
        if (downloadApkFile != null && downloadApkFile.exists()) {
            IDssLogUtils.d("关键步骤==>检查更新:开始安装apk......");
            Intent intent = new Intent();
            // This is FLAG_ACTIVITY_NEW_TASK, needed because the install screen is started from
            // the application context rather than an activity.
            intent.addFlags(268435456);
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(downloadApkFile), "application/vnd.android.package-archive");
            AppContext.getAppContext().startActivity(intent);
            return;
        }
        IDssLogUtils.e("关键错误==>安装apk:installNewVersion: 安装失败，apk源文件不存在！");
        // No exception is thrown on a missing file; the user only sees a toast if a view is
        // attached.
        if (isViewAttached()) {
            this.mView.showToastLong(AppContext.getAppContext().getString(R.string.identity_apk_deleted_tip));
        }
    }

    @Override // com.valbevel.idss.ChoiceContract.Presenter
    public void checkIsHasAuthCache(DataStrongPool.IdssData idssData, boolean isBatchPickup) {
        // Returns silently without a payload, an EmuDto or a pickup mobile, since the cache is
        // looked up by that mobile.
        if (idssData == null || idssData.getEmuDto() == null) {
            return;
        }
        EmuDto emuDto = idssData.getEmuDto();
        CertificationDto certification = idssData.getCertificationDto();
        String userMobile = emuDto.getPickupMobile();
        if (StringUtils.isEmpty(userMobile)) {
            return;
        }
        // The certification passed in counts only if it has an ID number and its mobile exactly
        // equals the pickup mobile.
        boolean hasAuthInfo = certification != null && !StringUtils.isEmpty(certification.getIdCardNo()) && !StringUtils.isEmpty(certification.getMobile()) && certification.getMobile().equals(userMobile);
        IdCardTelCacheDto idCardTelCacheDto = getIdCardTelCache(isBatchPickup, userMobile);
        boolean isIn5Minute = idCardTelCacheDto != null && getLocalCacheIn5Minute(idCardTelCacheDto.getTimeStamp());
        // A fresh local cache wins over the passed certification; the passed certification alone
        // goes straight to confirmation; otherwise the local record is used even if stale or null.
        // This path needs an attached view.
        if (hasAuthInfo && isIn5Minute) {
            useLocalCache(idssData, isBatchPickup, idCardTelCacheDto);
        } else if (hasAuthInfo) {
            IDssLogUtils.d("关键步骤==>检查是否有缓存:checkIsHasAuthCache: 丰小哥传递过来的缓存命中!");
            this.mView.gotoCacheConfirmPage();
        } else {
            useLocalCache(idssData, isBatchPickup, idCardTelCacheDto);
        }
    }

    private void useLocalCache(DataStrongPool.IdssData idssData, boolean isBatchPickup, IdCardTelCacheDto idCardTelCacheDto) {
        IDssLogUtils.d("关键步骤==>检查是否有缓存:checkIsHasAuthCache: 本地缓存命中 = %s, and isBatchPickup = %s", Boolean.valueOf(idCardTelCacheDto != null), Boolean.valueOf(isBatchPickup));
        if (idCardTelCacheDto != null) {
            // A missing business type defaults to scatter and is written back onto the cached
            // object.
            if (idCardTelCacheDto.getBizType() == null) {
                idCardTelCacheDto.setBizType(BizType.SCATTER.code);
            }
            idssData.getEmuDto().setBizType(idCardTelCacheDto.getBizType());
            if (BizType.SCATTER.code.equals(idCardTelCacheDto.getBizType())) {
                // A scatter record missing any of ID number, name, phone or card type is ignored
                // and the view is not navigated.
                if (StringUtils.isEmpty(idCardTelCacheDto.getIdCardNum()) || StringUtils.isEmpty(idCardTelCacheDto.getName()) || StringUtils.isEmpty(idCardTelCacheDto.getTel()) || StringUtils.isEmpty(idCardTelCacheDto.getCardType())) {
                    return;
                }
                // These two values stay on the EmuDto even when the masked-data check below
                // returns early.
                idssData.getEmuDto().setVerifyTypeNew("5");
                idssData.getEmuDto().setCardType("N-01");
                // Masked name or ID number forces recollection: no certification is built and the
                // confirmation page is not opened.
                if (StringUtils.isHyposensitize(idCardTelCacheDto.getName()) || StringUtils.isHyposensitize(idCardTelCacheDto.getIdCardNum())) {
                    IDssLogUtils.d("关键步骤==>检查是否有缓存:本地缓存命中==>包含脱敏数据==>重新采集！");
                    return;
                }
                CertificationDto certificationDto = new CertificationDto();
                certificationDto.setAcquisitionMode(idCardTelCacheDto.getAcquisitionMode());
                certificationDto.setIdCardNo(idCardTelCacheDto.getIdCardNum());
                certificationDto.setIdName(idCardTelCacheDto.getName());
                certificationDto.setMobile(idCardTelCacheDto.getTel());
                idssData.setCertificationDto(certificationDto);
                // Replaces the card type set above with the one from the cache.
                idssData.getEmuDto().setCardType(idCardTelCacheDto.getCardType());
            } else if (idCardTelCacheDto.getBizType().equals(BizType.MONTHLY_PAY.code)) {
                idssData.getEmuDto().setCustomerAcctCode(idCardTelCacheDto.getCustomerAcctCode());
            } else if (idCardTelCacheDto.getBizType().equals(BizType.SECURITY_PROTOCOL.code)) {
                // Security protocol pickups clear the account code rather than copying it.
                idssData.getEmuDto().setCustomerAcctCode("");
            } else {
                idssData.getEmuDto().setCardName(idCardTelCacheDto.getName());
                idssData.getEmuDto().setCardNumber(idCardTelCacheDto.getIdCardNum());
            }
            // Reached by every non-scatter type and by a complete, unmasked scatter record.
            this.mView.gotoCacheConfirmPage();
        }
    }

    private boolean getLocalCacheIn5Minute(long timeStamp) {
        // Long division by 60 happens before the float conversion, then dividing by 1000 gives
        // minutes rounded up: 300000 ms gives 5000 then 5 (fresh), while 300060 ms gives 5001,
        // 5.001 and ceil 6 (stale). A timestamp in the future gives a negative value and counts as
        // fresh.
        float diffTimes = (float) ((System.currentTimeMillis() - timeStamp) / 60);
        return ((long) Math.ceil(diffTimes / 1000.0f)) <= 5;
    }

    private IdCardTelCacheDto getIdCardTelCache(boolean isBatchPickup, String mobile) {
        if (this.idCardCacheModel == null) {
            this.idCardCacheModel = new IdCardCacheModelImpl();
        }
        Realm realm = RealmManager.getInstance().getIdssRealm();
        // Batch pickup accepts only records since the start of today; otherwise the model's own
        // check applies.
        IdCardTelCacheDto result = isBatchPickup ? this.idCardCacheModel.checkLocalCacheInGivenTime(realm, mobile, DateUtils.getTodayStart()) : this.idCardCacheModel.checkLocalCache(realm, mobile);
        // The Realm instance is released right after the single query, so callers never hold it
        // open.
        RealmManager.getInstance().releaseRealm(realm, false);
        return result;
    }

    private File getDownloadApkFile(int buildVersion) {
        // Always returns a File object, whether or not anything exists at that path.
        String path = "/sdcard/idss/.app/" + String.format("%s.apk", Integer.valueOf(buildVersion));
        return new File(path);
    }
}
