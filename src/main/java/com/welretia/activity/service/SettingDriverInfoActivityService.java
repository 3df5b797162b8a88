/*
 * Starts the driver-info upload and the driver-info fetch on separate worker threads and reports
 * each outcome to the ServiceListener through Finished. Both pass the caller's p_SubID as the code
 * given to Finished, so the listener tells responses apart by the id it supplied. Only the fetch
 * also keeps its last successful result in the shared static returnData.
 */
package com.welretia.activity.service;

import android.app.Activity;
import android.os.Looper;

import com.welretia.activity.common.ServiceListener;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceGetDriverInfo;
import com.welretia.http.service.HttpServiceSettingDriverInfo;

import java.util.HashMap;

public class SettingDriverInfoActivityService {
   /**
    * Shared by every instance. It stays null until the first successful fetch and is left
    * unchanged when a fetch fails, because the assignment sits only on the success path before
    * Finished.
    */
   public static HttpReturnData returnData;
    public void SettingDriverInfoFunction(final ServiceListener p_Atcivity,final String p_sSoftVersion,final String p_sConstDataBaseFile,final String p_sUpLoadFile,final String p_sServiceUrl,final boolean p_IsOffLine
            ,final String p_sModule,final int p_SubID,final String p_userName, final HashMap<String,String> p_imgUrl) {
        Thread thread=new Thread(){
            public void run(){
                Looper.prepare();
                try {
                    HttpReturnData ret=HttpServiceSettingDriverInfo.Call((Activity)p_Atcivity,p_sSoftVersion,p_sConstDataBaseFile,p_sUpLoadFile,p_sServiceUrl,p_IsOffLine,p_sModule,p_SubID,p_userName,p_imgUrl);
                    // p_SubID is both sent to the server call and echoed back as the result code.
                    p_Atcivity.Finished(p_SubID,ret,true);
                }catch (Exception eee) {
                    p_Atcivity.Finished(p_SubID,eee.getMessage(),false);
                }

            }
        };
        thread.start();
    }

    /**
     * 获取司机信息，结果同时保存在 returnData 中
     */
    public void GettingDriverInfoFunction(final ServiceListener p_Atcivity,final String p_sSoftVersion,final String p_sServiceUrl,final boolean p_IsOffLine
            ,final String p_sModule,final int p_SubID) {
        Thread thread=new Thread(){
            public void run(){
                Looper.prepare();
                try {
                    HttpReturnData ret=HttpServiceGetDriverInfo.Call((Activity)p_Atcivity,p_sSoftVersion,p_sServiceUrl,p_IsOffLine,p_sModule,p_SubID);
                    returnData=ret;
                    p_Atcivity.Finished(p_SubID,ret,true);
                }catch (Exception eee) {
                    p_Atcivity.Finished(p_SubID,eee.getMessage(),false);
                }

            }
        };
        thread.start();
    }

}
