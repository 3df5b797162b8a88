/*
 * Runs the login screen's two network calls, YanZhengMa and login, each on a new worker thread,
 * and hands the outcome to the caller's ServiceListener. The HttpReturnData and true go to
 * Finished on success, or the exception message and false on any failure, under a fixed return
 * code. Finished runs on the worker thread, so the listener must move to the UI thread itself
 * before touching views.
 */
package com.welretia.activity.service;

import android.app.Activity;
import android.os.Looper;

import com.welretia.activity.common.ServiceListener;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceGetYanZhengMa;
import com.welretia.http.service.HttpServiceLogin;

public class LoginActivityService {
    public static int ReturnCodeGetYanZhengMa=10;
    public static int ReturnCodeLogin=11;
    public void GetYanZhengMaFunction(final ServiceListener p_Atcivity,final String p_sSoftVersion,final String p_sServiceUrl,final boolean p_IsOffLine
            ,final String p_sModule,final String p_TelNumber) {
        Thread thread=new Thread(){
            public void run(){
                // Gives the worker thread a Looper so objects that require one can be created on
                // it; this run method itself never calls loop().
                Looper.prepare();
                try {
                    // The listener is cast to Activity, so a listener that is not one fails here
                    // with ClassCastException and is reported by the catch with false.
                    HttpReturnData ret=HttpServiceGetYanZhengMa.Call((Activity)p_Atcivity,p_sSoftVersion,p_sServiceUrl,p_IsOffLine,p_sModule,p_TelNumber);
                    p_Atcivity.Finished(ReturnCodeGetYanZhengMa,ret,true);
                }catch (Exception eee) {
                    p_Atcivity.Finished(ReturnCodeGetYanZhengMa,eee.getMessage(),false);
                }

            }
        };
        thread.start();
    }
    public void LoginFunction(final ServiceListener p_Atcivity,final String p_sSoftVersion,final String p_sConstDataBaseFile,final String p_sServiceUrl,final boolean p_IsOffLine
            ,final String p_sModule,final String p_TelNumber,final String p_YanZhengMa) {
        Thread thread=new Thread(){
            public void run(){
                Looper.prepare();
                try {
                    HttpReturnData ret=HttpServiceLogin.Call((Activity)p_Atcivity,p_sSoftVersion,p_sConstDataBaseFile,p_sServiceUrl,p_IsOffLine,p_sModule,p_TelNumber,p_YanZhengMa);
                    p_Atcivity.Finished(ReturnCodeLogin,ret,true);
                }catch (Exception eee) {
                    p_Atcivity.Finished(ReturnCodeLogin,eee.getMessage(),false);
                }

            }
        };
        thread.start();
    }
}
