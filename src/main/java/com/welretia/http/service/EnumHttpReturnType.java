package com.welretia.http.service;

/**
 * Transport outcome of a request; SendData maps each caught exception type to one value.
 */
public enum EnumHttpReturnType {
	Success,						//成功
	NotCall,                        //未调用（离线）
	UnvalidNetwork,                 //网络不可用
	TimeOut,                        //超时
	ConnectException,               //无法连接
	SeverReturnHttpError,           //服务器返回http错误
	SocketException,                //Socket错误
	IOException,                    //IO错误
	Other                           //其他
}
