/*
 * Two static converters copy server JSON into DataTable and DataRow objects, reading each value
 * with getString. GetDetailItemFunction runs HttpServiceGetDetailItem.Call on a new thread and
 * reports through Finished under p_SubID, with the HttpReturnData and true, or the exception
 * message and false.
 */
package com.welretia.activity.service;

import android.app.Activity;
import android.os.Looper;

import com.welretia.activity.common.ServiceListener;
import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceGetDetailItem;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDetailItemService {

	/**
	 * Parses p_Data as a JSON array of objects; each object becomes one DataRow added to Rows in
	 * array order. An empty string gives an empty table, and malformed JSON keeps only the rows
	 * built before the error.
	 */
	public static DataTable ConvertResultJsonToDataTable(String p_Data)
	{
		DataTable list = new DataTable();
		int length = p_Data.length();
		try {
			if (length > 0) {
				JSONArray jsonArray = new JSONArray(p_Data);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonReturnData = (JSONObject) jsonArray.get(i);
					DataRow row = new DataRow();
					if (jsonReturnData != null) {
						Iterator<?> it = jsonReturnData.keys();
						while (it.hasNext()) {
							String sKey = it.next().toString();
							String sValue = jsonReturnData.getString(sKey);
							row.SetData(sKey, sValue);
						}
						list.Rows.add(row);
					}
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();	
		}
		return list;
	}
	
	
	
	/**
	 * Reads data.returndata as a single object and copies every key into one DataRow; if either
	 * level is missing, the exception is printed and an empty row is returned.
	 */
	public static DataRow ConvertResultJsonToDataRow(JSONObject p_sData)
	{
		DataRow row = new DataRow();
		try {
			JSONObject jsonReturnData = p_sData.getJSONObject("data")
					.getJSONObject("returndata");
			if (jsonReturnData != null) {
				Iterator<?> it = jsonReturnData.keys();
				while (it.hasNext()) {
					String sKey = it.next().toString();
					String sValue = jsonReturnData.getString(sKey);
					row.SetData(sKey, sValue);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();	
		}
		return row;
	}
	
	
	public void GetDetailItemFunction(final ServiceListener p_Atcivity
			, final String p_sSoftVersion
			, final String p_sServiceUrl
			, final boolean p_IsOffLine
			, final String p_sModule
			, final int p_SubID
			, final Map<String, String> p_AddCondition){
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Each call starts its own thread and prepares a Looper on it before the request
				// runs.
				Looper.prepare();
				try {
					HttpReturnData returnData = HttpServiceGetDetailItem.Call((Activity) p_Atcivity,p_sSoftVersion, p_sServiceUrl,p_IsOffLine,p_sModule,p_SubID,p_AddCondition);
					p_Atcivity.Finished(p_SubID, returnData, true);
				} catch (Exception eee) {
					p_Atcivity.Finished(p_SubID, eee.getMessage(), false);
				}
			}
		};
		thread.start();
	}
	
}
