// Stand-in for Realm's Java API (io.realm): the accessor interface Realm's annotation processor
// generates for DeliverMsgDto.
package io.realm;

public interface com_valbevel_idss_comm_businesssupport_realm_DeliverMsgDtoRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$cardNo();
    void realmSet$cardNo(String value);
    String realmGet$cardType();
    void realmSet$cardType(String value);
    String realmGet$deliverName();
    void realmSet$deliverName(String value);
    String realmGet$deliverPhone();
    void realmSet$deliverPhone(String value);
    int realmGet$useCount();
    void realmSet$useCount(int value);
    String realmGet$cardName();
    void realmSet$cardName(String value);
    long realmGet$timeStamp();
    void realmSet$timeStamp(long value);
}
