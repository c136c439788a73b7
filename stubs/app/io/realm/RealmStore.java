// Stand-in for Realm's Java API (io.realm): the shared object store behind every Realm instance
// of one file. Realm's native engine does not load on a JVM.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One file's data. Rows are kept as field maps (what the file holds and migrations change) until a
 * model class first uses its table; from then on the table holds the model objects themselves
 * (the "managed" ones, keyed by their @PrimaryKey), which are written back to the file on every
 * commit (Java serialization of the field maps). One write transaction at a time, across threads.
 */
final class RealmStore {
    private static final Map<String, RealmStore> OPEN = new HashMap<>();
    /** Managed object → its store (kept outside the objects, which Gson and serialization see). */
    private static final Map<Object, RealmStore> MANAGED = new IdentityHashMap<>();
    private static final Map<Class<?>, Model> MODELS = new HashMap<>();

    final String path;
    private final File file;
    final ReentrantLock writeLock = new ReentrantLock();
    private int openCount;
    long version;
    final Map<String, LinkedHashSet<String>> schema = new HashMap<>();
    final Map<String, List<HashMap<String, Object>>> rawRows = new HashMap<>();
    private final Map<String, LinkedHashMap<Object, Object>> tables = new HashMap<>();
    private Map<String, LinkedHashMap<Object, Object>> savedTables;
    private Map<Object, Map<String, Object>> savedValues;

    private RealmStore(File file) {
        this.file = file;
        this.path = file.getAbsolutePath();
    }

    static RealmStore acquire(RealmConfiguration config) {
        synchronized (OPEN) {
            String path = config.file.getAbsolutePath();
            RealmStore store = OPEN.get(path);
            if (store == null) {
                store = new RealmStore(config.file);
                store.load(config);
                OPEN.put(path, store);
            }
            store.openCount++;
            return store;
        }
    }

    /** The last instance closed: the next getInstance reads the file again. */
    void release() {
        synchronized (OPEN) {
            if (--openCount > 0) {
                return;
            }
            // When the last instance closes, the objects read through it only leave the managed
            // map and keep their field values, so they stay readable as plain objects; Realm
            // instead throws an IllegalStateException on any access to an object of a closed
            // Realm.
            OPEN.remove(path);
            synchronized (this) {
                for (LinkedHashMap<Object, Object> table : tables.values()) {
                    unmanage(table.values());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void load(RealmConfiguration config) {
        if (!file.exists()) {
            version = config.schemaVersion;
            persist();
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            version = in.readLong();
            schema.putAll((Map<String, LinkedHashSet<String>>) in.readObject());
            rawRows.putAll((Map<String, List<HashMap<String, Object>>>) in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new IllegalStateException("Could not read the Realm file " + path, e);
        }
        if (version > config.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                    + " is less than last set version " + version + ".");
        }
        if (version < config.schemaVersion) {
            // With no migration set, a lower stored version is simply raised and the stored rows
            // are kept as they are, whatever the model classes now hold; Realm throws a
            // RealmMigrationNeededException when the schema changed and no migration is given.
            if (config.migration != null) {
                config.migration.migrate(new DynamicRealm(this), version, config.schemaVersion);
            }
            version = config.schemaVersion;
            persist();
        }
    }

    /** Writes every table to the file (through a temporary file, then a rename). */
    synchronized void persist() {
        HashMap<String, List<HashMap<String, Object>>> rows = new HashMap<>(rawRows);
        for (Map.Entry<String, LinkedHashMap<Object, Object>> table : tables.entrySet()) {
            List<HashMap<String, Object>> list = new ArrayList<>();
            for (Object object : table.getValue().values()) {
                list.add(new HashMap<>(values(object)));
            }
            rows.put(table.getKey(), list);
        }
        File tmp = new File(path + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeLong(version);
            out.writeObject(new HashMap<>(schema));
            out.writeObject(rows);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the Realm file " + path, e);
        }
        if (!tmp.renameTo(file)) {
            throw new IllegalStateException("Could not replace the Realm file " + path);
        }
    }

    static RealmStore of(Object object) {
        synchronized (MANAGED) {
            return MANAGED.get(object);
        }
    }

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    boolean isEmpty() {
        synchronized (this) {
            for (LinkedHashMap<Object, Object> table : tables.values()) {
                if (!table.isEmpty()) {
                    return false;
                }
            }
            for (Map.Entry<String, List<HashMap<String, Object>>> raw : rawRows.entrySet()) {
                if (!tables.containsKey(raw.getKey()) && !raw.getValue().isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }

    // ---- objects ----

    /** The stored objects of a model class, in insertion order. */
    synchronized List<Object> all(Class<?> clazz) {
        // A snapshot copied at the call: later inserts and deletes do not show in it, unlike
        // Realm's live RealmResults, which update as the data changes.
        return new ArrayList<>(table(clazz).values());
    }

    synchronized <E> E insert(E object, boolean update) {
        checkWrite();
        if (of(object) == this) {
            return object;
        }
        Model model = model(object.getClass());
        LinkedHashMap<Object, Object> table = table(object.getClass());
        Object key = model.key(object);
        Object stored = table.get(key);
        if (stored != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + key + " ("
                    + object.getClass().getSimpleName() + ")");
        }
        if (stored == null) {
            // The stored object is a plain instance of the model class, not a generated proxy, so
            // its fields can be set directly with no transaction check, where Realm throws outside
            // a write transaction; such changes still reach the file on the next persist, which
            // reads each stored object's fields.
            stored = model.newInstance();
            model.assign(stored, values(object));
            table.put(model.key(stored), stored);
            synchronized (MANAGED) {
                MANAGED.put(stored, this);
            }
        } else {
            model.assign(stored, values(object));
        }
        @SuppressWarnings("unchecked") E result = (E) stored;
        return result;
    }

    synchronized void delete(Object object) {
        checkWrite();
        Model model = model(object.getClass());
        LinkedHashMap<Object, Object> table = table(object.getClass());
        Object key = model.key(object);
        // An object that is not this table's stored instance, such as an unmanaged copy, is
        // ignored silently; Realm throws an IllegalArgumentException when asked to delete an
        // object it does not manage.
        if (table.get(key) == object) {
            table.remove(key);
            unmanage(java.util.Collections.singleton(object));
        }
    }

    /** A detached copy of a stored object. */
    static <E> E copy(E object) {
        Model model = model(object.getClass());
        @SuppressWarnings("unchecked") E copy = (E) model.newInstance();
        model.assign(copy, values(object));
        return copy;
    }

    static Object value(Object object, String fieldName) {
        Field field = model(object.getClass()).fields.get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                    + object.getClass().getSimpleName() + "'.");
        }
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private LinkedHashMap<Object, Object> table(Class<?> clazz) {
        String name = clazz.getSimpleName();
        LinkedHashMap<Object, Object> table = tables.get(name);
        if (table != null) {
            return table;
        }
        Model model = model(clazz);
        LinkedHashSet<String> fields = schema.get(name);
        if (fields == null) {
            fields = new LinkedHashSet<>();
            schema.put(name, fields);
        }
        fields.addAll(model.fields.keySet());
        table = new LinkedHashMap<>();
        List<HashMap<String, Object>> rows = rawRows.get(name);
        if (rows != null) {
            for (HashMap<String, Object> row : rows) {
                Object object = model.newInstance();
                model.assign(object, row);
                table.put(model.key(object), object);
                synchronized (MANAGED) {
                    MANAGED.put(object, this);
                }
            }
        }
        tables.put(name, table);
        return table;
    }

    private static void unmanage(Iterable<Object> objects) {
        synchronized (MANAGED) {
            for (Object object : objects) {
                MANAGED.remove(object);
            }
        }
    }

    private static Map<String, Object> values(Object object) {
        Model model = model(object.getClass());
        Map<String, Object> values = new HashMap<>();
        for (String name : model.fields.keySet()) {
            Object value = value(object, name);
            values.put(name, value instanceof Date ? new Date(((Date) value).getTime()) : value);
        }
        return values;
    }

    // ---- transactions ----

    /** Called with the write lock held: remembers the tables so that cancel can restore them. */
    synchronized void begin() {
        savedTables = new HashMap<>();
        savedValues = new IdentityHashMap<>();
        for (Map.Entry<String, LinkedHashMap<Object, Object>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            for (Object object : table.getValue().values()) {
                savedValues.put(object, values(object));
            }
        }
    }

    synchronized void rollback() {
        for (String name : new ArrayList<>(tables.keySet())) {
            LinkedHashMap<Object, Object> table = tables.get(name);
            LinkedHashMap<Object, Object> saved = savedTables.get(name);
            // a table first used in this transaction goes back to its stored rows
            unmanage(table.values());
            if (saved == null) {
                tables.remove(name);
                continue;
            }
            table.clear();
            table.putAll(saved);
            for (Object object : saved.values()) {
                model(object.getClass()).assign(object, savedValues.get(object));
                synchronized (MANAGED) {
                    MANAGED.put(object, this);
                }
            }
        }
    }

    // ---- model classes ----

    static synchronized Model model(Class<?> clazz) {
        Model model = MODELS.get(clazz);
        if (model == null) {
            model = new Model(clazz);
            MODELS.put(clazz, model);
        }
        return model;
    }

    /** The stored fields of a model class: all instance fields but transient and @Ignore ones. */
    static final class Model {
        final Class<?> clazz;
        final Map<String, Field> fields = new LinkedHashMap<>();
        Field primaryKey;

        Model(Class<?> clazz) {
            this.clazz = clazz;
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Ignore.class) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = field;
                    }
                }
            }
        }

        /** The primary key value; without a key each object is its own row. */
        Object key(Object object) {
            try {
                return primaryKey == null ? object : primaryKey.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        Object newInstance() {
            try {
                java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("A RealmObject needs a no-arg constructor: " + clazz, e);
            }
        }

        /** Sets the fields that the map names; a value that does not fit the field is left out. */
        void assign(Object object, Map<String, Object> values) {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                Field field = fields.get(value.getKey());
                if (field == null) {
                    continue;
                }
                try {
                    field.set(object, value.getValue());
                } catch (IllegalArgumentException | IllegalAccessException ignored) {
                    // e.g. a null for a primitive field, or a field whose type changed
                }
            }
        }
    }
}
