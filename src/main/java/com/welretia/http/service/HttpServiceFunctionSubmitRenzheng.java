/*
 * Posts a submit request with attached files. The JSON holds M1 and M7 from
 * DataPool.ParameterClient, M9 the software version, the p_AddCondition entries, then F4 set to
 * p_SubID and F1 set to the FunctionSubmit code. p_imgUrl maps field keys to local file paths,
 * which HttpJson.SendData uploads to p_sUpLoadUrl first. The returned urls are merged under
 * "uploadFiles" by key. A rejected upload ends the call before the main request.
 */
package com.welretia.http.service;

import android.content.Context;

import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceFunctionSubmitRenzheng {
    public static HttpReturnData Call(Context p_Context,
                                      String p_sSoftVersion,
                                      String p_sServiceUrl,
                                      String p_sUpLoadUrl,//上传文件的地址
                                      boolean p_IsOffLine,
                                      String p_sModule,
                                      int p_SubID,
                                      Map<String, String> p_AddCondition, HashMap<String, String> p_imgUrl) {
        String sData = "";
        JSONObject jso = new JSONObject();
        try {
            jso.put("M1", DataPool.ParameterClient.MachineID);
            jso.put("M7", DataPool.ParameterClient.TempToken);
            jso.put("M9", p_sSoftVersion);
            // Conditions can replace M1, M7 and M9 but not F4 or F1, which are put afterwards.
            for (Map.Entry<String, String> entry : p_AddCondition.entrySet()) {
                jso.put(entry.getKey(), entry.getValue());
            }
            //固定操作码
            jso.put("F4", p_SubID);
            jso.put("F1", String.valueOf(HttpFunctionType.FunctionSubmit));
            sData = jso.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ArrayList<String> sFiles = new ArrayList<String>();
        ArrayList<String> sFilesGet = new ArrayList<String>();
        // p_imgUrl must be non-null when online, since SendData reads its size. An empty map sends
        // the request without uploads.
        HttpReturnData returnData = HttpJson.SendData(p_Context,
                p_sServiceUrl,
                p_sUpLoadUrl,
                sData,
                p_imgUrl,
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
