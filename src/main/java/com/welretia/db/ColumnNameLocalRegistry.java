/*
 * Short column codes C0–C2 for the ID, page and parameter columns.
 */
package com.welretia.db;

public final class ColumnNameLocalRegistry {

    public static final String ID = "C0";
    public static final String PageID = "C1";
    public static final String Parameter = "C2";

}
