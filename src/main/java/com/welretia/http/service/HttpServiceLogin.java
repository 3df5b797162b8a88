/*
 * Logs the client in with a phone number and p_sYanZhengMa, then records the server's answer both
 * in DataPool.ParameterClient and in the client info table. Call builds and sends the payload. On
 * success it passes the reply through ReturnTreatData to LoginReturnTreat, which is public and
 * applies a login reply the same way for any caller.
 */
package com.welretia.http.service;

import android.content.Context;

import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceLogin
{
	/**
	 * Used as a JSON key of the request here, not as a database column.
	 */
	public static final String ColumnNameYanZhengMa = "C1";

	public static HttpReturnData Call(Context p_Context,String p_sSoftVersion,String p_sConstDataBaseFile,String p_sServerURL,
		boolean p_IsOffLine,String p_sModule,String p_TelNumber,String p_sYanZhengMa)
	{
		String sData = "";
		JSONObject jso = new JSONObject();
		try
		{
			jso.put("M1", DataPool.ParameterClient.MachineID);
			jso.put("M7",DataPool.ParameterClient.TempToken);
			jso.put("M10", p_TelNumber);
			jso.put(ColumnNameYanZhengMa, p_sYanZhengMa);
			jso.put("M9", p_sSoftVersion);
			
			jso.put("F1", String.valueOf(HttpFunctionType.Login));
			
			sData = jso.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		HashMap<String, String> p_sSendFiles = new HashMap<String, String>();
		ArrayList<String> sFilesGet = new ArrayList<String>();
		HttpReturnData returnData = HttpJson.SendData(p_Context, p_sServerURL,
			"", sData, p_sSendFiles, sFilesGet, p_IsOffLine, p_sModule);
		
		if(HttpCommon.IsReturnSuccess(returnData))
		{
			// p_IsOffLine is passed as p_CanBackLogin, and the update time is passed as an empty
			// string.
			ReturnTreatData(p_Context, p_sConstDataBaseFile, returnData,p_IsOffLine, "");
		}
		
		return returnData;
	}

	private static void ReturnTreatData(Context p_Context,
		String p_sConstDataBaseFile, HttpReturnData p_ReturnData,boolean p_CanBackLogin,String p_sTempBillRelationUpateTime)
	{
		//写于Login服务特殊处理部分
		HttpServiceLogin.LoginReturnTreat(p_Context, p_sConstDataBaseFile, p_ReturnData,p_CanBackLogin,p_sTempBillRelationUpateTime);
	}	

	
	public static void LoginReturnTreat(Context p_Context, String p_sConstDataBaseFile,
			HttpReturnData p_ReturnData,boolean p_CanBackLogin,String p_sTempBillRelationUpateTime)
	{
		if (p_ReturnData.Data != null){
			try {
				JSONObject mainArray = p_ReturnData.Data;	
				if(mainArray.has("M11")){
					String v = mainArray.getString("M11");				
					// IsLogin is only ever set to true here; any value other than "1" leaves it as
					// it was.
					if(v.compareTo("1")==0)
					{
						DataPool.ParameterClient.IsLogin = true;
					}		
				}			
				if(mainArray.has("M8")){
					String v = mainArray.getString("M8");							
					DataPool.ParameterClient.FixToken = v;						
				}
				// getString throws when any of M8, M12, M11, M13, M14 or needcertify is missing.
				// The catch then skips the update, though IsLogin and FixToken may already have
				// changed above.
				DataBase.CreateDB(p_Context, p_sConstDataBaseFile);
				// Single quotes in each value are doubled so they stay inside the SQL literals.
				// The statement has no WHERE clause, so it sets these columns on every row of the
				// client info table.
				String sSQL = "update " + TableNames.TableNameClientInfo + "  set  C5 = '"
						+mainArray.getString("M8").replace("'", "''") + "' , C11 = '"+mainArray.getString("M12").replace("'", "''")+"'," +
						"C14 = '"+mainArray.getString("M11").replace("'", "''")+"',C12 = '"+mainArray.getString("M13").replace("'", "''")+"'," +
						"C13 = '"+mainArray.getString("M14").replace("'", "''")+"',C15 = '"+mainArray.getString("needcertify").replace("'", "''")+"'";				
				DataBase.Write(p_Context, p_sConstDataBaseFile, sSQL);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}


	public static void LoginReturnTreatReadCompanyData(HttpReturnData p_ReturnData)
	{


	}

}
