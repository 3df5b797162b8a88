/*
 * Column names for search records: row ID, page, displayed text and key.
 */
package com.welretia.db;

public class ColumnNameSearchRecord {
    public static final String ID = "ID";
    public static final String PageID = "PageID";
    public static final String DataShow = "DataShow";
    public static final String DataKey = "DataKey";
}
