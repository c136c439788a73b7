/*
 * Version 7 schema step that reshapes PhotoDto. It recreates scanDate as a String column, adds a
 * String filePath column and drops the filename column. Each change is guarded, so a missing table
 * or a change already applied is skipped.
 */
package com.valbevel.idss.comm.businesssupport.upgrade;

import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmUpgrade;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationForRealm7 extends RealmUpgrade {

    @Override
    protected void onUpgrade(DynamicRealm realm, long oldVersion) {
        // oldVersion 6 proceeds because 7 > 6; version 7 or above returns before any field is
        // removed.
        if (realm == null || getVersion() <= oldVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        if (schema == null)
            return;
        if (schema.contains(PhotoDto.class.getSimpleName())) {
            RealmObjectSchema aPostponeSchema = schema.get(PhotoDto.class.getSimpleName());
            // Runs whenever scanDate exists, whatever its current type. Removing the field
            // discards its stored values, so every existing row reads null for scanDate
            // afterwards; no value is converted.
            if (aPostponeSchema.hasField("scanDate")) {
                IDssLogUtils.d("PhotoDto moudle change type :scanDate db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                // recreate scanDate as a String field
                aPostponeSchema.removeField("scanDate");
                aPostponeSchema.addField("scanDate", String.class);
            }
            if (!aPostponeSchema.hasField("filePath")) {
                IDssLogUtils.d("PhotoDto moudle add filePath db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                aPostponeSchema.addField("filePath", String.class);
            }

            if (aPostponeSchema.hasField("filename")) {
                IDssLogUtils.d("PhotoDto moudle  delete fileName db upgrade ,curVersion : %d ; newVersion : %d", oldVersion, getVersion());
                // removeField deletes the column together with its data from every PhotoDto row.
                aPostponeSchema.removeField("filename");

            }
        }

    }

    @Override
    protected long getVersion() {
        return 7;
    }
}
