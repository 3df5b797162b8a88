/*
 * Requests driver information from the server. The payload holds the machine ID, temporary token,
 * software version and sub ID, and it is sent under the GetDetailItem function type. Call returns
 * the reply unchanged. On success ReturnTreatData reads the data object of the reply and stores
 * nothing.
 */
package com.welretia.http.service;

import android.content.Context;
import android.util.Log;

import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceGetDriverInfo
{

	public static HttpReturnData Call(Context p_Context,String p_sSoftVersion,String p_sServiceUrl,
		boolean p_IsOffLine,String p_sModule,int p_SubId)
	{
		String sData = "";
		JSONObject jso = new JSONObject();
		try
		{
			jso.put("M1", DataPool.ParameterClient.MachineID);
			jso.put("M7",DataPool.ParameterClient.TempToken);
			jso.put("F1", String.valueOf(HttpFunctionType.GetDetailItem));
			jso.put("M9", p_sSoftVersion);
			jso.put("F4", p_SubId);
			
			sData = jso.toString();
		}
		catch (JSONException e)
		{
			// If building the JSON fails, the empty sData is still logged and sent.
			e.printStackTrace();
		}
		
		Log.i("zkd--driverInfo", sData);
		HashMap<String, String> p_sSendFiles = new HashMap<String, String>();
		ArrayList<String> sFilesGet = new ArrayList<String>();
		HttpReturnData returnData = HttpJson.SendData(p_Context, p_sServiceUrl,
			"", sData, p_sSendFiles, sFilesGet, p_IsOffLine, p_sModule);
		
		if(HttpCommon.IsReturnSuccess(returnData))
		{
			ReturnTreatData(p_Context, returnData);
		}
		
		return returnData;
	}
	private static void ReturnTreatData(Context p_Context,
			HttpReturnData p_ReturnData) {
		if (p_ReturnData.Data != null) 
		{
			JSONObject mainArray = p_ReturnData.Data;	
			try {
				// A missing data field throws a JSONException, which is caught and printed.
				JSONObject arrayItemStart = mainArray.getJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
