/*
 * Version 10 schema step that adds three String columns to an existing EmuDto table: delivery
 * contact name, phone and address. Each column is added only if it is missing, and nothing happens
 * when EmuDto itself is absent, so a repeated run raises no duplicate-field error.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationForRealm10 extends RealmUpgrade {
    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // Skips databases already at version 10 or later; for example, oldVersion 9 proceeds
        // because 10 > 9.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;
        if (schema.contains(EmuDto.class.getSimpleName())) {
            // schema.get is reached only after contains has confirmed that the class exists.
            RealmObjectSchema aPostponeSchema = schema.get(EmuDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("deliveryContName")) {
                IDssLogUtils.d("EmuDto moudle add deliveryContName db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                // String columns added this way are nullable, so rows already stored read null
                // here until they are rewritten.
                aPostponeSchema.addField("deliveryContName", String.class);

            }
            if (!aPostponeSchema.hasField("deliveryPhone")) {
                IDssLogUtils.d("EmuDto moudle add deliveryPhone db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("deliveryPhone", String.class);
            }
            if (!aPostponeSchema.hasField("deliveryAddress")) {
                IDssLogUtils.d("EmuDto moudle add deliveryAddress db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("deliveryAddress", String.class);
            }
        }


    }

    @Override
    protected long getVersion() {
        return 10;
    }
}
