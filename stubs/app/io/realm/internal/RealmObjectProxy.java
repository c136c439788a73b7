// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm.internal;

/** Implemented by Realm's generated proxy classes; this stand-in makes none. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
