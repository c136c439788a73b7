/*
 * Version 8 schema step that adds a String cardName column to DeliverMsgDto and to EmuDto where
 * each table exists. It also creates the IdCardTelCacheDto table, keyed by phone number, when that
 * table is absent. The three blocks are independent, so a missing table skips only its own block.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.DeliverMsgDto;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationForRealm8 extends RealmUpgrade {

    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // oldVersion 7 proceeds because 8 > 7; version 8 or later is left unchanged.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;
        if (schema.contains(DeliverMsgDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(DeliverMsgDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("cardName")) {
                IDssLogUtils.d("DeliverMsgDto moudle add CARD_NAME db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                // DeliverMsgDto was created by the version 2 step; its existing rows read null for
                // cardName.
                aPostponeSchema.addField("cardName", String.class);
            }
        }

        if (schema.contains(EmuDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(EmuDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("cardName")) {
                IDssLogUtils.d("PhotoDto moudle add filePath db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("cardName", String.class);
            }
        }


        // The version 11 and 12 steps add columns to this table and skip their changes when it is
        // absent.
        if (!schema.contains(IdCardTelCacheDto.class.getSimpleName())) {
            IDssLogUtils.d("authIdentity moudle db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
            // tel is the String primary key, so at most one cache row exists per phone number;
            // acquisitionMode (int) and timeStamp (long) are required columns.
            schema.create(IdCardTelCacheDto.class.getSimpleName())
                    .addField("tel", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String.class)
                    .addField("idCardNum", String.class)
                    .addField("acquisitionMode", int.class)
                    .addField("timeStamp", long.class);
        }

    }

    @Override
    protected long getVersion() {
        return 8;
    }
}
