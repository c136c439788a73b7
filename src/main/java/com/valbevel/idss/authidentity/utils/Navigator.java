/*
 * Starts the app's screens from an activity, always passing the caller's uuid under the same extra
 * key. The open-box camera is addressed by an explicit component name and the upload screen by
 * class. toAuth first logs the chosen BizType and reports it to MobclickAgent, then maps it to one
 * of five authentication activities.
 */
package com.valbevel.idss.authidentity.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.valbevel.idss.authidentity.ComAuthActivity;
import com.valbevel.idss.authidentity.ConfirmActivity;
import com.valbevel.idss.authidentity.SkipAuthActivity;
import com.valbevel.idss.authidentity.anyidi.AnYiDiScanActivity;
import com.valbevel.idss.authidentity.scatter.AuthScatterActivity;
import com.valbevel.idss.authidentity.upload.BizType;
import com.valbevel.idss.authidentity.upload.UploadActivity;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for starting screens. Every target receives the uuid under
 * "com.valbevel.idss.data_uuid_key".
 */
public class Navigator {

    private Navigator() {}

    public static void toOpenBox(AppCompatActivity activity, String uuid) {
        Intent intent = new Intent();
        // Explicit package and class names let this start a camera activity that is not referenced
        // as a class here.
        intent.setComponent(new ComponentName("com.valbevel.idss", "com.valbevel.idss.comm.openbox.CameraActivity"));
        intent.putExtra("com.valbevel.idss.data_uuid_key", uuid);
        activity.startActivity(intent);
    }

    public static void toUpload(AppCompatActivity activity, String uuid) {
        Intent intent = new Intent(activity, UploadActivity.class);
        intent.putExtra("com.valbevel.idss.data_uuid_key", uuid);
        activity.startActivity(intent);
    }

    public static void toAuth(AppCompatActivity activity, BizType bizType, String uuid) {
        if (activity.getIntent() != null){
            // The pool must hold data for this uuid; its EmuDto supplies the pickup employee and
            // waybill number for the log and the analytics event.
            EmuDto emuDto = DataStrongPool.getInstance().getData(uuid).getEmuDto();
            IDssLogUtils.d("关键步骤==>开始选择认证界面:toAuth:小哥" + emuDto.getPickupEmp() + " 选择认证方式 = " + bizType.chineseName + ", 运单号：" + emuDto.getWaybillNo()
                    + (activity instanceof UploadActivity ? ",上传操作" : ",正常操作"));

            Map<String, String> map = new HashMap<>();
            map.put("userid", emuDto.getPickupEmp());
            map.put("waybillno", emuDto.getWaybillNo());
            map.put("choice_way", bizType.chineseName);
            // Sent as a string: "false" when the caller is UploadActivity, "true" otherwise.
            map.put("is_by_choice", !(activity instanceof UploadActivity)+"");
            MobclickAgent.onEvent(AppContext.getAppContext(), "choice_auth_way", map);

        } else {
            IDssLogUtils.e("关键错误==>toAuth:getItent() is null!");
        }

        Intent intent = new Intent();
        // A BizType with no case here leaves the intent without a target class.
        switch (bizType) {
            case SCATTER:
            case SERVER_CACHED:
                intent.setClass(activity, AuthScatterActivity.class);
                if(bizType.equals(BizType.SCATTER)) {
                    // SCATTER passes on the caller's flag, defaulting to false, while
                    // SERVER_CACHED always sets it to true.
                    intent.putExtra("isEnableNewNFCCacheFollow", activity.getIntent().getBooleanExtra("isEnableNewNFCCacheFollow",false));
                } else {
                    intent.putExtra("isEnableNewNFCCacheFollow", true);
                }
                break;
            case ANYIDI:
                intent.setClass(activity, AnYiDiScanActivity.class);
                break;
            case AUTHED:
                intent.setClass(activity, SkipAuthActivity.class);
                break;
            case CACHED:
                intent.setClass(activity, ConfirmActivity.class);
                break;
            case MONTHLY_PAY:
            case SECURITY_PROTOCOL:
                intent.setClass(activity, ComAuthActivity.class);
                // True only for MONTHLY_PAY; SECURITY_PROTOCOL opens the same screen with false.
                intent.putExtra("extra_is_monthly_pay", bizType.equals(BizType.MONTHLY_PAY));
                break;
        }
        // Added after the switch, so every branch carries the uuid.
        intent.putExtra("com.valbevel.idss.data_uuid_key", uuid);
        activity.startActivity(intent);
    }

}
