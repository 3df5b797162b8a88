/*
 * Copies each p_AddCondition entry into a JSON object, sets F1 to p_SubID, logs the text, and
 * posts it through GetContactDataHttpJson.SendData with an empty file map and no upload URL. The
 * result is passed to ReturnTreatData only when HttpCommon.IsReturnSuccess accepts it, and it is
 * returned either way.
 */
package com.welretia.http.service;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceFunctionGetContact {
    /// <summary>
    /// 获取联系人
    /// </summary>
    /// <param name="p_Context"></param>
    /// <param name="p_sSoftVersion"></param>
    /// <param name="p_sServiceUrl"></param>
    /// <param name="p_IsOffLine"></param>
    /// <param name="p_sModule"></param>
    /// <param name="p_SubID"></param>
    /// <returns></returns>
    public static HttpReturnData Call(Context p_Context,
                                      String p_sSoftVersion,
                                      String p_sServiceUrl,
                                      boolean p_IsOffLine,
                                      String p_sModule,
                                      int p_SubID,
                                      Map<String, String> p_AddCondition) {
        String sData = "";
        JSONObject jso = new JSONObject();
        try {
            // p_AddCondition must not be null: the NullPointerException from entrySet is not a
            // JSONException and escapes the method.
            for (Map.Entry<String, String> entry : p_AddCondition.entrySet()) {
                jso.put(entry.getKey(), entry.getValue());
            }
            //固定操作
            jso.put("F1", p_SubID);
            sData = jso.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.i("zkd--Submit", sData);
        /*** 公共参数 结束  **/
        ArrayList<String> sFiles = new ArrayList<String>();
        HashMap<String, String> p_sSendFiles = new HashMap<String, String>();

        ArrayList<String> sFilesGet = new ArrayList<String>();
        HttpReturnData returnData = GetContactDataHttpJson.SendData(p_Context,
                p_sServiceUrl,
                "",
                sData,
                p_sSendFiles,
                sFilesGet,
                p_IsOffLine,
                p_sModule);
        if (HttpCommon.IsReturnSuccess(returnData))
            ReturnTreatData(p_Context, returnData);
        return returnData;
    }


    private static void ReturnTreatData(Context p_Context, HttpReturnData p_ReturnData) {
    }
}
