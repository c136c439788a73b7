/*
 * Reads and purges AuthedDeliverDto rows through the caller's Realm. Each method wraps its query
 * in a begin/commit transaction. On an exception it cancels through BaseDao's cancelTransaction,
 * logs, and returns null or 0 instead of throwing.
 */
package com.valbevel.idss.comm.businesssupport.dao;

import com.valbevel.idss.comm.businesssupport.realm.AuthedDeliverDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.BaseDao;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class AuthedDeliverDtoDao extends BaseDao<AuthedDeliverDto> {

    public AuthedDeliverDtoDao(Class<AuthedDeliverDto> dataClazz) {
        super(AuthedDeliverDto.class);
    }

    /**
     * Both deliverName and deliverTel must match exactly. Returns the first match as a detached
     * copy, or null both when nothing matches and when the query throws.
     */
    public AuthedDeliverDto queryDtoByNameAndTel(Realm realm, String deliverName, String deliverTel) {
        List<AuthedDeliverDto> deliverDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            RealmResults<AuthedDeliverDto> deliverDto = realm.where(AuthedDeliverDto.class)
                    .equalTo("deliverName", deliverName).equalTo("deliverTel", deliverTel)
                    .findAll();
            if (deliverDto != null && !deliverDto.isEmpty()) {
                deliverDtoList = realm.copyFromRealm(deliverDto);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryDtoByNameAndTel%s");
        }
        if (deliverDtoList != null && !deliverDtoList.isEmpty()) {
            return deliverDtoList.get(0);
        }
        return null;
    }

    // 删除时间戳早于给定时间或为0的数据，返回删除条数
    public long deleteExpiredData(Realm realm, long days) {
        long deleteNum = 0;
        try {
            realm.beginTransaction();
            // days is compared directly with timeStamp as a cutoff. With days = 1000, rows stamped
            // 999 or 0 are deleted and a row stamped 1000 is kept. The zero clause changes the
            // result only when days is 0 or below.
            RealmQuery<AuthedDeliverDto> oldRealm = realm.where(AuthedDeliverDto.class)
                    .lessThan("timeStamp", days)
                    .or()
                    .equalTo("timeStamp", 0);
            // Counted before deleting, because once deleteAllFromRealm runs the query matches
            // nothing. The count is returned only if the delete reports success.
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
