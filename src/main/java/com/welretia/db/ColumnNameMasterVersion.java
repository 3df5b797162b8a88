/*
 * Column names for name/version pairs; the fields are non-final and can be reassigned.
 */
package com.welretia.db;

public class ColumnNameMasterVersion {
    public static String MasterName = "MasterName";
    public static String MasterVersion = "MasterVersion";
}
