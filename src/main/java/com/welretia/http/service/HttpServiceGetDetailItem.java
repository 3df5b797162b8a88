/*
 * Sends a GetDetailItem request to the server and caches the reply locally, but only for sub ID
 * 205. Call builds the JSON payload from the client parameters in DataPool and the caller's
 * conditions, then posts it through HttpJson.SendData. A successful reply goes to ReturnTreatData,
 * which replaces earlier cached rows for its fixed type string with the full response text and a
 * timestamp. Call returns the HttpReturnData whether or not anything was cached.
 */
package com.welretia.http.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.welretia.data.DataTable;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.local.DataPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceGetDetailItem
{
	public static HttpReturnData Call(Context p_Context,String p_sSoftVersion,String p_sServiceUrl,
		boolean p_IsOffLine,String p_sModule,int p_SubID,Map<String, String> p_AddCondition)
	{
		String sData = "";
		JSONObject jso = new JSONObject();
		try
		{
			jso.put("M1", DataPool.ParameterClient.MachineID);
			jso.put("M7",DataPool.ParameterClient.TempToken);
			jso.put("M9", p_sSoftVersion);
			
			// p_AddCondition must not be null. Its entries are added before F4 and F1, so a
			// condition that uses either key is overwritten.
			for(String key : p_AddCondition.keySet())  
			{
				jso.put(key, p_AddCondition.get(key));
			}  	 
			
			jso.put("F4", p_SubID);
			
			jso.put("F1", String.valueOf(HttpFunctionType.GetDetailItem));
			
			sData = jso.toString();
		}
		catch (JSONException e)
		{
			// On a JSONException sData stays empty, and the empty string is still logged and sent.
			e.printStackTrace();
		}
		
		Log.i("zkd--GetDetailItem"+p_SubID, sData);
		HashMap<String, String> p_sSendFiles = new HashMap<String, String>();
		ArrayList<String> sFilesGet = new ArrayList<String>();
		HttpReturnData returnData = HttpJson.SendData(p_Context, p_sServiceUrl,
			"", sData, p_sSendFiles, sFilesGet, p_IsOffLine, p_sModule);
		
		if(HttpCommon.IsReturnSuccess(returnData))
		{
			ReturnTreatData(p_Context, returnData,p_SubID);
		}
		
		return returnData;
	}
	@SuppressLint("SimpleDateFormat")
	private static void ReturnTreatData(Context p_Context,
			HttpReturnData p_ReturnData, int p_SubID) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());   
		
		if (p_ReturnData.Data != null) 
		{
			// Only sub ID 205 is cached; any other ID returns without touching the database.
			if(p_SubID == 205){
				// The whole response object is stored here, not only the returndata field checked
				// below.
				String returnData = p_ReturnData.Data.toString();
				String p_sConstDataBaseFile = "FangXinYun.db";
				String type = "gerenzhuye";
				String searchType = "0";
				try {
					JSONObject singledata = p_ReturnData.Data.getJSONObject("data");
					// getJSONObject and getString throw when data or returndata is missing, and
					// the catch below then skips the write. An empty returndata also stores
					// nothing.
					String dataInfo = singledata.getString("returndata");
					if(!"".equals(dataInfo))
					{
						String sSQLInsert = "insert into " + TableNames.TableNameSaveLocalJson+ "(C32,C31,C33,C34) " +
								"values('"+type+"','"+searchType+"','"+returnData.replace("'", "''")+"','"+date+"')";
						
						String sSQLSelect = "select * from " + TableNames.TableNameSaveLocalJson + " where C32 = '"
								+ type + "'" + " and C31 = '" + searchType + "'";
						//在插入之前，先判断表里面是否含有localtype
						if("0".equals(searchType))
						{
							// searchType is fixed at "0", so this branch always runs. Rows of the
							// type are deleted only when a row matching both type and searchType
							// already exists, and the new row is then inserted.
							String sSQLDele = "DELETE FROM " + TableNames.TableNameSaveLocalJson+ " where C32 = '" + type + "'";
							boolean isExist = selectIsExistence(p_Context,p_sConstDataBaseFile,sSQLSelect);
							if(isExist)
							{
								DataBase.Write(p_Context, p_sConstDataBaseFile,sSQLDele);
							}
							insertIntoDataBase(p_Context, p_sConstDataBaseFile, sSQLInsert);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 判断改记录是否存在
	 * @param p_Context
	 * @param p_sConstDataBaseFile
	 * @param sSQL
	 * @return
	 */
	private static boolean selectIsExistence(Context p_Context,String p_sConstDataBaseFile,String sSQL){
		DataTable dataTableLocal = DataBase.Read(p_Context, p_sConstDataBaseFile, sSQL);
		return dataTableLocal.Rows.size() > 0;
	}
	
	/**
	 * 数据插入到本地
	 * @param p_Context
	 * @param p_sConstDataBaseFile
	 * @param sSQL
	 */
	private static void insertIntoDataBase(Context p_Context,String p_sConstDataBaseFile,String sSQL){
		DataBase.CreateDB(p_Context, p_sConstDataBaseFile);
		DataBase.Write(p_Context, p_sConstDataBaseFile,sSQL);
	}
}
