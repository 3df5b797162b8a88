/*
 * Static column-name strings: one for the master name and six value columns named V1 through V6.
 */
package com.welretia.db;

public class ColumnNameMasterData {
    public static String MasterName = "MasterName";

    public static String Value1 = "V1";
    public static String Value2 = "V2";
    public static String Value3 = "V3";
    public static String Value4 = "V4";
    public static String Value5 = "V5";
    public static String Value6 = "V6";
}
