package com.welretia.http.service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Result of one call. Code is set locally, and ReturnTypeServer and ReturnMessageServer come from
 * the server's "RT" and "RS".
 */
public class HttpReturnData {
    /// <summary>
    /// 根据情况，可以补充需要取得的返回数据条件
    /// </summary>
    public String FromColumnName = "";
    /// <summary>
    /// 文件下载的集合
    /// </summary>
    public ArrayList<String> DownloadFiles = new ArrayList<String>();
    /// <summary>
    /// 服务端返回的消息
    /// </summary>
    public String ReturnMessageServer = "";
    /// <summary>
    /// 服务端返回的数据
    /// </summary>
    public JSONObject Data = null;
    /// <summary>
    /// 本地的返回代码
    /// </summary>
    public EnumHttpReturnType Code;
    /// <summary>
    /// 本地的返回消息；
    /// </summary>
    public String Message = "";
    /// <summary>
    /// 只客户端取到后台服务器返回的信息
    /// </summary>
    public String ReturnTypeServer = "";

    public HashMap<String, String> ClientKeys; //本地返回的扩展数据;如:在下载文件时，传递下载的字段

    /**
     * Code starts as Success, so a result counts as successful unless something sets another code.
     */
    public HttpReturnData() {
        FromColumnName = "";
        Code = EnumHttpReturnType.Success;
        ClientKeys = new HashMap<String, String>();
    }

}
