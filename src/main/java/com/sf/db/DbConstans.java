/*
 * Holds the database file name, the schema version and the SQL fragments that the table classes
 * join into their create and drop statements.
 */
package com.sf.db;

public final class DbConstans {

    public static final String DB_NAME = "sf_sdk.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened.
     */
    public static final int VERSION = 9;
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS ";
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS ";
    public static final String DELETE_TABLE_SQL = "DELETE TABLE IF EXISTS ";
    public static final String COMMA = ", ";
    public static final String INTEGER_PRIMARY_SQL = " INTEGER PRIMARY KEY AUTOINCREMENT";

    private DbConstans() {
    }

    public static final String RIGHT_BRACKET = ")";
    public static final String LEFT_BRACKET = "(";
}
