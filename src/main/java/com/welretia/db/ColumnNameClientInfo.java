/*
 * Column keys for client information, stored as short codes from "C0" upward and grouped by tens:
 * C0–C6, C11–C15, C21–C23, C31–C34 and C41–C43. As static final String constants they are inlined
 * into the classes that use them, so changing a code requires recompiling those classes.
 */
package com.welretia.db;

public class ColumnNameClientInfo {

    public static final String DataBaseVersion = "C0";
    public static final String DataBaseUpdateTime = "C1";
    public static final String LastClearDataBaseTime = "C2";
    public static final String LastClearTempFileTime = "C3";

    public static final String AppVersion = "C4";
    public static final String FixToken = "C5";
    public static final String TempToken = "C6";

    /**
     * Declaration order does not matter; only the string value is used, and each code must differ
     * from every other code in this class.
     */
    public static final String LocationLatitude = "C21";
    public static final String LocationLongitude = "C22";
    public static final String LocationGetTime = "C23";

    public static final String BindTelNumber = "C11";
    public static final String UserName = "C12";
    public static final String UserPicture = "C13";
    public static final String UserIsLogin = "C14";
    public static final String UserNeedCertify = "C15";

    public static final String SaveLocalSearchType = "C31";
    public static final String SaveLocalType = "C32";
    public static final String SaveLocalJson = "C33";
    public static final String SaveLocalTime = "C34";

    public static final String ErrorMessageType = "C41";
    public static final String ErrorMessageContent = "C42";
    public static final String ErrorMessageTime = "C43";


}
