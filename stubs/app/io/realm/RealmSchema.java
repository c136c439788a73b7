// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/** The stored tables, by model class simple name. */
public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public boolean contains(String className) {
        synchronized (store) {
            return store.schema.containsKey(className);
        }
    }

    public RealmObjectSchema create(String className) {
        synchronized (store) {
            if (store.schema.containsKey(className)) {
                throw new IllegalArgumentException("Class already exists: " + className);
            }
            store.schema.put(className, new LinkedHashSet<String>());
            store.rawRows.put(className, new ArrayList<java.util.HashMap<String, Object>>());
            return new RealmObjectSchema(store, className);
        }
    }

    public RealmObjectSchema get(String className) {
        synchronized (store) {
            return store.schema.containsKey(className) ? new RealmObjectSchema(store, className) : null;
        }
    }
}
