/*
 * Deletes stale local data. clearExpiredDdata removes expired Realm records and expired photo
 * folders on an io thread, then reports the deleted-row count on the main thread.
 * clearUploadSuccessData synchronously removes text and photo records that were already uploaded.
 * Each cleanup step has its own try block, so one failing step does not stop the next. Every Realm
 * handle comes from RealmManager and is handed back through releaseRealm after the DAO calls.
 */
package com.valbevel.idss.authidentity.upload.service.task;

import android.os.Environment;

import com.valbevel.idss.authidentity.utils.AuthUtil;
import com.valbevel.idss.comm.businesssupport.dao.AuthedDeliverDtoDao;
import com.valbevel.idss.comm.businesssupport.dao.DeliverMsgDtoDao;
import com.valbevel.idss.comm.businesssupport.dao.EmuDtoDao;
import com.valbevel.idss.comm.businesssupport.dao.IdCardTelCacheDtoDao;
import com.valbevel.idss.comm.businesssupport.dao.MonthlyNumCacheDtoDao;
import com.valbevel.idss.comm.businesssupport.dao.PhotoDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.AuthedDeliverDto;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.combusiness.tools.DateUtils;
import com.valbevel.idss.comm.combusiness.tools.FileUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;

import io.realm.Realm;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClearDataTask {

    /**
     * 删除过期数据
     */
    public static void clearExpiredDdata() {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> e) {
                // p stays 0 if the cache cleanup throws; the photo file cleanup still runs because
                // it has its own try block.
                long p = 0L;
                try {
                    p = clearExpiredCacheData();
                    IDssLogUtils.d("关键步骤==>clearExpiredCacheData count = %d", p);
                } catch (Exception exception) {
                    IDssLogUtils.e(exception, "关键步骤==>clearExpiredCacheData error");
                }
                try {
                    clearExpiredPhotoFile();
                    IDssLogUtils.d("关键步骤==>clearExpiredPhotoFile");
                } catch (Exception exception) {
                    IDssLogUtils.e(exception, "关键步骤==>clearExpiredPhotoFile error");
                }
                // The count is emitted and the stream completes even when both steps failed,
                // because their exceptions are caught above.
                e.onNext(p);
                e.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        //ignored
                    }

                    @Override
                    public void onError(Throwable e) {
                        IDssLogUtils.e(e, "关键步骤==>clearExpiredDdata error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Long p) {
                        IDssLogUtils.d("关键步骤==>clearExpiredDdata complete count = %d", p);
                    }
                });
        // This line runs right after subscribing, on the calling thread, without waiting for the
        // io work; the real count is logged later in onNext.
        IDssLogUtils.d("关键步骤==>clearExpiredDdata: 删除完成");
    }

    /**
     * 删除已上传成功的文本及图片数据
     */
    public static void clearUploadSuccessData() {
        // Text and photo deletions use separate Realm handles and separate try blocks, so a
        // failure while deleting text records still lets the photo records be deleted.
        try {
            EmuDtoDao emuDtoDao = new EmuDtoDao();
            Realm realm = RealmManager.getInstance().getIdssRealm();
            long deleteUploadSuccessData = emuDtoDao.deleteUploadSuccessData(realm);
            RealmManager.getInstance().releaseRealm(realm, false);
            IDssLogUtils.d("关键步骤==>deleteUploadSuccessData = %d", deleteUploadSuccessData);
        } catch (Exception e) {
            IDssLogUtils.e(e, "关键步骤==>deleteUploadSuccessData error");
        }
        try {
            PhotoDtoDao photoDtoDao = new PhotoDtoDao();
            Realm realm = RealmManager.getInstance().getIdssRealm();
            long deleteUploadSuccessPhoto = photoDtoDao.deleteUploadSuccessPhoto(realm);
            RealmManager.getInstance().releaseRealm(realm, false);
            IDssLogUtils.d("关键步骤==>deleteUploadSuccessPhoto = %d", deleteUploadSuccessPhoto);
        } catch (Exception e) {
            IDssLogUtils.e(e, "关键步骤==>deleteUploadSuccessPhoto error");
        }
    }


    /**
     * 删除过期文图片文件
     */
    private static void clearExpiredPhotoFile() {
        // The photo folder under external storage; if it does not exist there is nothing to clear,
        // and the method returns after logging the path.
        File imageFolder = new File(Environment.getExternalStorageDirectory() + "/OpenBox/");
        if (!imageFolder.exists()) {
            IDssLogUtils.e("clearExpiredPhotoFile：imageFolder = " + imageFolder);
            return;
        }

        try {
            // If listFiles returns null, the resulting exception is caught below and logged, which
            // ends the loop.
            for (File file : imageFolder.listFiles()) {
                String fileName = file.getName();
                // Loose files directly in the folder are deleted regardless of age; only
                // subfolders are checked by date.
                if (!file.isDirectory()) {
                    file.delete();
                } else {
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    // A subfolder is kept only if its name is all digits and parses as yyyyMMdd to
                    // a time not before AuthUtil.getExpiredTimePoint. A folder named tmp is
                    // removed at once. A parse failure throws to the catch below and stops the
                    // remaining entries.
                    if (!StringUtils.isNumeric(fileName) || dateFormat.parse(fileName).getTime() < AuthUtil.getExpiredTimePoint()) {
                        FileUtils.deleteAllFiles(file);
                    }
                }
            }
        } catch (Exception e) {
            IDssLogUtils.e(e, "clearExpiredPhotoFile error");
        }
    }

    /**
     * 清除缓存数据
     */
    private static long clearExpiredCacheData() {
        IDssLogUtils.d("关键步骤==>clearExpiredCacheData");
        PhotoDtoDao photoDtoDao = new PhotoDtoDao();
        IdCardTelCacheDtoDao idCardTelDtoDao = new IdCardTelCacheDtoDao();
        EmuDtoDao emuDtoDao = new EmuDtoDao();
        AuthedDeliverDtoDao authedDeliverDtoDao = new AuthedDeliverDtoDao(AuthedDeliverDto.class);
        DeliverMsgDtoDao deliverMsgDtoDao = new DeliverMsgDtoDao();
        MonthlyNumCacheDtoDao monthlyNumCacheDtoDao = new MonthlyNumCacheDtoDao(MonthlyNumCacheDto.class);
        Realm realm = RealmManager.getInstance().getIdssRealm();
        // The cutoff used by five of the six DAO deletions below.
        long timeMillis = AuthUtil.getExpiredTimePoint();
        //存储最近七天的数据，因此删除多余数据
        long timeMillis2 = DateUtils.getTimeMinusDays(7);
        // Timestamp and Date only carry the millisecond value through. The step that changes it is
        // getLastMomentOfDate, which moves the cutoff to the last moment of the day seven days
        // back; that cutoff is used only for monthlyNumCacheDtoDao.
        Timestamp timestamp2 = new Timestamp(timeMillis2);
        Date date = new Date(timestamp2.getTime());
        Date date2 = DateUtils.getLastMomentOfDate(date);
        Timestamp timestamp = new Timestamp(date2.getTime());
        long lastMomentInMillis = timestamp.getTime();
        // The sum of the rows reported by each DAO; this is the count that clearExpiredDdata
        // emits.
        long p = photoDtoDao.deleteOldData(realm,timeMillis) + emuDtoDao.deleteOldData(realm,timeMillis)
                + authedDeliverDtoDao.deleteExpiredData(realm,timeMillis) + idCardTelDtoDao.deleteExpiredData(realm,timeMillis)
                + deliverMsgDtoDao.deleteExpiredData(realm,timeMillis) + monthlyNumCacheDtoDao.deleteExpiredData(realm,lastMomentInMillis);
        RealmManager.getInstance().releaseRealm(realm, false);
        return p;
    }

}
