/*
 * A Realm model for a saved deliverer entry: a card number, type and name, the deliverer's name
 * and phone, a use counter and a timestamp, keyed by id. The string constants give the persisted
 * field names for building queries and sorts. The public getters and setters delegate to
 * realmGet$/realmSet$ methods. A managed proxy instance overrides those to reach the database,
 * while an unmanaged or copied instance keeps its values in the plain fields.
 */
package com.valbevel.idss.comm.businesssupport.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.com_valbevel_idss_comm_businesssupport_realm_DeliverMsgDtoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class DeliverMsgDto extends RealmObject implements Serializable, com_valbevel_idss_comm_businesssupport_realm_DeliverMsgDtoRealmProxyInterface {
    /**
     * Every persisted field except cardNo has a name constant here, and each string equals its
     * field's name exactly, e.g. USE_COUNT is "useCount". A renamed field must have its constant
     * renamed too, or queries using the constant will no longer match it.
     */
    @Ignore
    public static final String CARD_NAME = "cardName";
    @Ignore
    public static final String DELIVER_PHONE = "deliverPhone";
    @Ignore
    public static final String DELIVER_NAME = "deliverName";
    @Ignore
    public static final String CARD_TYPE = "cardType";
    @Ignore
    public static final String COL_TIME_STAMP = "timeStamp";
    @Ignore
    public static final String FIELD_ID = "id";
    @Ignore
    public static final String USE_COUNT = "useCount";
    /**
     * id is the primary key: Realm stores at most one object per id value.
     */
    @PrimaryKey
    private String id;
    private String cardNo;
    private String cardType;
    private String deliverName;
    private String deliverPhone;
    /**
     * useCount is a plain int, so it defaults to 0 on a new object until it is set.
     */
    private int useCount;
    private String cardName;
    private long timeStamp;

    public DeliverMsgDto() {
        // For a Realm proxy instance this injects the object's Realm context; a plain instance
        // skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The getters and setters call realmGet$/realmSet$ rather than the fields. That way Realm's
     * proxy can route reads and writes to the database for managed objects, while detached copies
     * use the fields below.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getCardNo() {
        return realmGet$cardNo();
    }

    public void setCardNo(String cardNo) {
        realmSet$cardNo(cardNo);
    }

    public String getCardType() {
        return realmGet$cardType();
    }

    public void setCardType(String cardType) {
        realmSet$cardType(cardType);
    }

    public String getDeliverName() {
        return realmGet$deliverName();
    }

    public void setDeliverName(String deliverName) {
        realmSet$deliverName(deliverName);
    }

    public String getDeliverPhone() {
        return realmGet$deliverPhone();
    }

    public void setDeliverPhone(String deliverPhone) {
        realmSet$deliverPhone(deliverPhone);
    }

    public int getUseCount() {
        return realmGet$useCount();
    }

    public void setUseCount(int useCount) {
        realmSet$useCount(useCount);
    }

    public String getCardName() {
        return realmGet$cardName();
    }

    public void setCardName(String cardName) {
        realmSet$cardName(cardName);
    }

    public long getTimeStamp() {
        return realmGet$timeStamp();
    }

    public void setTimeStamp(long timeStamp) {
        realmSet$timeStamp(timeStamp);
    }

    @Override
    public String toString() {
        // Includes every field except timeStamp.
        return "DeliverMsgDto{" +
                "id='" + realmGet$id() + '\'' +
                ", cardNo='" + realmGet$cardNo() + '\'' +
                ", cardName='" + realmGet$cardName() + '\'' +
                ", cardType='" + realmGet$cardType() + '\'' +
                ", deliverName='" + realmGet$deliverName() + '\'' +
                ", deliverPhone='" + realmGet$deliverPhone() + '\'' +
                ", useCount=" + realmGet$useCount() +
                '}';
    }

    /**
     * These accessors touch only the Java fields. They hold the values of an unmanaged object, for
     * example one returned by copyFromRealm.
     */
    @Override
    public String realmGet$cardName() {
        return cardName;
    }

    @Override
    public String realmGet$cardNo() {
        return cardNo;
    }

    @Override
    public String realmGet$cardType() {
        return cardType;
    }

    @Override
    public String realmGet$deliverName() {
        return deliverName;
    }

    @Override
    public String realmGet$deliverPhone() {
        return deliverPhone;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public long realmGet$timeStamp() {
        return timeStamp;
    }

    @Override
    public int realmGet$useCount() {
        return useCount;
    }

    @Override
    public void realmSet$cardName(String value) {
        cardName = value;
    }

    @Override
    public void realmSet$cardNo(String value) {
        cardNo = value;
    }

    @Override
    public void realmSet$cardType(String value) {
        cardType = value;
    }

    @Override
    public void realmSet$deliverName(String value) {
        deliverName = value;
    }

    @Override
    public void realmSet$deliverPhone(String value) {
        deliverPhone = value;
    }

    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public void realmSet$timeStamp(long value) {
        timeStamp = value;
    }

    @Override
    public void realmSet$useCount(int value) {
        useCount = value;
    }
}
