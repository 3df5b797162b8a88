/*
 * Uploads two tables of location data in one request. Non-null rows of p_AddCondition go to "list"
 * and non-null rows of p_OtherCondition to "otherlist", each row as an object of stringified
 * column values. M1 is the MachineID argument, M7 is column C6 of p_dataRow, and M9 is the
 * software version. F4 and F1 carry p_SubID and the FunctionSubmit code. The JSON is posted
 * through HttpJson.SendData with no files, and ReturnTreatData runs only when
 * HttpCommon.IsReturnSuccess accepts the result.
 */
package com.welretia.http.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.welretia.data.DataRow;
import com.welretia.data.DataTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceFunctionUploadLocation {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static HttpReturnData Call(Context p_Context,
                                      String p_sSoftVersion,
                                      String p_sServiceUrl,
                                      boolean p_IsOffLine,
                                      String p_sModule,
                                      int p_SubID,
                                      DataTable p_AddCondition,
                                      DataTable p_OtherCondition, DataRow p_dataRow, String MachineID) {
        String sData = "";
        JSONObject jso = new JSONObject();
        try {
            jso.put("M1", MachineID);
            // p_dataRow must not be null: the NullPointerException from calling GetDataNoNull on
            // null escapes the JSONException handler.
            jso.put("M7", p_dataRow.GetDataNoNull("C6"));
            jso.put("M9", p_sSoftVersion);
            JSONArray jsoA = new JSONArray();
            // p_AddCondition and p_OtherCondition must be non-null, since Rows is read directly.
            // Row order is kept and null rows are dropped: [A, null, B] becomes [A, B].
            for (int rowiIndex = 0; rowiIndex < p_AddCondition.Rows.size(); rowiIndex++) {
                DataRow cDataRow = p_AddCondition.Rows.get(rowiIndex);
                if (cDataRow != null) {
                    JSONObject jsonObj1 = new JSONObject();
                    Iterator iter = cDataRow.Item.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        // Values go out as strings via toString, so 3.5 becomes "3.5". A null
                        // value throws NullPointerException, which is not caught here.
                        String sDataValue = entry.getValue().toString();
                        String sColumnName = entry.getKey().toString();
                        jsonObj1.put(sColumnName, sDataValue);
                    }
                    jsoA.put(jsonObj1);
                }
            }
            // A table without rows still adds an empty "list" array.
            jso.put("list", jsoA);

            JSONArray jsoArrOther = new JSONArray();
            for (int rowiIndex = 0; rowiIndex < p_OtherCondition.Rows.size(); rowiIndex++) {
                DataRow cDataRow = p_OtherCondition.Rows.get(rowiIndex);
                if (cDataRow != null) {
                    JSONObject jsonObjO = new JSONObject();
                    Iterator iter = cDataRow.Item.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String sDataValue = entry.getValue().toString();
                        String sColumnName = entry.getKey().toString();
                        jsonObjO.put(sColumnName, sDataValue);
                    }
                    jsoArrOther.put(jsonObjO);
                }
            }
            // The second table is kept apart under "otherlist" and may be empty as well.
            jso.put("otherlist", jsoArrOther);

            //固定操作码
            jso.put("F4", p_SubID);
            // F1 is the string form of FunctionSubmit, while F4 stays a number. Both are put last,
            // so they override any earlier key of the same name.
            jso.put("F1", String.valueOf(HttpFunctionType.FunctionSubmit));
            sData = jso.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ArrayList<String> sFiles = new ArrayList<String>();
        HashMap<String, String> p_sSendFiles = new HashMap<String, String>();
        ArrayList<String> sFilesGet = new ArrayList<String>();
        // With an empty file map nothing is uploaded and the empty upload URL is never opened.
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
