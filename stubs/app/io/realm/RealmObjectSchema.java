// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Set;

/** One stored table's fields; adding or removing a field changes every stored row. */
public class RealmObjectSchema {
    private final RealmStore store;
    private final String className;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        synchronized (store) {
            Set<String> fields = store.schema.get(className);
            if (fields.contains(fieldName)) {
                throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
            }
            fields.add(fieldName);
            // a primitive field starts at its zero value, an object field at null
            Object initial = fieldType.isPrimitive() ? Array.get(Array.newInstance(fieldType, 1), 0) : null;
            for (HashMap<String, Object> row : store.rawRows.get(className)) {
                row.put(fieldName, initial);
            }
            return this;
        }
    }

    public boolean hasField(String fieldName) {
        synchronized (store) {
            return store.schema.get(className).contains(fieldName);
        }
    }

    public RealmObjectSchema removeField(String fieldName) {
        synchronized (store) {
            if (!store.schema.get(className).remove(fieldName)) {
                throw new IllegalStateException(fieldName + " does not exist.");
            }
            for (HashMap<String, Object> row : store.rawRows.get(className)) {
                row.remove(fieldName);
            }
            return this;
        }
    }
}
