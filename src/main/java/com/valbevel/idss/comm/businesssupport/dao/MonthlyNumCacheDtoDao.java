/*
 * Caches MonthlyNumCacheDto rows keyed by monthlyNo and ranked by useCount, through the caller's
 * Realm. It supports listing, lookup by number, id or freshness, and removal of the least-used row
 * or of expired rows. Every query runs in a begin/commit transaction. On an exception the
 * transaction is cancelled through BaseDao, logged, and an empty list, null, false or 0 is
 * returned. Lookups hand back detached copies; the delete helper alone returns live results for
 * deleteItem.
 */
package com.valbevel.idss.comm.businesssupport.dao;

import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.BaseDao;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MonthlyNumCacheDtoDao extends BaseDao<MonthlyNumCacheDto> {
    /**
     * None of these limits is applied within this class. deleteLatestUseCountItem removes one row
     * per call, so any size cap depends on how often callers invoke it.
     */
    public static final int MAX_CACHE_NUM_DEBUG = 8;
    public static final int MAX_CACHE_NUM_RELEASE = 100;
    public static final int CACHE_VAILD_DAY = 7;

    public MonthlyNumCacheDtoDao(Class<MonthlyNumCacheDto> dataClazz) {
        super(dataClazz);
    }

    /* 查询所有月结号缓存，按使用次数倒序 */
    public List<MonthlyNumCacheDto> queryList(Realm realm) {
        List<MonthlyNumCacheDto> monthlyNumCacheDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            // Descending order puts the most used numbers first, the reverse of the order used for
            // deletion below.
            RealmResults<MonthlyNumCacheDto> monthlyNumCacheDtos =
                    realm.where(MonthlyNumCacheDto.class)
                            .sort("useCount", Sort.DESCENDING)
                            .findAll();
            if (monthlyNumCacheDtos != null && !monthlyNumCacheDtos.isEmpty()) {
                monthlyNumCacheDtoList = realm.copyFromRealm(monthlyNumCacheDtos);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryList");
        }
        return monthlyNumCacheDtoList;
    }

    // 查询给定时间之后的缓存对象（按使用次数正序）
    public List<MonthlyNumCacheDto> queryByGivenTime(Realm realm, long givenTime) {
        List<MonthlyNumCacheDto> monthlyNumCacheDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            // The time filter is strict: with givenTime 500, a row stamped 500 is excluded.
            // Survivors come back least used first.
            RealmResults<MonthlyNumCacheDto> monthlyNumCacheDtos = realm.where(MonthlyNumCacheDto.class)
                    .greaterThan("timeStamp", givenTime)
                    .sort("useCount", Sort.ASCENDING)
                    .findAll();
            if (monthlyNumCacheDtos != null && !monthlyNumCacheDtos.isEmpty()) {
                monthlyNumCacheDtoList = realm.copyFromRealm(monthlyNumCacheDtos);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "MonthlyNumCacheDto queryByTelInGivenTime");
        }
        return monthlyNumCacheDtoList;
    }

    /* 删除最近最少使用的数据*/
    public boolean deleteLatestUseCountItem(Realm realm) {
        boolean isDelete = false;
        try {
            // Takes the head of the ascending useCount results. With useCounts 4, 0 and 9, the row
            // at 0 goes to deleteItem. Returns false on an empty table or a failed lookup.
            RealmResults<MonthlyNumCacheDto> monthlyNumCacheDtoList = queryListForDelete(realm);
            if (monthlyNumCacheDtoList != null && !monthlyNumCacheDtoList.isEmpty()) {
                isDelete = deleteItem(realm, monthlyNumCacheDtoList.get(0));
            }
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteLatestUseCountItem error " + e.getMessage());
        }
        return isDelete;
    }

    // 查询所有数据
    private RealmResults<MonthlyNumCacheDto> queryListForDelete(Realm realm) {
        RealmResults<MonthlyNumCacheDto> monthlyNumCacheDtos = null;
        try {
            realm.beginTransaction();
            // Returns the uncopied RealmResults so the chosen row is still bound to this realm, or
            // null if the query throws.
            monthlyNumCacheDtos = realm.where(MonthlyNumCacheDto.class)
                    .sort("useCount", Sort.ASCENDING)
                    .findAll();
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryListForDelete");
        }
        return monthlyNumCacheDtos;
    }

    // 根据月结号查询
    public List<MonthlyNumCacheDto> queryListByCardNo(Realm realm, String monthlyNo) {
        List<MonthlyNumCacheDto> monthlyNumCacheDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            // monthlyNo must match exactly. Several rows can share a number, and all of them are
            // returned.
            RealmResults<MonthlyNumCacheDto> monthlyNumCacheDtos = realm.where(MonthlyNumCacheDto.class)
                    .equalTo("monthlyNo", monthlyNo)
                    .findAll();
            if (monthlyNumCacheDtos != null && !monthlyNumCacheDtos.isEmpty()) {
                monthlyNumCacheDtoList = realm.copyFromRealm(monthlyNumCacheDtos);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryList");
        }
        return monthlyNumCacheDtoList;
    }

    public MonthlyNumCacheDto queryDeliverMsgDtoById(Realm realm, String id) {
        List<MonthlyNumCacheDto> monthlyNumCacheDtoList = new ArrayList<>();
        MonthlyNumCacheDto deliverMsgDto1 = null;
        try {
            realm.beginTransaction();
            // Despite the method name, this looks up MonthlyNumCacheDto by id and returns the
            // first detached copy or null.
            RealmResults<MonthlyNumCacheDto> deliverMsgDto = realm.where(MonthlyNumCacheDto.class)
                    .equalTo("id", id)
                    .findAll();
            if (deliverMsgDto != null && !deliverMsgDto.isEmpty()) {
                monthlyNumCacheDtoList = realm.copyFromRealm(deliverMsgDto);
            }
            if (monthlyNumCacheDtoList != null && !monthlyNumCacheDtoList.isEmpty()) {
                deliverMsgDto1 = monthlyNumCacheDtoList.get(0);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryDeliverMsgDtoById error");
        }
        return deliverMsgDto1;
    }

    // 删除时间戳早于给定时间或为0的数据，返回删除条数
    public long deleteExpiredData(Realm realm, long days) {
        long deleteNum = 0;
        try {
            realm.beginTransaction();
            // days serves directly as the timeStamp cutoff. With days = 1000, rows at 999 or 0 are
            // removed and 1000 stays. The zero clause only matters when days is 0 or less.
            RealmQuery<MonthlyNumCacheDto> oldRealm = realm.where(MonthlyNumCacheDto.class)
                    .lessThan("timeStamp", days)
                    .or()
                    .equalTo("timeStamp", 0);
            // Counted before deletion empties the query, and returned only when deleteAllFromRealm
            // reports success.
            long num = oldRealm.count();
            boolean result = oldRealm.findAll().deleteAllFromRealm();
            if (result) {
                deleteNum = num;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "IdCardTelCacheDtoDao deleteExpiredData");
        }
        return deleteNum;
    }
}
