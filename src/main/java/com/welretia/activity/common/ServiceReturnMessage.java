/*
 * Builds one display message from an HttpReturnData; ServerErrorMessage is the caller-set fallback
 * used when the server sends no message text.
 */
package com.welretia.activity.common;

import com.welretia.http.service.EnumHttpReturnType;
import com.welretia.http.service.HttpReturnData;

/** 通用Http相关的类
*/
public class ServiceReturnMessage {
	
	/**    获取服务器返回的错误信息
	*/
	public String ServerErrorMessage ="";		//获取服务器返回的错误信息
	
	public String GetMessage(HttpReturnData p_ReturnData)
	{
		String sMessage = "";
		// Any Code other than EnumHttpReturnType.Success returns p_ReturnData.Message unchanged;
		// only a successful transport looks at the server's own code.
		if(p_ReturnData.Code.toString().equals(EnumHttpReturnType.Success.toString()))
		{
			String code = p_ReturnData.ReturnTypeServer;
			String message = p_ReturnData.ReturnMessageServer;
			System.out.println(code+"1111");
			if("101".equals(code))
			{
				sMessage = "当前单据不存在！";
			}
			else if("102".equals(code))
			{
				sMessage = "当前单据已关闭！";
			}
			else{
				// Codes other than 101 and 102 show the server's message if it is non-empty, else
				// ServerErrorMessage.
				if(message.length() > 0)
				{
					sMessage = message;
				}
				else
				{
					sMessage = ServerErrorMessage;
				}
			}
		}
		else
		{
			sMessage = p_ReturnData.Message;
		}
		return sMessage;
	}
	
}
