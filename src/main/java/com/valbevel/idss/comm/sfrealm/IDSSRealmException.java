/*
 * Unchecked exception for this Realm layer, thrown by BaseDao for a null or closed Realm and by
 * RealmManager.Builder for invalid settings.
 */
package com.valbevel.idss.comm.sfrealm;

public class IDSSRealmException extends RuntimeException {

    public IDSSRealmException() {
    }

    public IDSSRealmException(String detailMessage) {
        super(detailMessage);
    }

    public IDSSRealmException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public IDSSRealmException(Throwable throwable) {
        super(throwable);
    }
}
