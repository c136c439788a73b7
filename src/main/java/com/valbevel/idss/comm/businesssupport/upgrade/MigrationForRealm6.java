/*
 * Version 6 schema step with two independent parts. EmuDto gains a String cardNumber column if the
 * table exists and lacks it. Separately, a MonthlyNumCacheDto table is created if it is absent.
 * The creation runs even when EmuDto is missing.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationForRealm6 extends RealmUpgrade {
    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // oldVersion 5 proceeds because 6 > 5; version 6 or later returns untouched.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;
        if (schema.contains(EmuDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(EmuDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("cardNumber")) {
                IDssLogUtils.d("EmuDto moudle cardNumber db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("cardNumber", String.class);

            }
        }
        if (!schema.contains(MonthlyNumCacheDto.class.getSimpleName())) {
            // id is the String primary key; deadTime (long) and useCount (int) are required
            // columns. The version 13 step later adds timeStamp to this table.
            schema.create(MonthlyNumCacheDto.class.getSimpleName())
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("clientName", String.class)
                    .addField("monthlyNo", String.class)
                    .addField("deadTime", long.class)
                    .addField("useCount", int.class);
        }
    }

    @Override
    protected long getVersion() {
        return 6;
    }
}
