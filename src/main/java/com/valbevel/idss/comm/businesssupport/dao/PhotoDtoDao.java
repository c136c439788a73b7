/*
 * Manages stored photo records by upload status, failure count and creation time. The queries
 * return the photos waiting for upload (status 2), either all of them or the oldest ones up to a
 * limit. Several delete methods remove rows by age, by failure threshold or by status 1, and each
 * reports how many rows it removed. resetUploadFailedPhoto moves rows with status -1 back to
 * status 2 through BaseDao's updateItems. Each method opens and commits its own transaction on the
 * caller's Realm, and cancels it and logs on failure.
 */
package com.valbevel.idss.comm.businesssupport.dao;

import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.BaseDao;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class PhotoDtoDao extends BaseDao<PhotoDto> {
    public PhotoDtoDao() {
        super(PhotoDto.class);
    }

    public int queryPendingListSize(Realm realm) {
        // Counts by copying every pending row, so the cost grows with the number of pending
        // photos. An error gives 0, because queryPendingList then returns its empty list.
        return queryPendingList(realm).size();
    }

    private List<PhotoDto> queryPendingList(Realm realm) {
        List<PhotoDto> photoDtos = new ArrayList<>();
        try {
            realm.beginTransaction();
            // Status 2 marks a photo waiting for upload, as resetUploadFailedPhoto also notes.
            RealmResults<PhotoDto> results = realm.where(PhotoDto.class).equalTo("uploadStatus", 2).findAll();
            if (results != null && !results.isEmpty()) {
                photoDtos = realm.copyFromRealm(results);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryPendingList%s");
        }
        return photoDtos;
    }

    public PhotoDto queryPhotoDtoByCreateTime(Realm realm, long createTime) {
        PhotoDto photoDto = null;
        try {
            realm.beginTransaction();
            RealmQuery<PhotoDto> track = realm.where(PhotoDto.class).equalTo("createTime", createTime);
            // findFirst returns a managed object tied to the caller's Realm, not a copy. It
            // returns null when no photo has exactly this createTime, and only one photo when
            // several match.
            photoDto = track.findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryEmuDtoByCreateTime%s");
        }
        return photoDto;
    }

    /**
     * 删除上传失败次数达到阀值的数据
     *
     * @param uploadFailedMaxExpiredTime 上传失败次数阀值
     * @return 删除的条数
     */
    public long deleteUploadFailedOldData(Realm realm, int uploadFailedMaxExpiredTime) {
        long result = 0L;
        try {
            realm.beginTransaction();
            RealmQuery<PhotoDto> track = realm.where(PhotoDto.class).greaterThanOrEqualTo("failedCount", uploadFailedMaxExpiredTime);
            // The count has to be taken before deleting, because the same query matches nothing
            // afterwards. With a threshold of 3 and failedCount values 2, 3, 5, two rows are
            // deleted and 2 is returned.
            long count = track.count();

            // deleteAllFromRealm reports false when there was nothing to delete, which leaves the
            // result at 0.
            if (track.findAll().deleteAllFromRealm()) {
                result = count;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteUploadFailedOldData%s");
        }
        return result;
    }

    public long deleteOldData(Realm realm, long createTime) {
        long result = 0L;
        try {
            realm.beginTransaction();
            // lessThan is strict, so a photo whose createTime equals the cutoff is kept.
            RealmQuery<PhotoDto> track = realm.where(PhotoDto.class).lessThan("createTime", createTime);
            long count = track.count();

            if (track.findAll().deleteAllFromRealm()) {
                result = count;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteOldData%s");
        }
        return result;
    }

    public List<PhotoDto> queryPendingListWithLimit(Realm realm, int limit) {
        List<PhotoDto> photoDtos;
        List<PhotoDto> resultPhotoDtos = null;
        try {
            realm.beginTransaction();
            photoDtos = new ArrayList<>();
            RealmResults<PhotoDto> results = realm.where(PhotoDto.class).equalTo("uploadStatus", 2)
                    .sort("createTime", Sort.ASCENDING).findAll();
            if (results != null && !results.isEmpty()) {
                photoDtos = realm.copyFromRealm(results);
            }

            resultPhotoDtos = new ArrayList<>();
            // Copies at most limit items. With limit 5 and 3 pending photos, all 3 are returned; a
            // limit of 0 or below gives an empty list. If the query or copy throws, null is
            // returned instead of a list.
            for (int i = 0; i < limit; i++) {
                if ((i < photoDtos.size())) {
                    resultPhotoDtos.add(photoDtos.get(i));
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryPendingListWithLimit%s");
        }
        return resultPhotoDtos;
    }

    public long deleteSuccessOrFailMaxPhoto(Realm realm, int uploadFailedMaxExpiredTime) {
        long result = 0L;
        try {
            realm.beginTransaction();
            // or() widens the match: it takes any photo at or above the failure threshold, plus
            // every photo with status 1 whatever its failedCount.
            RealmQuery<PhotoDto> track = realm.where(PhotoDto.class).greaterThanOrEqualTo("failedCount", uploadFailedMaxExpiredTime)
                    .or().equalTo("uploadStatus", 1);
            long count = track.count();

            if (track.findAll().deleteAllFromRealm()) {
                result = count;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteOldData%s");
        }
        return result;
    }

    public long deleteUploadSuccessPhoto(Realm realm) {
        long result = 0L;
        try {
            realm.beginTransaction();
            // Removes every photo with status 1 and returns how many matched before the delete.
            RealmQuery<PhotoDto> track = realm.where(PhotoDto.class).equalTo("uploadStatus", 1);
            long count = track.count();

            if (track.findAll().deleteAllFromRealm()) {
                result = count;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteOldData%s");
        }
        return result;
    }

    public boolean resetUploadFailedPhoto(Realm realm) {
        List<PhotoDto> photoDtos = new ArrayList<>();
        boolean result = true;
        try {
            realm.beginTransaction();
            // Rows with status -1 are copied out so they can be edited outside the database.
            RealmResults<PhotoDto> results = realm.where(PhotoDto.class).equalTo("uploadStatus", -1).findAll();
            if (null != results && !results.isEmpty()) {
                photoDtos = realm.copyFromRealm(results);
            }

            if (null != photoDtos && !photoDtos.isEmpty()) {
                for (int i = 0; i < photoDtos.size(); i++) {
                    // Each copy gets a failure count of 0 and status 2. The pending queries above
                    // then pick it up again, and the failedCount threshold deletes no longer match
                    // it.
                    photoDtos.get(i).setFailedCount(0);
                    photoDtos.get(i).setUploadStatus(2);// 2 表示待上传
                }
                IDssLogUtils.d("关键日志==》：resetUploadFailedPhoto: photoDtos.size() = " + (null != photoDtos ? photoDtos.size() : "null")
                        + ", result = " + true);

            }
            // The read transaction is committed first; the edited copies are persisted only
            // afterwards, by BaseDao's updateItems. When no row has status -1, nothing is written
            // and true is returned.
            realm.commitTransaction();
            if (photoDtos.size() > 0) {
                result = updateItems(realm, photoDtos);
            }
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "关键日志==》resetUploadFailedPhoto%s", photoDtos.toString());
        }
        return result;
    }
}
