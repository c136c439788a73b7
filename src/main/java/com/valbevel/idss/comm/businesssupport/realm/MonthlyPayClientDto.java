/*
 * Holds a monthly-paying client's sender details (monthly number, sender name and phone) plus a
 * use count, as a Realm table keyed by a string id. The static constants name the stored fields
 * for Realm queries, and the accessors pass values through unchecked.
 */
package com.valbevel.idss.comm.businesssupport.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * 月结客户
 */
public class MonthlyPayClientDto extends RealmObject implements Serializable {

    @Ignore
    public static final String FIELD_ID = "id";
    /**
     * The value keeps the capital M to match the field MonthlyNo exactly, because Realm field
     * names are case-sensitive and "monthlyNo" would not name this column.
     */
    @Ignore
    public static final String FIELD_MONTHLY_NO = "MonthlyNo";
    @Ignore
    public static final String DELIVER_NAME = "deliverName";
    @Ignore
    public static final String DELIVER_PHONE = "deliverPhone";
    @Ignore
    public static final String USE_COUNT = "useCount";

    @PrimaryKey
    private String id;
    private String MonthlyNo;
    private String deliverName; // 寄件人姓名
    private String deliverPhone; // 寄件人电话
    /**
     * useCount is 0 for a new object and changes only through setUseCount.
     */
    private int useCount;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMonthlyNo() {
        return MonthlyNo;
    }

    public void setMonthlyNo(String MonthlyNo) {
        this.MonthlyNo = MonthlyNo;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
    }

    public String getDeliverPhone() {
        return deliverPhone;
    }

    public void setDeliverPhone(String deliverPhone) {
        this.deliverPhone = deliverPhone;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    @Override
    public String toString() {
        return "MonthlyPayClientDto{" +
                "id='" + id + '\'' +
                ", MonthlyNo='" + MonthlyNo + '\'' +
                ", deliverName='" + deliverName + '\'' +
                ", deliverPhone='" + deliverPhone + '\'' +
                ", useCount=" + useCount +
                '}';
    }
}
