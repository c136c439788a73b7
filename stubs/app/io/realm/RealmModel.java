// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm;

/** Marker for the classes the store keeps. */
public interface RealmModel {
}
