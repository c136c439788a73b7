/*
 * Version 9 schema step that adds a String nfcUuid column to EmuDto when the table exists and the
 * column does not.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationForRealm9 extends RealmUpgrade {

    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // oldVersion 8 proceeds because 9 > 8; version 9 or later returns with the schema
        // untouched.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;

        if (schema.contains(EmuDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(EmuDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("nfcUuid")) {
                IDssLogUtils.d("EmuDto moudle add nfcUuid db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                // Existing EmuDto rows read null for nfcUuid until they are rewritten.
                aPostponeSchema.addField("nfcUuid", String.class);
            }
        }

    }

    @Override
    protected long getVersion() {
        return 9;
    }
}
