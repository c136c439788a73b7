// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm;

/** The untyped view of a stored file that a RealmMigration receives. */
public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}
