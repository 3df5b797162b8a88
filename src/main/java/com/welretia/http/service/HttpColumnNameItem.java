/*
 * Parsing rules for one header cell read by CreateDataTableFromRS.
 */
package com.welretia.http.service;

public class HttpColumnNameItem {
	public String ColumnName="";
	public boolean Replace=false;
	public String SameColumnName="";
}
