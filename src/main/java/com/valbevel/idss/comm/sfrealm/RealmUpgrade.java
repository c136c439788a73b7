/*
 * Base for one schema migration step, keyed by the version it upgrades to.
 */
package com.valbevel.idss.comm.sfrealm;

import io.realm.DynamicRealm;

public abstract class RealmUpgrade {

    protected abstract void onUpgrade(DynamicRealm realm, long oldVersion);

    protected abstract long getVersion();

}
