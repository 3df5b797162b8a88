/*
 * Mutable profile and login-state holder for the current user. Address and QQ start as null, and
 * the login flag changes only through SetLogined.
 */
package com.welretia.local;

public class User {
	
	public String LoginID = "";
	public String UserID  = "";
	public String UserName = "";
	
	public String JieShao = "";
	
	public boolean CanBackLogin = false;//是否可以后台登录
	public boolean IsBackLogin = false;//是否后台登录
	
	public String Sex = "";//性别
	
	private boolean logined = false;
	public boolean IsLogin(){
		return logined;
	}
	public void SetLogined(boolean p_IsLogined){
		logined = p_IsLogined;
	}
	
	
	public String LoginGuid = "";
	public String ConnectPhone = "";
	public String ConnectMailAddress = "";
	
	public String Address;
	public String QQ;
	public String UserPicture = "";
	

}
