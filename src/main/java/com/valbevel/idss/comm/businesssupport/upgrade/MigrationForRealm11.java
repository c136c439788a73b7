/*
 * Version 11 schema step that adds the String columns bizType and customerAcctCode to
 * IdCardTelCacheDto, the table created by the version 8 step, when they are missing.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationForRealm11 extends RealmUpgrade {
    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // oldVersion 10 proceeds because 11 > 10; version 11 or later returns with the schema
        // unchanged.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;
        if (schema.contains(IdCardTelCacheDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(IdCardTelCacheDto.class.getSimpleName());
            // Each hasField test makes the step harmless to repeat; rows already present read null
            // for the new nullable columns.
            if (!aPostponeSchema.hasField("bizType")) {
                IDssLogUtils.d("IdCardTelCacheDto moudle add deliveryContName db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("bizType", String.class);

            }
            if (!aPostponeSchema.hasField("customerAcctCode")) {
                IDssLogUtils.d("IdCardTelCacheDto moudle add deliveryPhone db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("customerAcctCode", String.class);
            }
        }


    }

    @Override
    protected long getVersion() {
        return 11;
    }
}
