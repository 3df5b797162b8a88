/*
 * Converts search results from server JSON into DataRow lists, and GetSearchListFunction runs
 * HttpServiceGetSearchList.Call on a new thread, reporting through Finished under p_SearchSubID
 * with the HttpReturnData and true, or the exception message and false.
 */
package com.welretia.activity.service;

import android.app.Activity;
import android.os.Looper;

import com.welretia.activity.common.ServiceListener;
import com.welretia.data.DataRow;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceGetSearchList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  GetSearchListService {

	/**
	 * Reads data.returndata as an array; each element object becomes a DataRow of its keys mapped
	 * to getString values, in array order. A missing key or JSON error returns the rows built so
	 * far, so the result is never null.
	 */
	public static ArrayList<DataRow> ConvertSearchResultJsonToDataRows(JSONObject p_sData)
	{
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		try {
			JSONArray jsonReturnData = p_sData.getJSONObject("data")
					.getJSONArray("returndata");
			if (jsonReturnData != null) {

				for (int i = 0; i < jsonReturnData.length(); i++) {

					JSONObject jsonReturnData2 = (JSONObject) jsonReturnData
							.get(i);
					DataRow row = new DataRow();
					Iterator<?> it = jsonReturnData2.keys();
					while (it.hasNext()) {
						String sKey = it.next().toString();
						String sValue = jsonReturnData2.getString(sKey);

						row.SetData(sKey, sValue);
					}
					rows.add(row);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rows;
	}
	
	
	/**
	 * Has an empty body and does nothing when called.
	 */
	public static void getJsonArrayData()
	{
		
	}
	
	public void GetSearchListFunction(final ServiceListener p_Atcivity
			, final String p_sSoftVersion
			, final String p_sServiceUrl
			, final boolean p_IsOffLine
			, final String p_sModule
			, final String p_sConstDataBaseFile
			, final int p_SearchSubID
			, final Map<String, String> p_SearchCondition
			, final Map<String, String> p_OtherCondition){
		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// The search call also passes p_sConstDataBaseFile and the separate
					// other-condition map along with the search conditions.
					HttpReturnData returnData = HttpServiceGetSearchList.Call((Activity) p_Atcivity,p_sSoftVersion, p_sServiceUrl,p_IsOffLine,p_sModule,p_sConstDataBaseFile,p_SearchSubID,p_SearchCondition,p_OtherCondition);
					p_Atcivity.Finished(p_SearchSubID, returnData, true);
				} catch (Exception eee) {
					p_Atcivity.Finished(p_SearchSubID, eee.getMessage(), false);
				}
			}
		};
		thread.start();
	}
}
