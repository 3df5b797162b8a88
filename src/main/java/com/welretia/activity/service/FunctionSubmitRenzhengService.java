/*
 * Runs HttpServiceFunctionSubmitRenzheng.Call on a new thread, also passing an upload URL and the
 * p_imgUrl map, and reports through Finished under p_SubID: HttpReturnData and true, or the
 * exception message and false.
 */
package com.welretia.activity.service;

import android.app.Activity;
import android.os.Looper;

import com.welretia.activity.common.ServiceListener;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceFunctionSubmitRenzheng;

import java.util.HashMap;
import java.util.Map;

public class  FunctionSubmitRenzhengService {

	public void GetFunctionSubmit(final ServiceListener p_Atcivity
			, final String p_sSoftVersion
			, final String p_sServiceUrl
			, final String p_sUpLoadUrl
			, final boolean p_IsOffLine
			, final String p_sModule
			, final int p_SubID
			, final Map<String, String> p_AddCondition
			, final HashMap<String, String> p_imgUrl){
		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// The Activity cast happens inside the try, so a wrong listener type ends up
					// in the failure callback.
					HttpReturnData returnData = HttpServiceFunctionSubmitRenzheng.Call((Activity) p_Atcivity,p_sSoftVersion, p_sServiceUrl,p_sUpLoadUrl,p_IsOffLine,p_sModule,p_SubID,p_AddCondition,p_imgUrl);
					p_Atcivity.Finished(p_SubID, returnData, true);
				} catch (Exception eee) {
					p_Atcivity.Finished(p_SubID, eee.getMessage(), false);
				}
			}

		};
		thread.start();
	}
}
