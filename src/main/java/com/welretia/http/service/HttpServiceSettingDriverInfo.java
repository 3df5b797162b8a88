/*
 * Submits driver settings, a user name and attached files, to the server under the FunctionSubmit
 * type. On success it writes the name into the client info table. Call hands p_imgUrl to SendData
 * as the map of files to send, together with p_sUpLoadFile, while the JSON itself carries the
 * fixed text "img" under M13. ReturnTreatData forwards to the public SettingDriverInfoReturnTreat,
 * which performs the database write.
 */
package com.welretia.http.service;

import android.content.Context;
import android.util.Log;

import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceSettingDriverInfo
{
	/**
	 * These constants are JSON keys of the request.
	 */
	public static final String ColumnNameUserName = "M12";
	public static final String ColumnNameUserImgUrl = "M13";

	public static HttpReturnData Call(Context p_Context,String p_sSoftVersion,String p_sConstDataBaseFile,String p_sUpLoadFile,String p_sServerURL,
		boolean p_IsOffLine,String p_sModule,int p_SubId, String p_userName ,HashMap<String, String> p_imgUrl)
	{
		String sData = "";
		JSONObject jso = new JSONObject();
		try
		{
			jso.put("M1", DataPool.ParameterClient.MachineID);
			jso.put("M7", DataPool.ParameterClient.TempToken);
			jso.put("M9", p_sSoftVersion);
			jso.put(ColumnNameUserName, p_userName);
			jso.put(ColumnNameUserImgUrl,"img");
			jso.put("F4", p_SubId);
			jso.put("F1", String.valueOf(HttpFunctionType.FunctionSubmit));
			sData = jso.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		Log.i("zkd--driverInfoSet", sData);
		// The caller's map object itself is handed to SendData as the files to send.
		HashMap<String, String> p_sSendFiles = p_imgUrl;
		ArrayList<String> sFilesGet = new ArrayList<String>();
		HttpReturnData returnData = HttpJson.SendData(p_Context, p_sServerURL,
			p_sUpLoadFile, sData, p_sSendFiles, sFilesGet, p_IsOffLine, p_sModule);
		
		if(HttpCommon.IsReturnSuccess(returnData))
		{
			// An empty image URL is passed, so the update below sets C13 to an empty string.
			ReturnTreatData(p_Context, p_sConstDataBaseFile, returnData,p_IsOffLine, p_userName, "");
		}
		
		return returnData;
	}

	private static void ReturnTreatData(Context p_Context,
		String p_sConstDataBaseFile, HttpReturnData p_ReturnData,boolean p_CanBackLogin,String p_userName,String p_userImgUrl)
	{
		HttpServiceSettingDriverInfo.SettingDriverInfoReturnTreat(p_Context, p_sConstDataBaseFile, p_ReturnData,p_CanBackLogin,p_userName,p_userImgUrl);
	}	

	
	public static void SettingDriverInfoReturnTreat(Context p_Context, String p_sConstDataBaseFile,
			HttpReturnData p_ReturnData,boolean p_CanBackLogin,String p_userName,String p_userImgUrl)
	{
		if (p_ReturnData.Data != null){
			try {
				// This runs only when the reply carries data. The update has no WHERE clause, so
				// every row of the client info table gets the new name, and a null name is written
				// as the text "null".
				DataBase.CreateDB(p_Context, p_sConstDataBaseFile);
				// 单引号转义，防止用户名破坏SQL语句
				String sSQL = "update " + TableNames.TableNameClientInfo + "  set  C12 = '"
						+String.valueOf(p_userName).replace("'", "''") + "',C13 = '" + p_userImgUrl + "'";				
				DataBase.Write(p_Context, p_sConstDataBaseFile, sSQL);
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
}
