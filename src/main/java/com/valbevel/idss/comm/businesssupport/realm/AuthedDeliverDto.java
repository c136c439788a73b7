/*
 * A Realm model for an authorised deliverer, keyed by uuid and holding a name, a phone number and
 * a timestamp. Every public getter and setter goes through a realmGet$/realmSet$ method rather
 * than the field. On a managed instance, Realm's proxy subclass overrides those methods to read
 * and write the database. On an unmanaged instance they just read or write the plain Java fields.
 */
package com.valbevel.idss.comm.businesssupport.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.com_valbevel_idss_comm_businesssupport_realm_AuthedDeliverDtoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class AuthedDeliverDto extends RealmObject implements Serializable, com_valbevel_idss_comm_businesssupport_realm_AuthedDeliverDtoRealmProxyInterface {
    /**
     * These constants hold the persisted field names as strings for building queries; each matches
     * its field exactly, e.g. COL_TIME_STAMP is "timeStamp".
     */
    @Ignore
    public static final String DELIVER_TEL = "deliverTel";
    @Ignore
    public static final String DELIVER_NAME = "deliverName";
    @Ignore
    public static final String COL_TIME_STAMP = "timeStamp";
    @Ignore
    public static final String FIELD_UUID = "uuid";
    /**
     * uuid is the primary key, so two stored objects cannot share a value.
     */
    @PrimaryKey
    private String uuid;
    private String deliverName;
    private String deliverTel;
    private long timeStamp;

    public AuthedDeliverDto() {
        // For a Realm proxy instance this links the object to its Realm context; a plain instance
        // skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public String getDeliverName() {
        return realmGet$deliverName();
    }

    public void setDeliverName(String deliverName) {
        realmSet$deliverName(deliverName);
    }

    public String getDeliverTel() {
        return realmGet$deliverTel();
    }

    public void setDeliverTel(String deliverTel) {
        realmSet$deliverTel(deliverTel);
    }

    public long getTimeStamp() {
        return realmGet$timeStamp();
    }

    public void setTimeStamp(long timeStamp) {
        realmSet$timeStamp(timeStamp);
    }

    @Override
    public String toString() {
        // timeStamp is left out of the text.
        return "AuthedDeliverDto{" +
                "uuid='" + realmGet$uuid() + '\'' +
                ", deliverName='" + realmGet$deliverName() + '\'' +
                ", deliverTel='" + realmGet$deliverTel() + '\'' +
                '}';
    }

    /**
     * These accessors touch only the Java fields and are the storage for an unmanaged object, such
     * as one returned by copyFromRealm.
     */
    @Override
    public String realmGet$deliverName() {
        return deliverName;
    }

    @Override
    public String realmGet$deliverTel() {
        return deliverTel;
    }

    @Override
    public long realmGet$timeStamp() {
        return timeStamp;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$deliverName(String value) {
        deliverName = value;
    }

    @Override
    public void realmSet$deliverTel(String value) {
        deliverTel = value;
    }

    @Override
    public void realmSet$timeStamp(long value) {
        timeStamp = value;
    }

    @Override
    public void realmSet$uuid(String value) {
        uuid = value;
    }
}
