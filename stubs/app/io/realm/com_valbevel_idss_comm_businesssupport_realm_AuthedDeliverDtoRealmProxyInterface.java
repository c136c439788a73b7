// Stand-in for Realm's Java API (io.realm): the accessor interface Realm's annotation processor
// generates for AuthedDeliverDto.
package io.realm;

public interface com_valbevel_idss_comm_businesssupport_realm_AuthedDeliverDtoRealmProxyInterface {
    String realmGet$uuid();
    void realmSet$uuid(String value);
    String realmGet$deliverName();
    void realmSet$deliverName(String value);
    String realmGet$deliverTel();
    void realmSet$deliverTel(String value);
    long realmGet$timeStamp();
    void realmSet$timeStamp(long value);
}
