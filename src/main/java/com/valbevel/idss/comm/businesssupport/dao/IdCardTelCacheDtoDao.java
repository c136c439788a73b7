/*
 * Keeps IdCardTelCacheDto rows keyed by tel with a timeStamp, through the caller's Realm. It can
 * list them all, find one by tel with or without a freshness cutoff, and delete rows older than a
 * cutoff. Each method wraps its query in a begin/commit transaction. On an exception it cancels
 * through BaseDao, logs, and returns an empty list, null or 0.
 */
package com.valbevel.idss.comm.businesssupport.dao;

import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.BaseDao;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class IdCardTelCacheDtoDao extends BaseDao<IdCardTelCacheDto> {

    public IdCardTelCacheDtoDao() {
        super(IdCardTelCacheDto.class);
    }

    public static final int MAX_CACHE_DAY = 7;

    public List<IdCardTelCacheDto> queryList(Realm realm) {
        // Returns detached copies of every row in no order set by the query. The list stays empty,
        // not null, on no rows or failure.
        List<IdCardTelCacheDto> idCardTelCacheDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            RealmResults<IdCardTelCacheDto> idCardTelCacheDtos = realm.where(IdCardTelCacheDto.class)
                    .findAll();
            if (idCardTelCacheDtos != null && !idCardTelCacheDtos.isEmpty()) {
                idCardTelCacheDtoList = realm.copyFromRealm(idCardTelCacheDtos);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "IdCardTelCacheDtoDao queryList");
        }
        return idCardTelCacheDtoList;
    }

    public long deleteExpiredData(Realm realm, long days) {
        long deleteNum = 0;
        try {
            realm.beginTransaction();
            // Rows stamped 0 are not named separately here: they are still deleted whenever days
            // is positive, since 0 < days. Only a cutoff of 0 or below keeps them.
            RealmQuery<IdCardTelCacheDto> oldRealm = realm.where(IdCardTelCacheDto.class)
                    .lessThan("timeStamp", days);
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

    public IdCardTelCacheDto queryByTel(Realm realm, String tel) {
        IdCardTelCacheDto idCardTelCacheDto = null;
        try {
            realm.beginTransaction();
            // Returns a detached copy of the first row with this tel, or null if none matches or
            // the query throws.
            IdCardTelCacheDto idCardTelCacheResult = realm.where(IdCardTelCacheDto.class)
                    .equalTo("tel", tel)
                    .findFirst();
            if (idCardTelCacheResult != null) {
                idCardTelCacheDto = realm.copyFromRealm(idCardTelCacheResult);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "IdCardTelCacheDtoDao queryByTel");
        }
        return idCardTelCacheDto;
    }

    public IdCardTelCacheDto queryByTelInGivenTime(Realm realm, String tel, long days) {
        IdCardTelCacheDto idCardTelCacheDto = null;
        try {
            realm.beginTransaction();
            // timeStamp must exceed days strictly. With days = 200, a row stamped 200 yields null
            // even though tel matches.
            IdCardTelCacheDto idCardTelCacheDtoResult = realm.where(IdCardTelCacheDto.class)
                    .equalTo("tel", tel)
                    .greaterThan("timeStamp", days)
                    .findFirst();
            if (idCardTelCacheDtoResult != null) {
                idCardTelCacheDto = realm.copyFromRealm(idCardTelCacheDtoResult);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "IdCardTelCacheDtoDao queryByTelInGivenTime");
        }
        return idCardTelCacheDto;
    }
}
