/*
 * Fetches a search list from the server and caches each successful reply in the local JSON table
 * of the given database file. Each cached row is keyed by a type and a numeric searchtype. Call
 * merges the caller's search conditions into the payload and returns the reply. ReturnTreatData
 * uses the Type and searchtype entries of p_OtherCondition to decide which cached rows to drop
 * before inserting the new one. A searchtype of "0" clears the whole type, a positive one clears
 * that value and all higher ones, and anything else stores nothing.
 */
package com.welretia.http.service;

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

public class HttpServiceGetSearchList
{
	public static HttpReturnData Call(Context p_Context,String p_sSoftVersion,String p_sServiceUrl,
		boolean p_IsOffLine,String p_sModule,String p_sConstDataBaseFile,int p_SearchSubID,Map<String, String> p_SearchCondition,Map<String, String> p_OtherCondition)
	{
		String sData = "";
		JSONObject jso = new JSONObject();
		try
		{
			jso.put("M1", DataPool.ParameterClient.MachineID);
			jso.put("M7",DataPool.ParameterClient.TempToken);
			jso.put("M9", p_sSoftVersion);
			
			// p_SearchCondition must not be null. F4 and F1 are set after it and replace any
			// same-named condition.
			for(String key : p_SearchCondition.keySet())  
			{
				jso.put(key, p_SearchCondition.get(key));
			}  	 
			
			jso.put("F4", p_SearchSubID);
			
			jso.put("F1", String.valueOf(HttpFunctionType.GetSearchList));
			
			sData = jso.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		Log.i("zkd--", sData);
		HashMap<String, String> p_sSendFiles = new HashMap<String, String>();
		ArrayList<String> sFilesGet = new ArrayList<String>();
		HttpReturnData returnData = HttpJson.SendData(p_Context, p_sServiceUrl,
			"", sData, p_sSendFiles, sFilesGet, p_IsOffLine, p_sModule);
		
		if(HttpCommon.IsReturnSuccess(returnData))
		{
			ReturnTreatData(p_Context, returnData,p_sConstDataBaseFile,p_SearchSubID,p_OtherCondition);
		}
		
		return returnData;
	}
	private static void ReturnTreatData(Context p_Context,
			HttpReturnData p_ReturnData,String p_sConstDataBaseFile, int p_SearchSubID,
			Map<String, String> p_OtherCondition) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date()); 
		if (p_ReturnData.Data != null) 
		{
			String returnData = p_ReturnData.Data.toString();
			
			// A missing entry gives null. String.valueOf turns it into the text "null" inside the
			// SQL, while searchType itself stays null and neither branch below matches.
			String type = p_OtherCondition.get("Type");
			String searchType = p_OtherCondition.get("searchtype");
			String sTypeValue = String.valueOf(type).replace("'", "''");
			String sSearchTypeValue = String.valueOf(searchType).replace("'", "''");
			try {
				if(!"".equals(returnData))
				{
					String sSQLInsert = "insert into " + TableNames.TableNameSaveLocalJson+ "(C32,C31,C33,C34) " +
							"values('"+sTypeValue+"','"+sSearchTypeValue+"','"+returnData.replace("'", "''")+"','"+date+"')";
					
					String sSQLSelect = "select * from " + TableNames.TableNameSaveLocalJson + " where C32 = '"
							+ sTypeValue + "'" + " and C31 = '" + sSearchTypeValue + "'";
					
					// num stays 0 for a null searchtype. A non-numeric searchtype makes parseInt
					// throw NumberFormatException, which the Exception handler catches, so nothing
					// is written. A negative value passes both branches and also stores nothing.
					int num = 0;
					if(searchType != null)
					{
						num = Integer.parseInt(searchType);
					}
					
					//在插入之前，先判断表里面是否含有localtype
					if("0".equals(searchType))
					{
						// For "0", every row of the type is deleted once a row with this exact
						// type and searchtype exists, and the new row is then inserted.
						String sSQLDele = "DELETE FROM " + TableNames.TableNameSaveLocalJson+ " where C32 = '" + sTypeValue + "'";
						boolean isExist = selectIsExistence(p_Context,p_sConstDataBaseFile,sSQLSelect);
						if(isExist)
						{
							DataBase.Write(p_Context, p_sConstDataBaseFile,sSQLDele);
						}
						insertIntoDataBase(p_Context, p_sConstDataBaseFile, sSQLInsert);
					}
					else if(num > 0)
					{
						// Pages of this Type from num on are removed; C31 is text, so it is compared as a number.
						String sSQLDele = "DELETE FROM " + TableNames.TableNameSaveLocalJson+ " where C32 = ? and cast(C31 as integer) >= ?";
						// The existence check still asks for this exact searchtype. For example,
						// with searchtype "3" and cached rows "1" to "4" for the type, row "3"
						// exists, so rows 3 and 4 are deleted and the new row 3 is inserted.
						// Without a row "3", nothing is deleted before the insert.
						boolean isExist = selectIsExistence(p_Context,p_sConstDataBaseFile,sSQLSelect);
						if(isExist)
						{
							// type and num supply the two placeholders of the DELETE, in that
							// order.
							DataBase.Write(p_Context, p_sConstDataBaseFile,sSQLDele,String.valueOf(type),num);
						}
						insertIntoDataBase(p_Context, p_sConstDataBaseFile, sSQLInsert);
					}
						
				}
				
			} catch (Exception e) {
					e.printStackTrace();
			}
		
		}
	}
	
	/**
	 * 判断该记录是否存在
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
