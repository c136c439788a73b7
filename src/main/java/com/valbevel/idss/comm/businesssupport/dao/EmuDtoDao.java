/*
 * Manages EmuDto rows by uploadStatus and failedCount through the caller's Realm. Rows with
 * uploadStatus 2 are pending. They are read in createTime order in size-limited batches. Rows at
 * -1 can be reset back to 2 with failedCount cleared. Rows are purged by age, by reaching a
 * failure limit, or by having uploadStatus 1. Every query runs in a begin/commit transaction. On
 * an exception the transaction is cancelled through BaseDao, the error is logged, and 0, false,
 * null or an empty result is returned.
 */
package com.valbevel.idss.comm.businesssupport.dao;

import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.BaseDao;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class EmuDtoDao extends BaseDao<EmuDto> {


    public EmuDtoDao() {
        super(EmuDto.class);
    }

    public int queryPendingListSize(Realm realm) {
        // A null list from a failed query is reported as 0 pending rows.
        List<EmuDto> list = queryPendingList(realm);
        return list == null ? 0 : list.size();
    }

    /**
     * 查询所有待上传的数据
     */
    private RealmResults<EmuDto> queryPendingList(Realm realm) {
        RealmResults<EmuDto> emuDtoList = null;
        try {
            realm.beginTransaction();
            // Returns live RealmResults rather than copies, or null if the query throws.
            emuDtoList = realm.where(EmuDto.class)
                    // 系数等于2的才是待上传的
                    .equalTo("uploadStatus", 2)
                    .findAll();
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryPendingList%s");
        }
        return emuDtoList;
    }

    public EmuDto queryEmuDtoByCreateTime(Realm realm, long createTime) {
        EmuDto emuDto = null;
        try {
            realm.beginTransaction();
            // findFirst yields null when no row has this createTime. The object is returned
            // without copyFromRealm, so it stays bound to this realm instance.
            emuDto = realm.where(EmuDto.class)
                    .equalTo("createTime", createTime)
                    .findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryEmuDtoByCreateTime%s");
        }
        return emuDto;
    }

    public long deleteUploadFailedOldData(Realm realm, int maxFailedCount) {
        long result = 0;
        try {
            realm.beginTransaction();
            // The comparison is inclusive: with maxFailedCount 3, rows with failedCount 3 or 5 are
            // deleted and one with 2 is kept. Returns how many were removed, or 0 if the delete
            // reports failure.
            RealmQuery<EmuDto> oldRealm = realm.where(EmuDto.class)
                    .greaterThanOrEqualTo("failedCount", maxFailedCount);
            long num = oldRealm.count();
            boolean flag = oldRealm.findAll().deleteAllFromRealm();
            if (flag) {
                result = num;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteUploadFailedOldData%s");
        }
        return result;
    }

    public long deleteOldData(Realm realm, long createTime) {
        long result = 0;
        try {
            realm.beginTransaction();
            // Strictly earlier only: a row whose createTime equals the cutoff survives.
            RealmQuery<EmuDto> oldRealm = realm.where(EmuDto.class)
                    .lessThan("createTime", createTime);
            long num = oldRealm.count();
            boolean flag = oldRealm.findAll().deleteAllFromRealm();
            if (flag) {
                result = num;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteOldData%s");
        }
        return result;
    }

    public List<EmuDto> queryPendingListWithLimit(Realm realm, int maxSize) {
        List<EmuDto> emuDtoList = null;
        try {
            realm.beginTransaction();
            List<EmuDto> allEmuDtoList = new ArrayList<>();
            // Ordering by ascending createTime makes the batch below take the oldest pending rows
            // first.
            RealmResults<EmuDto> emuDtos = realm.where(EmuDto.class)
                    // 系数等于2的才是待上传的
                    .equalTo("uploadStatus", 2)
                    // 按时间正序排序
                    .sort("createTime", Sort.ASCENDING)
                    .findAll();
            if (emuDtos != null && !emuDtos.isEmpty()) {
                allEmuDtoList = realm.copyFromRealm(emuDtos);
            }
            emuDtoList = new ArrayList<>();
            // Stops at whichever bound comes first. With 5 pending rows and maxSize 3, the three
            // oldest are returned. A maxSize of 0 or less gives an empty list. The method returns
            // null only if something throws before this list is created.
            for (int i = 0; i < maxSize && i < allEmuDtoList.size(); i++) {
                EmuDto emuDto1 = allEmuDtoList.get(i);
                emuDtoList.add(emuDto1);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryPendingListWithLimit%s");
        }
        return emuDtoList;
    }


    public long deleteSuccessOrFailMaxData(Realm realm, int maxFailedCount) {
        long result = 0;
        try {
            realm.beginTransaction();
            // Either condition suffices. With maxFailedCount 3, a row with failedCount 3 and
            // status 2 is deleted, as is a row with failedCount 0 and status 1. A row with
            // failedCount 2 and status -1 is kept.
            RealmQuery<EmuDto> oldRealm = realm.where(EmuDto.class)
                    .greaterThanOrEqualTo("failedCount", maxFailedCount)
                    .or()
                    .equalTo("uploadStatus", 1);
            long num = oldRealm.count();
            boolean flag = oldRealm
                    .findAll()
                    .deleteAllFromRealm();
            if (flag) {
                result = num;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteOldData%s");
        }
        return result;
    }

    public long deleteUploadSuccessData(Realm realm) {
        long result = 0;
        try {
            realm.beginTransaction();
            // Deletes only rows whose uploadStatus is exactly 1, and returns their count when the
            // delete reports success.
            RealmQuery<EmuDto> oldRealm = realm.where(EmuDto.class)
                    .equalTo("uploadStatus", 1);
            long num = oldRealm.count();
            boolean flag = oldRealm
                    .findAll()
                    .deleteAllFromRealm();
            if (flag) {
                result = num;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteOldData%s");
        }
        return result;
    }


    /**
     * 重置上传失败的数据，将其重新加入待上传
     */
    public boolean resetUploadFailedEmu(Realm realm) {
        boolean isReset = false;
        List<EmuDto> emuDtos = new ArrayList<>();
        try {
            realm.beginTransaction();
            RealmResults<EmuDto> data = realm.where(EmuDto.class)
                    // 系数等于-1的才是上传失败的
                    .equalTo("uploadStatus", -1)
                    .findAll();
            if (data != null && !data.isEmpty()) {
                // The setters below act on these detached copies, so nothing in the database
                // changes inside this transaction.
                emuDtos = realm.copyFromRealm(data);
            }
            if (emuDtos != null && !emuDtos.isEmpty()) {
                for (int i = 0; i < emuDtos.size(); i++) {
                    // 失败次数重置
                    emuDtos.get(i).setFailedCount(0);
                    // 系数重置到2
                    emuDtos.get(i).setUploadStatus(2);
                }
            }
            // The transaction is committed before updateItems runs. updateItems is called only
            // when at least one row was found, so isReset stays false when there is nothing to
            // reset.
            realm.commitTransaction();
            if (emuDtos.size() > 0) {
                // 更新上传状态和失败次数
                isReset = updateItems(realm, emuDtos);

            }
            IDssLogUtils.d("关键日志==》：resetFailedEmuUploadTimes: emuDtos.size() = " + (emuDtos != null ? emuDtos.size() : "null") +
                    ", result = " + isReset);
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "关键错误==》resetUploadFailedEmu%s", emuDtos.toString());
        }
        return isReset;
    }
}
