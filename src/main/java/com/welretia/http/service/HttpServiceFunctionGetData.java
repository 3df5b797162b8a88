/*
 * Builds a fixed request from MachineID, column C6 of p_dataRow and the software version, with F1
 * fixed at 112. It posts the request through HttpJson.SendData with no files to upload. The result
 * goes to ReturnTreatData only when HttpCommon.IsReturnSuccess accepts it, and it is returned
 * either way.
 */
package com.welretia.http.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.welretia.data.DataRow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceFunctionGetData {


    /// <summary>
    /// 提交
    /// </summary>
    /// <param name="p_Context"></param>
    /// <param name="p_sSoftVersion"></param>
    /// <param name="p_sServiceUrl"></param>
    /// <param name="p_IsOffLine"></param>
    /// <param name="p_sModule"></param>
    /// <param name="p_SubID"></param>
    /// <param name="p_dataRow"></param>
    /// <returns></returns>
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static HttpReturnData Call(Context p_Context,
                                      String p_sSoftVersion,
                                      String p_sServiceUrl,
                                      boolean p_IsOffLine,
                                      String p_sModule,
                                      int p_SubID,
                                      DataRow p_dataRow,
                                      String MachineID) {
        String sData = "";
        JSONObject jso = new JSONObject();
        try {
            jso.put("M1", MachineID);
            // p_dataRow must not be null: calling GetDataNoNull on null throws a
            // NullPointerException, which the JSONException handler does not catch.
            jso.put("M7", p_dataRow.GetDataNoNull("C6"));
            jso.put("M9", p_sSoftVersion);
            //固定操作码
            jso.put("F1", 112);
            sData = jso.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        /*** 公共参数 结束  **/
        ArrayList<String> sFiles = new ArrayList<String>();
        HashMap<String, String> p_sSendFiles = new HashMap<String, String>();
        ArrayList<String> sFilesGet = new ArrayList<String>();
        // With an empty file map SendData uploads nothing, so the empty upload URL is never
        // opened.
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
