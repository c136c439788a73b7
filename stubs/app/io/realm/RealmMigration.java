// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm;

/** Runs when the stored file's schema version is lower than the configured one. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
