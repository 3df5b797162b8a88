/*
 * Keeps process-wide static client and user objects and fills ParameterClient. Read first takes
 * device properties, then, if the database file exists, copies login and token fields from the
 * first client-info row. If there is no file or no row, those fields keep their earlier values.
 */
package com.welretia.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.welretia.data.DataRow;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.function.FUtils;

import java.io.File;

public class DataPool {
	
	/**
	 * This single instance is shared across the process, and Read overwrites its fields in place
	 * instead of replacing it.
	 */
	public static ParameterClient ParameterClient = new ParameterClient();
	public static User User = new User();

	
	public static void Read(Context p_Context,String p_ConstDataBaseFile){

		
		//读取手机信息
		ReadFromHardware(p_Context);
		
		//读取数据库信息
		if(DataBaseFunction.IsDBExist(p_Context, p_ConstDataBaseFile)){
			//数据库存在,读取客户端信息
			String sSQL = "select * from " + TableNames.TableNameClientInfo;
	        
	        // This overload opens the database by context and file name itself, so no handle is
	        // needed from the caller.
	        DataRow dataRow = DataBase.ReadFirstRow(p_Context, p_ConstDataBaseFile, sSQL);
	        if(dataRow != null){
	        	

	        	DataPool.ParameterClient.FixToken = dataRow.GetDataNoNull("C5");
	        	DataPool.ParameterClient.BindTelNumber = dataRow.GetDataNoNull("C11");
	        	DataPool.ParameterClient.TempToken = dataRow.GetDataNoNull("C6");
	        	DataPool.ParameterClient.UserName = dataRow.GetDataNoNull("C12");
	        	DataPool.ParameterClient.UserPicture = dataRow.GetDataNoNull("C13");
	        	DataPool.ParameterClient.NeedCertify = dataRow.GetDataNoNull("C15");
				// IsLogin becomes true only when C14 is exactly "1". Any other value, including
				// empty, gives false.
				if("1".equals(dataRow.GetDataNoNull("C14"))){
					DataPool.ParameterClient.IsLogin = true;
				}else{
					DataPool.ParameterClient.IsLogin = false;
				}	        	
	        }
		}

	}

	@SuppressLint("NewApi")
	protected static void ReadFromHardware(Context p_Context){
		//MachineID, 屏幕宽和屏幕高, Modle, VersionSDK, VersionRelease
		
		//-----------------------一次性读取-----------------------------------------------
		if(DataPool.ParameterClient.MachineID.length() == 0){ 
			
			DataPool.ParameterClient.MachineID = android.os.Build.SERIAL;
			if(DataPool.ParameterClient.MachineID.compareTo("unknown")==0){
				DataPool.ParameterClient.MachineID = FUtils.GetDeviceId(p_Context);
			}
		}
		
		DataPool.ParameterClient.ScreenWidth = 0;  
		DataPool.ParameterClient.ScreenHeight = 0; 	  
		DataPool.ParameterClient.Modle = android.os.Build.MODEL;	 
		DataPool.ParameterClient.VersionSDK = android.os.Build.VERSION.SDK;	  
		DataPool.ParameterClient.VersionRelease = android.os.Build.VERSION.RELEASE;
		
		
		// Gives the default display size in pixels.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) p_Context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		
		DataPool.ParameterClient.ScreenWidth = dm.widthPixels;  
		DataPool.ParameterClient.ScreenHeight = dm.heightPixels;// 屏幕     
		
	}
	
	protected static void ReadDBClientInfo(Context p_Context,String p_sConstDataBaseFile){
		
   	  	String sFullPath = p_Context.getDatabasePath(p_sConstDataBaseFile).getAbsolutePath();
	  	File dbp = new File(sFullPath);
	   	 
	  	dbp.exists();
		
		
	}
	
}
