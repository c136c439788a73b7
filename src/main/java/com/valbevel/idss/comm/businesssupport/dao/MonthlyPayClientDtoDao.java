/*
 * Reads and deletes monthly-settlement client records for callers that pass in an open Realm. The
 * public queries copy rows out with copyFromRealm, so the returned objects are detached from the
 * database. Deleting the least-used client first runs queryListForDelete, which returns live,
 * sorted results, and then hands the first row to BaseDao's deleteItem. Every query runs in its
 * own transaction on the caller's Realm. When an exception is caught, the method logs it and
 * returns an empty list, null or false rather than throwing.
 */
package com.valbevel.idss.comm.businesssupport.dao;

import com.valbevel.idss.comm.businesssupport.realm.MonthlyPayClientDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.BaseDao;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MonthlyPayClientDtoDao extends BaseDao<MonthlyPayClientDto> {
    public MonthlyPayClientDtoDao(Class<MonthlyPayClientDto> clazz) {
        super(MonthlyPayClientDto.class);
    }

    /**
     * 从数据库根据使用次数排升序获取月结客户信息
     *
     * @return 所有月结客户
     */
    public List<MonthlyPayClientDto> queryList(Realm realm) {
        // Starts as an empty list, so both "no rows" and a caught exception return an empty list
        // rather than null.
        List<MonthlyPayClientDto> monthlyPayClientDtoList = new ArrayList<>();
        try {
            // On any exception the catch block calls BaseDao's cancelTransaction and logs, so the
            // caller gets the default value instead of the exception.
            realm.beginTransaction();
            // An ascending sort puts the least-used client first: useCount values 4, 0, 2 come
            // back in the order 0, 2, 4.
            RealmResults<MonthlyPayClientDto> monthlyPayClientDtos = realm.where(MonthlyPayClientDto.class)
                    .sort("useCount", Sort.ASCENDING).findAll();
            if (null != monthlyPayClientDtos && !monthlyPayClientDtos.isEmpty()) {
                // copyFromRealm detaches the rows. The returned objects stay readable after the
                // transaction ends, and editing them does not write back to the database by
                // itself.
                monthlyPayClientDtoList = realm.copyFromRealm(monthlyPayClientDtos);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryList%s");
        }
        return monthlyPayClientDtoList;
    }

    /**
     * 删除使用次数最少的一条已有数据
     */
    public boolean deleteLatestUseCountItem(Realm realm) {
        boolean result = false;
        try {
            // Uses the ascending useCount query, so element 0 is the least-used row. With counts
            // 4, 0, 2 the row with 0 is deleted. An empty table leaves the result false.
            RealmResults<MonthlyPayClientDto> monthlyPayClientDtos = queryListForDelete(realm);
            if (null != monthlyPayClientDtos && !monthlyPayClientDtos.isEmpty()) {
                MonthlyPayClientDto monthlyPayClientDto = monthlyPayClientDtos.get(0);
                // The return value is whatever BaseDao's deleteItem reports for this managed
                // object.
                result = deleteItem(realm, monthlyPayClientDto);
            }

        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "deleteLatestUseCountItem error %s" + e.getMessage());
        }

        return result;
    }

    /**
     * 从数据库根据使用次数排升序获取月结客户信息列表
     *
     * @return 所有月结客户
     */
    private RealmResults<MonthlyPayClientDto> queryListForDelete(Realm realm) {
        RealmResults<MonthlyPayClientDto> monthlyPayClientDtos = null;
        try {
            realm.beginTransaction();
            // Returns the live managed results rather than a copy, because the caller needs a
            // managed object to delete. On failure it returns null, which the caller treats the
            // same as an empty table.
            monthlyPayClientDtos = realm.where(MonthlyPayClientDto.class)
                    .sort("useCount", Sort.ASCENDING).findAll();
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryList%s");
        }
        return monthlyPayClientDtos;
    }

    /**
     * 从数据库中查询月结客户电话号码对应的月结客户信息
     *
     * @param deliverPhone 月结客户电话号码
     * @return 传入的月结客户电话号码对应的月结客户信息集合
     */
    public List<MonthlyPayClientDto> queryListByTel(Realm realm, String deliverPhone) {
        List<MonthlyPayClientDto> monthlyPayClientDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            RealmResults<MonthlyPayClientDto> monthlyPayClientDtos = realm.where(MonthlyPayClientDto.class)
                    .equalTo("deliverPhone", deliverPhone).findAll();
            if (null != monthlyPayClientDtos && !monthlyPayClientDtos.isEmpty()) {
                monthlyPayClientDtoList = realm.copyFromRealm(monthlyPayClientDtos);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryList%s");
        }
        return monthlyPayClientDtoList;
    }

    /**
     * 从数据库中查询月结客户姓名对应的月结客户信息
     *
     * @param deliverName 月结客户姓名
     * @return 传入的月结客户姓名对应的月结客户信息集合
     */
    public List<MonthlyPayClientDto> queryListByName(Realm realm, String deliverName) {
        List<MonthlyPayClientDto> monthlyPayClientDtoList = new ArrayList<>();
        try {
            realm.beginTransaction();
            RealmResults<MonthlyPayClientDto> monthlyPayClientDtos = realm.where(MonthlyPayClientDto.class)
                    .equalTo("deliverName", deliverName).findAll();
            if (null != monthlyPayClientDtos && !monthlyPayClientDtos.isEmpty()) {
                monthlyPayClientDtoList = realm.copyFromRealm(monthlyPayClientDtos);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryList%s");
        }
        return monthlyPayClientDtoList;
    }

    /**
     * 从数据库中查询id对应的月结客户信息
     *
     * @param id    月结客户信息id
     * @return 月结客户信息表中 对应id的数据
     */
    public MonthlyPayClientDto queryDeliverMsgDtoById(Realm realm, String id) {
        List<MonthlyPayClientDto> monthlyPayClientDtoList = new ArrayList<>();
        MonthlyPayClientDto result = null;
        try {
            realm.beginTransaction();
            RealmResults<MonthlyPayClientDto> all = realm.where(MonthlyPayClientDto.class)
                    .equalTo("id", id).findAll();
            if (null != all && !all.isEmpty()) {
                monthlyPayClientDtoList = realm.copyFromRealm(all);
            }
            // If several rows share the id, only the first copy is returned. No match, or a caught
            // exception, yields null.
            if (null != monthlyPayClientDtoList && !monthlyPayClientDtoList.isEmpty()) {
                result = monthlyPayClientDtoList.get(0);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            cancelTransaction(realm);
            IDssLogUtils.e(e, "queryDeliverMsgDtoById error");
        }
        return result;
    }
}
