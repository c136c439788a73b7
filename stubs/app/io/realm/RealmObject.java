// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm;

/**
 * Base of the model classes. It holds no fields: which objects are stored is tracked by the store,
 * so Gson and Java serialization see only the model's own fields.
 */
public abstract class RealmObject implements RealmModel {

    public RealmObject() {
    }

    /** Removes this stored object; needs an open write transaction. */
    public final void deleteFromRealm() {
        RealmStore store = RealmStore.of(this);
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.delete(this);
    }
}
