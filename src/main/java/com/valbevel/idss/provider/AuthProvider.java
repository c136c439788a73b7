/*
 * Exposes identity-check operations through call(), which finds a public method by name taking
 * (String, Bundle) and returns its Bundle. queryUpdate schedules a delayed start of the
 * update-check service. queryAuthResults parses a JSON record, looks up today's cached identity by
 * phone number, fills the record by the cached business type and hands it to upload. upload stores
 * the record in Realm, starts an online upload or logs a network event, and schedules an offline
 * upload alarm. The Realm is opened and released within queryAuthResults, and the standard query,
 * insert, update and delete entry points do nothing.
 */
package com.valbevel.idss.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sf.utils.LogUtils;
import com.valbevel.idss.authidentity.IdCardCacheModelImpl;
import com.valbevel.idss.authidentity.scatter.IdentityType;
import com.valbevel.idss.authidentity.upload.BizType;
import com.valbevel.idss.authidentity.upload.service.UploadController;
import com.valbevel.idss.comm.businesssupport.dao.EmuDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.DateUtils;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.NetWorkUtil;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;
import com.valbevel.idss.sfgather.BuriedEventConstant;
import com.valbevel.idss.sfgather.ProcessUploadBuriedEvent;
import com.valbevel.idss.update.CheckUpdateService;

import io.realm.Realm;

import java.lang.reflect.Method;
import java.util.Date;

/**
 * 实名认证管理Provider：通过call按方法名分发到对应的查询方法。
 */
public class AuthProvider extends ContentProvider {
    /**
     * Keys of the returned Bundles: isSucc for queryUpdate and isAuthed for queryAuthResults; a
     * caller reading a missing key with getBoolean gets false.
     */
    private static final String RETURN_IS_SUCC = "isSucc";
    private static final String RETURN_IS_AUTHED = "isAuthed";
    
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle bundle = new Bundle();
        try {
            // getMethod finds only public methods with exactly a (String, Bundle) signature, so
            // private helpers such as upload cannot be reached by name.
            Method m = AuthProvider.class.getMethod(method, String.class, Bundle.class);
            bundle = (Bundle) m.invoke(this, arg, extras);
        }catch (Exception ex){
            IDssLogUtils.e("关键错误==>call:AuthProvider->Call:%s", ex.getMessage());
        }
        return bundle;
    }
    
    /**
     * 检查版本更新
     */
    public Bundle queryUpdate(String arg, final Bundle checkUpdateBundle) {
        // A null Bundle skips scheduling, yet the method still reports isSucc true.
        if (null != checkUpdateBundle) {
            IDssLogUtils.d("关键步骤==>丰小哥通知开始检查更新：queryUpdate");
            try {
                // The check runs on the main thread one second later, so network state is judged
                // at that moment, not when the call arrives.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetWorkUtil.isNetworkConnected(AppContext.getAppContext())) {
                            Intent intent = new Intent();
                            intent.putExtra("checkUpdateBundle", checkUpdateBundle);
                            intent.setClass(AppContext.getAppContext(), CheckUpdateService.class);
                            AppContext.getAppContext().startService(intent);
                        } else {
                            LogUtils.e("关键步骤==>检查更新：queryUpdate:网络异常！");
                        }
                    }
                }, 1000);
                
            } catch (Exception e) {
                IDssLogUtils.e(e, "关键步骤==>检查更新：queryUpdate occurs error");
                
            }
        }
        Bundle bundle = new Bundle();
        // isSucc is true on every path; it signals that the request was taken, not that an update
        // check ran.
        bundle.putBoolean(RETURN_IS_SUCC, true);
        return bundle;
        
    }
    
    /*
     * 查询认证结果
     * 该方法中包含缓存查询、认证结果获取与上传的流程
     */
    public Bundle queryAuthResults(String arg, Bundle extras) {
        String name = "";
        String tel = "";
        boolean isAuthed = false;
        // Obtained before the try so the finally block releases it on every exit, including the
        // early returns below.
        final  Realm  realm = RealmManager.getInstance().getIdssRealm();
        try {
            if (null == arg) {
                IDssLogUtils.e("关键错误==>queryAuthResults:arg is null, so return!");
                return buildReturnBundle(isAuthed);
            }
            // arg carries the record as JSON; a parse that yields null ends with isAuthed false.
            EmuDto emuDto = GsonUtils.json2Bean(arg, EmuDto.class);
            if (emuDto == null) {
                IDssLogUtils.e("关键错误==>queryAuthResults:emuDto is null, so return!");
                return buildReturnBundle(isAuthed);
            }
            // Card type defaults to resident ID; the scatter branch below replaces it with the
            // cached card type.
            emuDto.setCardType(IdentityType.RESIDENT_ID_CARD.key);
            // The name comes from the reserve string field and the phone number from the pickup
            // mobile; both must be non-empty to go on.
            name = emuDto.getReserveStringField();
            tel = emuDto.getPickupMobile();
            IDssLogUtils.d("关键步骤==>queryAuthResults:name =" + name + ", tel = " + tel);
            if (StringUtils.isEmpty(name) || StringUtils.isEmpty(tel)) {
                IDssLogUtils.e("关键错误==>queryAuthResults:name or tel is null, so return!");
                return buildReturnBundle(isAuthed);
            }
            // 查询本地缓存
            IdCardCacheModelImpl cacheModel = new IdCardCacheModelImpl();
            // The cache is searched by phone number with the start of today passed as the time
            // argument; a miss skips upload and returns false.
            IdCardTelCacheDto idCardTelCacheDto = cacheModel.checkLocalCacheInGivenTime(realm, tel, DateUtils.getTodayStart());

            IDssLogUtils.d("关键步骤==>queryAuthResults: "+ (null != idCardTelCacheDto ? "缓存命中" : "缓存未命中"));
            if (null != idCardTelCacheDto) {
                // A null cached business type throws here, which the catch turns into isAuthed
                // false.
                if(idCardTelCacheDto.getBizType().equals(BizType.SCATTER.code)){
                    // A scatter entry needs both a cached name and an ID number; otherwise the
                    // method returns false without uploading.
                    if (!idCardTelCacheDto.getName().isEmpty() && !idCardTelCacheDto.getIdCardNum().isEmpty()) {
                        emuDto.setBizType(BizType.SCATTER.code);
                        emuDto.setConsignedTm(new Date());
                        emuDto.setCardName(idCardTelCacheDto.getName());
                        emuDto.setCardNumber(idCardTelCacheDto.getIdCardNum());
                        emuDto.setCardType(idCardTelCacheDto.getCardType());
                    } else {
                        IDssLogUtils.e("关键错误==>queryAuthResults:cache name or idCardNum is empty, so return!");
                        return buildReturnBundle(isAuthed);
                    }
                }else if(idCardTelCacheDto.getBizType().equals(BizType.MONTHLY_PAY.code)){
                    emuDto.setBizType(BizType.MONTHLY_PAY.code);
                    emuDto.setBizTypeNew(BizType.MONTHLY_PAY.code);
                    emuDto.setConsignedTm(new Date());
                    emuDto.setCustomerAcctCode(idCardTelCacheDto.getCustomerAcctCode());
                }else if(idCardTelCacheDto.getBizType().equals(BizType.SECURITY_PROTOCOL.code)) {
                    emuDto.setBizType(BizType.SECURITY_PROTOCOL.code);
                    emuDto.setBizTypeNew(BizType.SECURITY_PROTOCOL.code);
                    emuDto.setConsignedTm(new Date());
                    emuDto.setCustomerAcctCode("");
                }
                // For a cache hit, the result of upload alone decides isAuthed, and any exception
                // from it also yields false.
                isAuthed = upload(realm, emuDto);
            }
        } catch (Exception ex) {
            isAuthed = false;
            IDssLogUtils.e("关键错误==>queryAuthResults: error %s", ex.getMessage());
        }finally {
            RealmManager.getInstance().releaseRealm(realm, false);
        }
        IDssLogUtils.d("关键步骤==>queryAuthResults:name =" + name + ", tel = " + tel + ", and isAuthed = " + isAuthed);
        return buildReturnBundle(isAuthed);
    }
    
    /*
     * 构建返回给业务方的bundle
     */
    private Bundle buildReturnBundle(boolean isAuthed) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(RETURN_IS_AUTHED, isAuthed);
        return bundle;
    }
    
    /*
     * 认证结果上传
     * 先插库；有网时启动上传服务，无网时上报埋点，插库失败则直接返回
     * 最后启动离线定时上传
     */
    private boolean upload(Realm realm, EmuDto emuDto) {
        // An insert failure is logged but not yet fatal: with a network, the record is still sent
        // online.
        boolean isInsertSucc = insertEmuInfo(realm, emuDto);
        if (!isInsertSucc) {
            IDssLogUtils.e("关键错误==>upload:大客户散单上传时插入数据库失败，数据丢失:%s", emuDto.toString());
        }
        //网络不异常
        if (NetWorkUtil.isNetworkConnected(getContext()) ) {
            IDssLogUtils.d("关键步骤==>upload:启动在线定时上传。");
            UploadController.startService(emuDto);
        //网络异常
        } else {
            LogUtils.e("关键步骤==>upload:上传文本时网络异常！");
            ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.NETWORK_NOT_CONNECTED, emuDto, getClass());
            if (!isInsertSucc) {
                IDssLogUtils.e("关键错误==>upload:上传文本时网络异常且插库失败,so return!");
                return false;
            }
        }
        
        // Reached when online, or offline with a stored record. For example, offline with a
        // successful insert returns true after the alarm is set.
        IDssLogUtils.d("关键步骤==>upload: 启动离线定时上传。");
        UploadController.startUploadAlarm(1);
        return true;
    }
    
    private boolean insertEmuInfo(Realm realm, EmuDto emuDto) {
        // A null record returns false without touching the database.
        if (null == emuDto) {
            return false;
        }
        // Creation time is stamped in epoch milliseconds and the upload status set before the
        // write; the DAO's result is returned unchanged.
        emuDto.setCreateTime(new Date().getTime());
        emuDto.setUploadStatus(2);
        EmuDtoDao emuDtoDao = new EmuDtoDao();
        return emuDtoDao.insertItem(realm, emuDto);
    }
    
    /**
     * Only call() does work in this provider: delete and update report zero rows, and insert,
     * query and getType return null.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
    
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
    
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }
    
    @Override
    public boolean onCreate() {
        return true;
    }
    
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }
    
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
