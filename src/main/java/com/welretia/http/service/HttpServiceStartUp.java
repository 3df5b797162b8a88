/*
 * Sends the start-up request, then stores the login state and tokens from the reply. The request
 * reports screen and device details, both tokens, the bound phone number, extra conditions and the
 * rows of p_DataTable under gpslist. Call turns each row into a JSON object, sends the payload
 * and, on success, passes the reply to ReturnTreatData. ReturnTreatData updates IsLogin and
 * TempToken in DataPool.ParameterClient and then the client info table. It adds the fixed token
 * column only when the reply includes one.
 */
package com.welretia.http.service;

import android.content.Context;
import android.util.Log;

import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceStartUp
{

	public static HttpReturnData Call(Context p_Context,String p_sConstDataBaseFile,
	String p_sUpdateTime,String p_sServiceUrl,boolean p_IsOffLine,String p_sModule,String p_sSoftVersion,DataTable p_DataTable,Map<String, String> p_AddCondition){
		String sData = "";
		JSONObject jso = new JSONObject();
		try
		{
			jso.put("M2", DataPool.ParameterClient.ScreenHeight);
			jso.put("M3", DataPool.ParameterClient.ScreenWidth);
			jso.put("M4", DataPool.ParameterClient.Modle);
			jso.put("M1", DataPool.ParameterClient.MachineID);
			jso.put("M5", DataPool.ParameterClient.VersionRelease);
			jso.put("M6", DataPool.ParameterClient.VersionSDK);
			jso.put("M9", p_sSoftVersion);
			jso.put("M8",DataPool.ParameterClient.FixToken);				
			jso.put("M7", DataPool.ParameterClient.TempToken);
			jso.put("M10",DataPool.ParameterClient.BindTelNumber);
			
			jso.put("F1", String.valueOf(HttpFunctionType.StartUp));
			
			// Conditions are added after F1 and the M fields, so a condition with the same key
			// replaces them.
			for(String key : p_AddCondition.keySet())  
			{
				jso.put(key, p_AddCondition.get(key));
			}  
	      	
	      	JSONArray jsoA = new JSONArray();
				
			// Null rows are skipped. Each column value is sent as its toString text, so numbers
			// become strings.
			for (int i = 0; i < p_DataTable.Rows.size(); i++)
			{
				DataRow dataRow = p_DataTable.Rows.get(i);
				if(dataRow != null){
					JSONObject jsonObj = new JSONObject(); 
					
					Iterator iter = dataRow.Item.entrySet().iterator();			 
			        while (iter.hasNext()) 
			        {
					    Map.Entry entry = (Map.Entry) iter.next();
					    String sDataValue = entry.getValue().toString();
					    String sColumnName = entry.getKey().toString(); 
	 
					    jsonObj.put(sColumnName, sDataValue);  
			        }
			        
					jsoA.put(jsonObj);			
				}
			}
			
			jso.put("gpslist", jsoA);	
			
			// sData is serialized before the removals below, so the tokens and phone number stay
			// in what is sent. Only the log leaves them out.
			sData = jso.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// 日志不输出令牌和手机号
		jso.remove("M7");
		jso.remove("M8");
		jso.remove("M10");
		Log.i("zkd--Splash",jso.toString());
		ArrayList<String> sFilesGet = new ArrayList<String>();
	
		HashMap<String, String> p_sSendFiles = new HashMap<String, String>();
		// The request is sent with an empty file map.
		HttpReturnData returnData = HttpJson.SendData(p_Context, p_sServiceUrl,
			"", sData, p_sSendFiles, sFilesGet, p_IsOffLine, p_sModule);
		
		if(HttpCommon.IsReturnSuccess(returnData))
		{
			ReturnTreatData(p_Context, p_sConstDataBaseFile, returnData);
		}
		
		return returnData;
	}


	private static void ReturnTreatData(Context p_Context,
			String p_sConstDataBaseFile, HttpReturnData p_ReturnData) {
		if (p_ReturnData.Data != null) 
		{
			try 
			{
				JSONObject mainArray = p_ReturnData.Data;	
				// 日志不输出令牌
				JSONObject logged = new JSONObject(mainArray.toString());
				logged.remove("M7");
				logged.remove("m22");
				Log.i("zkd--startup",logged.toString());
				if(mainArray.has("M11")){
					String v = mainArray.getString("M11");				
					if(v.compareTo("1") == 0)
					{ 
						// Only a value of "1" sets IsLogin; otherwise it stays unchanged.
						DataPool.ParameterClient.IsLogin = true;						
					}
				}		
				
				if(mainArray.has("M7")){
					String v = mainArray.getString("M7");				
					DataPool.ParameterClient.TempToken = v;
					
				}
				
				// getString throws if M7, M11 or needcertify is missing, and the catch then skips
				// the database write after DataPool may already have changed. optString gives an
				// empty string for a missing login_id or m22. The update has no WHERE clause, so
				// it applies to every row of the client info table.
				DataBase.CreateDB(p_Context, p_sConstDataBaseFile);
				String sSQL = "update " + TableNames.TableNameClientInfo + "  set  C6 = '"
						+mainArray.getString("M7").replace("'", "''") + "' ,C14 = '"+mainArray.getString("M11").replace("'", "''")+"' ,C15 = '"+mainArray.getString("needcertify").replace("'", "''")+"'," +
						"C11 = '"+mainArray.optString("login_id").replace("'", "''")+"'";
				String fixtoken = mainArray.optString("m22");
				// 只记录是否返回了token，不输出token本身
				Log.i("zkd--fixtoken",String.valueOf(!"".equals(fixtoken)));
				// C5 is only updated when m22 is non-empty, so a reply without it keeps the stored
				// fixed token.
				if(!"".equals(fixtoken))
				{
					sSQL = sSQL + ",C5 = '"+fixtoken.replace("'", "''")+"'";
				}
				
				DataBase.Write(p_Context,p_sConstDataBaseFile, sSQL);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}		
		}
	}

}
