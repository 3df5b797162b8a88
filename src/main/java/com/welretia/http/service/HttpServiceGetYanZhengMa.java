/*
 * Posts a GetYanZhengMa request for a phone number. The payload carries the machine ID, temporary
 * token, the number under M10, the software version and the function type. Call returns the reply
 * unchanged. A successful reply is passed to ReturnTreatData, whose body is empty.
 */
package com.welretia.http.service;

import android.content.Context;

import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceGetYanZhengMa
{	

	public static HttpReturnData Call(Context p_Context,String p_sSoftVersion,String p_sServiceUrl,
		boolean p_IsOffLine,String p_sModule,String p_TelNumber)
	{
		String sData = "";
		JSONObject jso = new JSONObject();
		try
		{
			jso.put("M1", DataPool.ParameterClient.MachineID);
			jso.put("M7",DataPool.ParameterClient.TempToken);			
			jso.put("M10", p_TelNumber);			
			jso.put("M9", p_sSoftVersion);
			jso.put("F1", String.valueOf(HttpFunctionType.GetYanZhengMa));
			sData = jso.toString();
		}
		catch (JSONException e)
		{
			// A JSON failure leaves sData empty, and the empty payload is still sent.
			e.printStackTrace();
		}
		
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
	}
}
