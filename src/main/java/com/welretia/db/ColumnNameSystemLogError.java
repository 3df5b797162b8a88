/*
 * Column names for error-log rows, spelled out in full: log identity, type and time, the IsUpdated
 * flag, a parameter, user, page, bill keys and five numbered property columns. Each constant is
 * final and equals the SQL column name it stands for.
 */
package com.welretia.db;

public class ColumnNameSystemLogError {
    public static final String LogID = "LogID";
    public static final String LogType = "LogType";
    public static final String LogTime = "LogTime";
    public static final String IsUpdated = "IsUpdated";
    public static final String LogParam = "LogParam";
    public static final String UserID = "UserID";
    public static final String UserName = "UserName";
    public static final String PageID = "PageID";
    public static final String BillKeys = "BillKeys";
    public static final String Property1 = "Property1";
    public static final String Property2 = "Property2";
    public static final String Property3 = "Property3";
    public static final String Property4 = "Property4";
    public static final String Property5 = "Property5";
}
