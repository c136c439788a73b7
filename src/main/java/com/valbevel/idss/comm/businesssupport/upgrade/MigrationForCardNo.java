/*
 * Realm schema step for version 2 that creates the DeliverMsgDto table, only when that table is
 * absent. The table gets a String primary key id, card and deliverer String columns and an int use
 * counter.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.DeliverMsgDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmSchema;

public class MigrationForCardNo extends RealmUpgrade {

    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // Runs only for databases older than version 2: oldVersion 1 proceeds because 2 > 1, while
        // oldVersion 2 or later returns without touching the schema.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;
        if (!schema.contains(DeliverMsgDto.class.getSimpleName())) {
            IDssLogUtils.d("authIdentity moudle db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
            // Realm requires primary key values to be unique; the class is brand new and has no
            // rows yet, so declaring id as the key cannot conflict with stored data.
            schema.create(DeliverMsgDto.class.getSimpleName())
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("cardNo", String.class)
                    .addField("cardType", String.class)
                    .addField("deliverName", String.class)
                    .addField("deliverPhone", String.class)
                    .addField("useCount", int.class);
        }
    }

    @Override
    protected long getVersion() {
        return 2;
    }
}
