// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
// A small object store kept in a file under the app's files dir (see RealmStore).
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One open handle on a Realm file. getInstance opens a new handle each call; all handles of one
 * file share its data, and the last close lets the next open read the file again.
 */
public class Realm {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Opens the file, running the configured migration when its stored schema version is lower;
     * a stored version above the configured one (or an unreadable file) throws.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(RealmStore.acquire(configuration));
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public boolean isEmpty() {
        return store.isEmpty();
    }

    /** A write transaction still open is cancelled. */
    public void close() {
        if (closed) {
            return;
        }
        cancelTransaction();
        closed = true;
        store.release();
    }

    /** Waits while another thread holds the write transaction. */
    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.path);
        }
        store.writeLock.lock();
        inTransaction = true;
        store.begin();
    }

    /** Writes the data to the file; if that fails the changes are undone and it throws. */
    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        boolean written = false;
        try {
            store.persist();
            written = true;
        } finally {
            if (!written) {
                store.rollback();
            }
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    /** Undoes the changes of the open write transaction; without one it does nothing. */
    public void cancelTransaction() {
        if (!inTransaction) {
            return;
        }
        try {
            store.rollback();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    /** Stores a copy and returns it (the managed object); a taken primary key throws. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        checkObject(object);
        return store.insert(object, false);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealm(object));
        }
        return result;
    }

    /** Like copyToRealm, but a row with the same primary key takes the object's values. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkObject(object);
        return store.insert(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    /** A detached copy: changes to it are not stored. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        checkObject(object);
        return RealmStore.copy(object);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyFromRealm(object));
        }
        return result;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private static void checkObject(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into or from Realm.");
        }
    }
}
