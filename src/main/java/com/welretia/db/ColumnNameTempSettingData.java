/*
 * Column names for the temporary settings table: ID, GUID, ModifyTimeInt, Type and nineteen value
 * columns V1 to V19. Every field here is a non-final static.
 */
package com.welretia.db;

public class ColumnNameTempSettingData {
    public static String ID = "ID";
    public static String GUID = "GUID";
    public static String ModifyTimeInt = "ModifyTimeInt";

    public static String Value1 = "V1";
    public static String Value2 = "V2";
    public static String Value3 = "V3";
    public static String Value4 = "V4";
    public static String Value5 = "V5";
    public static String Value6 = "V6";
    public static String Value7 = "V7";
    public static String Value8 = "V8";
    public static String Value9 = "V9";
    public static String Value10 = "V10";
    public static String Value11 = "V11";
    public static String Value12 = "V12";
    public static String Value13 = "V13";
    public static String Value14 = "V14";
    public static String Value15 = "V15";
    public static String Value16 = "V16";
    public static String Value17 = "V17";
    public static String Value18 = "V18";
    public static String Value19 = "V19";
    public static String Type = "Type";
    /**
     * Equals the number of Value constants, V1 through V19, but is a plain literal rather than
     * derived from them, so adding a value column also requires changing this number.
     */
    public static int ValueCount = 19;
}
