/*
 * Lists the supported identity-document types, each with a string key, a title resource and a logo
 * resource. getByKey maps a key back to its type.
 */
package com.valbevel.idss.authidentity.scatter;

import com.valbevel.idss.authidentity.R;

public enum IdentityType {


    RESIDENT_ID_CARD("N-01", R.string.identity_type_resident, R.drawable.ic_identity_resident),
    PLA("N-04", R.string.identity_type_pla, R.drawable.ic_identity_pla),
    ARMED_POLICE("N-05", R.string.identity_type_armed_police, R.drawable.ic_identity_police),
    HK_MARCO("N-06", R.string.identity_type_hk_marco, R.drawable.ic_identity_hk_marco),
    TAIWAN("N-07", R.string.identity_type_taiwan, R.drawable.ic_identity_taiwan),
    FOREIGN_PASSPORT("N-08", R.string.identity_type_foreign_passport, R.drawable.ic_identity_foreign),
    CHINESE_PASSPORT("N-09", R.string.identity_type_chinese_passport, R.drawable.ic_identity_chinese),
    GANGAOTAI("N-10", R.string.identity_type_gang_ao_tai, R.drawable.ic_identity_gang_ao_tai);

    public final String key;
    public final int titleId;
    public final int logoId;

    IdentityType(String key, int titleId, int logoId) {
        this.key = key;
        this.titleId = titleId;
        this.logoId = logoId;
    }

    /**
     * Searches the constants in order for an exact key match. An unknown or null key falls back to
     * RESIDENT_ID_CARD, so "N-05" gives ARMED_POLICE and "N-99" gives RESIDENT_ID_CARD.
     */
    public static IdentityType getByKey(String key) {
        for (IdentityType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return RESIDENT_ID_CARD;
    }
}
