/*
 * Version 12 schema step that changes two tables independently: IdCardTelCacheDto gains a String
 * cardType and EmuDto gains a String pickupPhone. Each table and each column is checked first, so
 * a database that lacks one table still receives the change to the other.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationForRealm12 extends RealmUpgrade {
    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // oldVersion 11 proceeds because 12 > 11; any database at 12 or above is left alone.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;
        if (schema.contains(IdCardTelCacheDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(IdCardTelCacheDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("cardType")) {
                IDssLogUtils.d("IdCardTelCacheDto moudle add cardType db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("cardType", String.class);

            }
        }

        // Sits outside the IdCardTelCacheDto block, so EmuDto is migrated even when that cache
        // table does not exist.
        if (schema.contains(EmuDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(EmuDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("pickupPhone")) {
                IDssLogUtils.d("EmuDto moudle add pickupPhone, db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("pickupPhone", String.class);

            }
        }


    }

    @Override
    protected long getVersion() {
        return 12;
    }
}
