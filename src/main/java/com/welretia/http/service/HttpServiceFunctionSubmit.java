/*
 * Posts a submit request through HttpJson.SendData with no files. M1 and M7 come from
 * DataPool.ParameterClient's MachineID and TempToken, and M9 is the software version. Then come
 * every p_AddCondition entry, F4 set to p_SubID, and F1 set to the FunctionSubmit code as a
 * string. ReturnTreatData runs only when HttpCommon.IsReturnSuccess accepts the result.
 */
package com.welretia.http.service;

import android.content.Context;

import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceFunctionSubmit {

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
            jso.put("M1", DataPool.ParameterClient.MachineID);
            jso.put("M7", DataPool.ParameterClient.TempToken);
            jso.put("M9", p_sSoftVersion);
            // Conditions are added after M1, M7 and M9, so a condition with one of those keys
            // replaces it. F4 and F1 come last and override any condition with the same key.
            for (Map.Entry<String, String> entry : p_AddCondition.entrySet()) {
                jso.put(entry.getKey(), entry.getValue());
            }
            //固定操作码
            jso.put("F4", p_SubID);
            // F1 is sent as the string form of FunctionSubmit, while F4 stays a JSON number.
            jso.put("F1", String.valueOf(HttpFunctionType.FunctionSubmit));
            sData = jso.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        /*** 公共参数 结束  **/
        ArrayList<String> sFiles = new ArrayList<String>();
        HashMap<String, String> p_sSendFiles = new HashMap<String, String>();
        ArrayList<String> sFilesGet = new ArrayList<String>();
        HttpReturnData returnData = HttpJson.SendData(p_Context,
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
