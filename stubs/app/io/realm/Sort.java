// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
