/*
 * Version 4 schema step that adds a consignedTm Date column to an existing EmuDto table when the
 * column is missing. It does nothing when that table is absent.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class MigrationForRealm4 extends RealmUpgrade {

    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // oldVersion 3 proceeds because 4 > 3; version 4 or above returns untouched.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;
        if (schema.contains(EmuDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(EmuDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("consignedTm")) {
                IDssLogUtils.d("EmuDto moudle consignedTm db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                // java.util.Date maps to a nullable Realm date column, so rows already stored read
                // null for consignedTm.
                aPostponeSchema.addField("consignedTm", Date.class);
            }
        }

    }

    @Override
    protected long getVersion() {
        return 4;
    }
}
