/*
 * Version 13 schema step. It extends EmuDto with six columns: a boolean and an int cache marker,
 * and four Strings. It then adds a long timeStamp to AuthedDeliverDto, DeliverMsgDto and
 * MonthlyNumCacheDto. Each table block is independent, and each column is added only when hasField
 * reports it missing. So one absent table does not stop the others, and a repeated run adds
 * nothing twice.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.AuthedDeliverDto;
import com.valbevel.idss.comm.businesssupport.realm.DeliverMsgDto;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationForRealm13 extends RealmUpgrade {

    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // oldVersion 12 proceeds because 13 > 12; at 13 or above the method returns before reading
        // the schema.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;
        if (schema.contains(EmuDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(EmuDto.class.getSimpleName());

            if (!aPostponeSchema.hasField("iddsCache")) {
                IDssLogUtils.d("EmuDto moudle add iddsCache db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                // boolean is a required primitive column in Realm, so EmuDto rows already stored
                // receive false rather than null.
                aPostponeSchema.addField("iddsCache", boolean.class);
            }

            if (!aPostponeSchema.hasField("iddsCacheTime")) {
                IDssLogUtils.d("EmuDto moudle add iddsCacheTime db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                // Required int column, so existing rows start at 0.
                aPostponeSchema.addField("iddsCacheTime", int.class);
            }

            if (!aPostponeSchema.hasField("appKey")) {
                IDssLogUtils.d("EmuDto moudle add appKey db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                // The String columns from here on are nullable, so existing rows read null for
                // them.
                aPostponeSchema.addField("appKey", String.class);
            }

            if (!aPostponeSchema.hasField("verifyTypeNew")) {
                IDssLogUtils.d("EmuDto moudle add verifyTypeNew db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("verifyTypeNew", String.class);
            }

            if (!aPostponeSchema.hasField("bizTypeNew")) {
                IDssLogUtils.d("EmuDto moudle add bizTypeNew db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("bizTypeNew", String.class);
            }

            if (!aPostponeSchema.hasField("verifyValue")) {
                IDssLogUtils.d("EmuDto moudle add verifyValue db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("verifyValue", String.class);
            }

        }
        //常用快递员添加 timeStamp 字段
        if (schema.contains(AuthedDeliverDto.class.getSimpleName())) {
            // These timeStamp additions are written without a log line, unlike the EmuDto columns
            // above.
            RealmObjectSchema aPostponeSchema = schema.get(AuthedDeliverDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("timeStamp")) {
                // long is required, so every deliverer stored before this step gets a timeStamp of
                // 0.
                aPostponeSchema.addField("timeStamp", long.class);
            }
        }

        if (schema.contains(DeliverMsgDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(DeliverMsgDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("timeStamp")) {
                // DeliverMsgDto was created by the version 2 step without this column; its
                // existing rows also receive 0.
                aPostponeSchema.addField("timeStamp", long.class);
            }
        }

        if (schema.contains(MonthlyNumCacheDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(MonthlyNumCacheDto.class.getSimpleName());
            if (!aPostponeSchema.hasField("timeStamp")) {
                // MonthlyNumCacheDto was created by the version 6 step with deadTime but no
                // timeStamp; its existing rows receive 0.
                aPostponeSchema.addField("timeStamp", long.class);
            }
        }
    }

    @Override
    protected long getVersion() {
        return 13;
    }
}
