/*
 * Version 3 schema step that creates the MonthlyPayClientDto and AuthedDeliverDto tables when they
 * are absent and adds a boolean askPickup column to an existing EmuDto. The three blocks run
 * independently in that order. Creation is guarded by contains and the column by hasField, so
 * rerunning on a database that already has them changes nothing.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.AuthedDeliverDto;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyPayClientDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationForRealm3 extends RealmUpgrade {

    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // oldVersion 2 proceeds because 3 > 2; version 3 or later returns immediately.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;
        if (!schema.contains(MonthlyPayClientDto.class.getSimpleName())) {
            IDssLogUtils.d("MonthlyPayClientDto moudle db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
            // The column name MonthlyNo begins with an upper-case M, so model code and queries
            // must use exactly that spelling. id is the String primary key, so each inserted
            // client needs a distinct id.
            schema.create(MonthlyPayClientDto.class.getSimpleName())
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("deliverName", String.class)
                    .addField("deliverPhone", String.class)
                    .addField("MonthlyNo", String.class)
                    .addField("useCount", int.class);
        }

        if (!schema.contains(AuthedDeliverDto.class.getSimpleName())) {
            IDssLogUtils.d("AuthedDeliverDto moudle db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
            // Keyed by a String uuid rather than id; the version 13 step later adds a timeStamp
            // column to this table.
            schema.create(AuthedDeliverDto.class.getSimpleName())
                    .addField("uuid", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("deliverName", String.class)
                    .addField("deliverTel", String.class);
        }

        if (schema.contains(EmuDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(EmuDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("askPickup")) {
                IDssLogUtils.d("EmuDto moudle db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                // Required boolean, so EmuDto rows stored before this step start with askPickup
                // set to false.
                aPostponeSchema.addField("askPickup", boolean.class);
            }
        }
    }

    @Override
    protected long getVersion() {
        return 3;
    }
}
