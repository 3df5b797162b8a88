/*
 * Runs HttpServiceFunctionSubmit.Call on a new thread and reports through Finished under p_SubID,
 * carrying p_position back with the result.
 */
package com.welretia.activity.service;

import android.app.Activity;
import android.os.Looper;

import com.welretia.activity.common.ServiceListener;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceFunctionSubmit;

import java.util.HashMap;
import java.util.Map;

public class  FunctionHuoyuanQiatanService {

	public void GetFunctionSubmit(final ServiceListener p_Atcivity
			, final String p_sSoftVersion
			, final String p_sServiceUrl
			, final boolean p_IsOffLine
			, final String p_sModule
			, final int p_SubID
			, final Map<String, String> p_AddCondition
			, final int p_position){
		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					HttpReturnData returnData = HttpServiceFunctionSubmit.Call((Activity) p_Atcivity
							,p_sSoftVersion
							, p_sServiceUrl
							,p_IsOffLine
							,p_sModule
							,p_SubID
							,p_AddCondition);
					// On success Finished gets a map holding "position" (the int passed in) and
					// "returnData" (the HttpReturnData); on failure it gets the exception message
					// string, so listeners check p_IsSuccess before casting.
					Map<String,Object> p_returnData = new HashMap<String,Object>();
					p_returnData.put("position", p_position);
					p_returnData.put("returnData", returnData);
					p_Atcivity.Finished(p_SubID, p_returnData, true);
				} catch (Exception eee) {
					p_Atcivity.Finished(p_SubID, eee.getMessage(), false);
				}
			}

		};
		thread.start();
	}
}
