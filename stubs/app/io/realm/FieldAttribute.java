// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm;

/** Accepted by RealmObjectSchema.addField; keys come from the model's @PrimaryKey. */
public enum FieldAttribute {
    PRIMARY_KEY
}
