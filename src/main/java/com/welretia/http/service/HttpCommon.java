/*
 * Holds the server result codes and JSON key names shared by the HTTP layer, plus helpers built
 * around HttpReturnData. SendDataAddCommonProperty stamps outgoing JSON with the machine ID,
 * function number and temp token from DataPool.ParameterClient. IsReturnSuccess and the two
 * message methods read a finished HttpReturnData. The unreachable-network toast is throttled
 * through the shared DataPool.ParameterClient.LastUnValidDate. CreateDataTableFromRS parses a
 * ";"/"^" delimited text into a DataTable.
 */
package com.welretia.http.service;

import android.content.Context;
import android.widget.Toast;

import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.local.DataPool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCommon {
	public final static String Success="1";
	public final static String ErrorNoService="2";
	public final static String ErrorNoPageID="3";

	public static final String ColumnNameMachineID="M1";
	public static final String ColumnNameScreenHeight="M2";
	public static final String ColumnNameScreenWidth="M3";
	public static final String ColumnNameModle="M4";
	public static final String ColumnNameVersionRelease="M5";
	public static final String ColumnNameVersionSDK="M6";

	public static final String ColumnNameTempToken="M7";
	public static final String ColumnNameFixToken="M8";
	public static final String ColumnNameAppVersion="M9";
	public static final String ColumnNameBindTelNumber="M10";	
	public static final String ColumnNameIsLogin="M11";	


	public static final String ColumnNameFunctionNo="F1";
	
	public static final String ColumnNameFunctionSubCode="F4";

	public static final String ColumnNameReturnTypeServer="RT";
	public static final String ColumnNameReturnMessageServer="RS";

	public static final String ColumnNameNotChange="W99";

	/**
	 * A JSONException is only printed, so keys put before the failure stay in jso.
	 */
	public static void SendDataAddCommonProperty(JSONObject jso,String p_sPageID,int p_nFunctionNo)
	{		
		try {
			jso.put(HttpCommon.ColumnNameMachineID, DataPool.ParameterClient.MachineID);
			jso.put(HttpCommon.ColumnNameFunctionNo, String.valueOf(p_nFunctionNo));
			jso.put(HttpCommon.ColumnNameTempToken, DataPool.ParameterClient.TempToken);	
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * True only when the transport Code is Success and the server "RT" equals "1".
	 */
	public static boolean IsReturnSuccess(HttpReturnData p_ReturnData)
	{
		if( p_ReturnData!=null &&  p_ReturnData.Code==EnumHttpReturnType.Success && p_ReturnData.ReturnTypeServer.compareTo(HttpCommon.Success)==0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Minimum gap in milliseconds between throttled network toasts; it is public and mutable.
	 */
	public static int WangLuoBuGeiLiTiShiTimeSpan=10000;
	/**
	 * Transport codes are checked before the server RT. Success with RT "1", and RT values other
	 * than empty, "2" or "3", return false with no toast.
	 */
	public static boolean ShowMessageNoReturnResult(Context p_Context,HttpReturnData p_ReturnData,boolean p_AllwaysShowUnConnect)
	{
		String sMessage="";
		boolean bReturn=false;
		if(p_ReturnData.Code==EnumHttpReturnType.TimeOut || p_ReturnData.Code==EnumHttpReturnType.UnvalidNetwork || p_ReturnData.Code==EnumHttpReturnType.ConnectException)
		{	
			if( p_AllwaysShowUnConnect)
			{
				sMessage="网络不给力("+p_ReturnData.Code+")";
			}
			else{
				Date dtNow=new Date();
				// For example, if the last toast was at t and now is t+12000, then 12000 ≥ 10000
				// shows the toast and resets the time. At t+5000 nothing is shown, but the method
				// still returns true.
				int n=(int) (dtNow.getTime()-DataPool.ParameterClient.LastUnValidDate.getTime());
				if( n>=HttpCommon.WangLuoBuGeiLiTiShiTimeSpan)
				{
					DataPool.ParameterClient.LastUnValidDate=dtNow;	
					sMessage="网络不给力("+p_ReturnData.Code+")";					
				}
			}
			bReturn=true;
		}else if(p_ReturnData.Code==EnumHttpReturnType.IOException){
				sMessage="无法连接服务器";	
				bReturn=true;	
		}else if(p_ReturnData.Code==EnumHttpReturnType.SocketException ){
				sMessage=p_ReturnData.Message;	
				bReturn=true;				
		}
		else if( p_ReturnData.Code==EnumHttpReturnType.Other){
			sMessage=p_ReturnData.Message;	
			bReturn=true;	
		}else if( p_ReturnData.ReturnTypeServer.length()==0){
			if(p_ReturnData.ReturnMessageServer.length()>0)
			{
				sMessage=p_ReturnData.ReturnMessageServer;	
			}else
			{
				sMessage="无处理结果标识";	
			}
			bReturn=true;	
		}else if(p_ReturnData.ReturnTypeServer.compareTo(HttpCommon.ErrorNoService)==0){
			sMessage="无对应服务";	
			bReturn=true;	
		}
		else if(p_ReturnData.ReturnTypeServer.compareTo(HttpCommon.ErrorNoPageID)==0){
			sMessage="无页设定";
			bReturn=true;
		}
		if( sMessage.length()>0)
		{
			Toast toast= Toast.makeText(p_Context, sMessage, Toast.LENGTH_LONG);
			toast.show();
		}
		return bReturn;
	}

	/**
	 * Shows a short toast only for UnvalidNetwork or ConnectException; NotCall and TimeOut stay
	 * silent.
	 */
	public static void ShowMessageNetWorkNotInService(Context p_Context,HttpReturnData p_ReturnData)
	{
		String sMessage="";
		if(p_ReturnData.Code==EnumHttpReturnType.NotCall)
		{
		}
		else	if(p_ReturnData.Code==EnumHttpReturnType.UnvalidNetwork || p_ReturnData.Code==EnumHttpReturnType.ConnectException)
		{			
			sMessage="网络不给力";
		}
		if( sMessage.length()>0)
		{
			Toast toast= Toast.makeText(p_Context, sMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}


	/**
	 * Rows are split on ";" and cells on "^", and the first row holds header cells "name[:1 to
	 * URL-decode[:copy-from column]]". Fewer than two rows gives an empty table. For example,
	 * "A^B:1^C::A;x^y%20z^q" yields A=x, B="y z", C=x.
	 */
	public static DataTable CreateDataTableFromRS(String p_sData)
	{
		DataTable dt=new DataTable();
		String[] rows=p_sData.split(";");
		if(rows.length<2){
			return dt;
		}
		String sColumnNames="";
		String[] dd;
		boolean bHaveNoChangeColumn=false;
		ArrayList<HttpColumnNameItem> columnNames=new ArrayList<HttpColumnNameItem>();
		sColumnNames=rows[0];
		dd=sColumnNames.split("\\^");
		for (String s :dd)
		{

			// A header cell with more than three parts adds no column, so later columns shift left
			// by one.
			String[] sub=s.split(":");
			if(sub.length==1)
			{
				HttpColumnNameItem item=new HttpColumnNameItem();
				item.ColumnName=sub[0];
				columnNames.add(item);
			}
			else if(sub.length==2)
			{
				HttpColumnNameItem item=new HttpColumnNameItem();
				item.ColumnName=sub[0];
				columnNames.add(item);
				if(sub[1].length()>0 && sub[1].compareTo("1")==0)
				{
					item.Replace=true;
				}
			}
			else if(sub.length==3)
			{
				HttpColumnNameItem item=new HttpColumnNameItem();
				item.ColumnName=sub[0];
				columnNames.add(item);
				if(sub[1].length()>0 && sub[1].compareTo("1")==0)
				{
					item.Replace=true;
				}
				if(sub[2].length()>0)
				{
					item.SameColumnName=sub[2];
				}
			}

		}		 
		// When the first column is W99, a row whose first cell is "1" holds only W99="1" and ID
		// taken from the second cell. For example, "W99^ID^N;1^7;0^8^x" gives {W99=1,ID=7} and
		// {W99=0,ID=8,N=x}.
		if(columnNames.size()>0 && columnNames.get(0).ColumnName.compareTo(HttpCommon.ColumnNameNotChange)==0)
		{
			bHaveNoChangeColumn=true;
		}

		for(int i=1;i<rows.length;i++)
		{
			dd=rows[i].split("\\^");
			DataRow row=new DataRow();
			dt.Rows.add(row);
			if(bHaveNoChangeColumn && dd.length>0 && dd[0].compareTo("1")==0)
			{
				row.SetData(HttpCommon.ColumnNameNotChange, "1");
				if(dd.length>1)
				{
					row.SetData("ID", dd[1]);
				}
			}else{
				// Extra cells are ignored, and columns with no cell stay unset.
				for(int j=0;j<dd.length && j< columnNames.size();j++)
				{
					HttpColumnNameItem column=columnNames.get(j);
					if(column.SameColumnName.length()>0)
					{
						// The value is copied from this row as filled so far, so the source must
						// be a column to the left.
						row.SetData(column.ColumnName,row.GetDataNoNull(column.SameColumnName));
					}
					else{
						String sData=dd[j];
						if(column.Replace==true)
						{
							try {
								// URLDecoder also turns "+" into a space.
								sData=URLDecoder.decode(sData,"utf-8");
							} catch (UnsupportedEncodingException e) {
								// keep the undecoded value
							}
						}
						row.SetData(column.ColumnName, sData);			
					}


				}
			}

		}
		return dt;
	}
}
