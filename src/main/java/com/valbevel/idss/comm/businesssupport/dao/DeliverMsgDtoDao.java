/*
 * Stores and queries DeliverMsgDto rows through the caller's Realm: lists ordered by useCount,
 * lookups by phone, name, card type, id or timestamp, and deletion of the least-used row or of
 * expired rows. Every query runs inside a begin/commit transaction on the passed Realm. Results
 * come back as detached copyFromRealm copies, except for the private helper that feeds
 * deleteLatestUseCountItem. On an exception the transaction is cancelled through BaseDao and the
 * error is logged, so callers get an empty list, null, false or 0 rather than an exception.
 */
package com.valbevel.idss.comm.businesssupport.dao;

import com.valbevel.idss.comm.businesssupport.realm.DeliverMsgDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.BaseDao;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class DeliverMsgDtoDao extends BaseDao<DeliverMsgDto> {
    public DeliverMsgDtoDao() {
        super(DeliverMsgDto.class);
    }

    /* 查询所有签收人信息 */
    public List<DeliverMsgDto> queryList(Realm realm) {
        List<DeliverMsgDto> deliverMsgDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            // Ascending useCount puts the least used entries first.
            RealmResults<DeliverMsgDto> deliverMsgDto =
                    realm.where(DeliverMsgDto.class)
                            .sort("useCount", Sort.ASCENDING)
                            .findAll();
            // A null or empty result keeps the initial empty list. The method therefore returns a
            // non-null list even when the query throws.
            if (deliverMsgDto != null && !deliverMsgDto.isEmpty()) {
                deliverMsgDtoList = realm.copyFromRealm(deliverMsgDto);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryList error");
        }
        return deliverMsgDtoList;
    }

    /* 删除最近最少使用的数据*/
    public boolean deleteLatestUseCountItem(Realm realm) {
        boolean isDelete = false;
        try {
            // Depends on queryListForDelete's ascending useCount order. With useCounts 5, 1 and 3,
            // the row with 1 is handed to deleteItem. Returns false on an empty table or when the
            // lookup returns null.
            RealmResults<DeliverMsgDto> deliverMsgDtoList = queryListForDelete(realm);
            if (deliverMsgDtoList != null && !deliverMsgDtoList.isEmpty()) {
                isDelete = deleteItem(realm, deliverMsgDtoList.get(0));
            }
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteLatestUseCountItem error %s" + e.getMessage());
        }
        return isDelete;
    }

    /* 查询所有签收人信息（不复制，按使用次数正序）*/
    private RealmResults<DeliverMsgDto> queryListForDelete(Realm realm) {
        RealmResults<DeliverMsgDto> deliverMsgDto = null;
        try {
            realm.beginTransaction();
            // The RealmResults come back uncopied, so the row taken from them is still bound to
            // this realm when deleteItem receives it. The variable stays null if the query throws.
            deliverMsgDto = realm.where(DeliverMsgDto.class)
                    .sort("useCount", Sort.ASCENDING)
                    .findAll();
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryListForDelete error");
        }
        return deliverMsgDto;
    }

    // 根据电话和证件类型查询
    public List<DeliverMsgDto> queryListByTelAndCardType(Realm realm, String deliverPhone, String cardType) {
        List<DeliverMsgDto> deliverMsgDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            // Both deliverPhone and cardType must match exactly. Zero matches or a failure yields
            // an empty list.
            RealmResults<DeliverMsgDto> deliverMsgDto = realm.where(DeliverMsgDto.class)
                    .equalTo("deliverPhone", deliverPhone)
                    .equalTo("cardType", cardType)
                    .findAll();
            if (deliverMsgDto != null && !deliverMsgDto.isEmpty()) {
                deliverMsgDtoList = realm.copyFromRealm(deliverMsgDto);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryListByTelAndCardType error");
        }
        return deliverMsgDtoList;
    }

    // 根据电话号码、证件类型、在给定时间之后查询
    public List<DeliverMsgDto> queryByGivenTime(Realm realm, String deliverPhone, String cardType, long givenTime) {
        List<DeliverMsgDto> deliverMsgDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            // greaterThan is strict: with givenTime 500, a row stamped 500 is excluded and one
            // stamped 501 is returned.
            RealmResults<DeliverMsgDto> deliverMsgDto = realm.where(DeliverMsgDto.class)
                    .equalTo("deliverPhone", deliverPhone)
                    .equalTo("cardType", cardType)
                    .greaterThan("timeStamp", givenTime)
                    .findAll();
            if (deliverMsgDto != null && !deliverMsgDto.isEmpty()) {
                deliverMsgDtoList = realm.copyFromRealm(deliverMsgDto);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "DeliverMsgDto queryByTelInGivenTime");
        }
        return deliverMsgDtoList;
    }


    // 根据姓名和证件类型匹配所有信息
    public List<DeliverMsgDto> queryListByNameAndCardType(Realm realm, String deliverName, String cardType) {
        List<DeliverMsgDto> deliverMsgDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            // Matches on deliverName plus cardType. The list may hold several rows, in no order
            // set by this query.
            RealmResults<DeliverMsgDto> deliverMsgDto = realm.where(DeliverMsgDto.class)
                    .equalTo("deliverName", deliverName)
                    .equalTo("cardType", cardType)
                    .findAll();
            if (deliverMsgDto != null && !deliverMsgDto.isEmpty()) {
                deliverMsgDtoList = realm.copyFromRealm(deliverMsgDto);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryListByNameAndCardType error");
        }
        return deliverMsgDtoList;
    }

    /**
     * Returns the first detached copy whose id matches. Returns null when none matches or the
     * query fails.
     */
    public DeliverMsgDto queryDeliverMsgDtoById(Realm realm, String id) {
        List<DeliverMsgDto> deliverMsgDtoList = new ArrayList<>();
        DeliverMsgDto deliverMsgDto1 = null;
        try {
            realm.beginTransaction();
            RealmResults<DeliverMsgDto> deliverMsgDto = realm.where(DeliverMsgDto.class)
                    .equalTo("id", id)
                    .findAll();
            if (deliverMsgDto != null && !deliverMsgDto.isEmpty()) {
                deliverMsgDtoList = realm.copyFromRealm(deliverMsgDto);
            }
            if (deliverMsgDtoList != null && !deliverMsgDtoList.isEmpty()) {
                deliverMsgDto1 = deliverMsgDtoList.get(0);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryDeliverMsgDtoById error");
        }
        return deliverMsgDto1;
    }

    /**
     * Same id lookup, but the row must also be strictly newer than updateTime. With updateTime
     * 100, a row stamped 100 gives null.
     */
    public DeliverMsgDto queryDeliverMsgDto(Realm realm,String id,long updateTime) {
        List<DeliverMsgDto> deliverMsgDtoList = new ArrayList<>();
        DeliverMsgDto deliverMsgDto1 = null;
        try {
            realm.beginTransaction();
            RealmResults<DeliverMsgDto> deliverMsgDto = realm.where(DeliverMsgDto.class)
                    .equalTo("id", id)
                    .greaterThan("timeStamp", updateTime)
                    .findAll();
            if (deliverMsgDto != null && !deliverMsgDto.isEmpty()) {
                deliverMsgDtoList = realm.copyFromRealm(deliverMsgDto);
            }
            if (deliverMsgDtoList != null && !deliverMsgDtoList.isEmpty()) {
                deliverMsgDto1 = deliverMsgDtoList.get(0);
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
            // days is used directly as a timeStamp cutoff. With days = 1000, rows at 999 or 0 go
            // and 1000 stays. The zero clause only matters when days is 0 or less.
            RealmQuery<DeliverMsgDto> oldRealm = realm.where(DeliverMsgDto.class)
                    .lessThan("timeStamp", days)
                    .or()
                    .equalTo("timeStamp", 0);
            // The count is taken before the delete empties the query. It is reported only when
            // deleteAllFromRealm returns true, otherwise 0.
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
