/*
 * Mutable holder for device properties and login or session values, defaulting to empty strings,
 * zero or false. DataPool fills it from the hardware and from the client-info table.
 */
package com.welretia.local;

import java.util.Date;

public class ParameterClient {
	//设备固有属性
	public int ScreenWidth = 0;  
	public int ScreenHeight = 0;  
	public String Modle = "";	 
	public String VersionSDK = "";	  
	public String VersionRelease= "";	  
	 
	public String MachineID = "";
	
	
	//登录令牌 ,如果未得到空（fixtoken)
	//临时LoginKey
	public String FixToken = "";
	public String TempToken = "";
	 
	public boolean IsLogin = false;
	
	public String AppVersion = "";  //当前APP的版本

	public String BindTelNumber = "";
	public String UserName = "";
	public String UserPicture = "";
	public String NeedCertify = "";
	
	public Date LastUnValidDate;
}
