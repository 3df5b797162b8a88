/*
 * Opens an app-private SQLite file by name, runs writes inside a single transaction and copies
 * query results into a DataTable of string-valued DataRows. The methods that take a Context open
 * and close the database on each call. Those that take a SQLiteDatabase use a handle the caller
 * opened and must close. Every read passes through Read(db, sql).
 */
package com.welretia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welretia.data.DataRow;
import com.welretia.data.DataTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataBase {


    /**
     * Builds the full result table, then returns its first row, or null when there are no rows; db
     * stays open.
     */
    public static DataRow ReadFirstRow(SQLiteDatabase db, String sql) {
        DataTable dt = Read(db, sql);
        return dt.Rows.size() > 0 ? dt.Rows.get(0) : null;
    }

    /**
     * Uses the default time zone; the pattern yields 19 characters. A new formatter is made on
     * each call, so no SimpleDateFormat instance is shared between threads.
     */
    public static String GetTimeStamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return df.format(date);
    }

    /**
     * Same as GetTimeStamp plus a space and three-digit milliseconds, 23 characters in all.
     */
    public static String GetTimeStampMilli() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        Date date = new Date();
        return df.format(date);
    }

    /**
     * Creates the file if it is absent; the caller owns the returned handle and must close it.
     */
    public static SQLiteDatabase CreateDB(Context p_Context, String p_sConstDataBaseFile) {
        SQLiteDatabase db = p_Context.openOrCreateDatabase(p_sConstDataBaseFile, Context.MODE_PRIVATE, null);
        return db;
    }

    public static void Write(Context p_Context, String p_sConstDataBaseFile, ArrayList<String> p_sSQLs) {
        SQLiteDatabase db = null;
        try {
            db = CreateDB(p_Context, p_sConstDataBaseFile);
            // If any statement throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls back every earlier statement in the list.
            db.beginTransaction();
            int nSize = p_sSQLs.size();
            for (int i = 0; i < nSize; i++) {
                db.execSQL(p_sSQLs.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }


    }

    /**
     * Same as the list form, for a single statement; p_Args are bound to its "?" in order.
     */
    public static void Write(Context p_Context, String p_sConstDataBaseFile, String p_sSQL, Object... p_Args) {
        SQLiteDatabase db = null;
        try {
            db = CreateDB(p_Context, p_sConstDataBaseFile);
            db.beginTransaction();
            db.execSQL(p_sSQL, p_Args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }


    public static DataRow ReadFirstRow(Context p_Context, String p_sConstDataBaseFile, String sql) {
        DataTable datatable = Read(p_Context, p_sConstDataBaseFile, sql);
        return datatable.Rows.size() == 0 ? null : datatable.Rows.get(0);
    }

    public static DataTable Read(Context p_Context, String p_sConstDataBaseFile, String sql) {
        DataTable datatable = null;
        SQLiteDatabase db = CreateDB(p_Context, p_sConstDataBaseFile);
        try {
            datatable = Read(db, sql);
        } finally {
            db.close();
        }
        return datatable;
    }

    /**
     * Runs sql with no bound arguments, so it must be complete SQL text; each column is read as
     * text, and SQL NULL is stored as "".
     */
    public static DataTable Read(SQLiteDatabase db, String sql) {
        DataTable dataTable = new DataTable();
        Cursor cursor = db.rawQuery(sql, null);
        String[] columns = null;
        while (cursor.moveToNext()) {
            // Column names are read once, on the first row; an empty result never enters the loop
            // and returns an empty table.
            if (columns == null) {
                int nSize = cursor.getColumnCount();
                columns = new String[nSize];
                for (int i = 0; i < nSize; i++) {
                    String sName = cursor.getColumnName(i);
                    columns[i] = sName;
                }
            }

            DataRow row = new DataRow();
            int nSize = columns.length;
            for (int i = 0; i < nSize; i++) {
                String sData = cursor.getString(i);
                if (sData == null) sData = "";
                // Keys are result column names, so two columns with the same name leave only the
                // later value in the row.
                row.SetData(columns[i], sData);
            }
            dataTable.Rows.add(row);
        }
        cursor.close();
        return dataTable;
    }


}
