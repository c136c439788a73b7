// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** The stored (managed) objects a query found, in query order. */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore store;
    private final List<E> items;

    RealmResults(RealmStore store, List<E> items) {
        this.store = store;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Throws IndexOutOfBoundsException when there are no results. */
    public E first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(0);
    }

    /** Throws IndexOutOfBoundsException when there are no results. */
    public E last() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(items.size() - 1);
    }

    /** False when there was nothing to delete. */
    public boolean deleteAllFromRealm() {
        store.checkWrite();
        if (items.isEmpty()) {
            return false;
        }
        while (!items.isEmpty()) {
            deleteFromRealm(items.size() - 1);
        }
        return true;
    }

    public boolean deleteFirstFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        deleteFromRealm(0);
        return true;
    }

    public boolean deleteLastFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        deleteFromRealm(items.size() - 1);
        return true;
    }

    public void deleteFromRealm(int location) {
        store.delete(items.get(location));
        items.remove(location);
    }
}
