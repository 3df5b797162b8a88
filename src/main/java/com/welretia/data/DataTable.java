/*
 * Holds query results as a list of DataRow in cursor order.
 */
package com.welretia.data;

import java.util.ArrayList;

public class DataTable {

    public ArrayList<DataRow> Rows = new ArrayList<DataRow>();

}
