/*
 * Runs HttpServiceFunctionGetContact.Call on a new thread and reports through Finished under the
 * same p_SubID: the HttpReturnData and true on return, or the exception message and false on any
 * exception.
 */
package com.welretia.activity.service;

import android.app.Activity;
import android.os.Looper;

import com.welretia.activity.common.ServiceListener;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceFunctionGetContact;

import java.util.Map;

public class FunctionGetContactService {

	public void GetFunctionSubmit(final ServiceListener p_Atcivity
			, final String p_sSoftVersion
			, final String p_sServiceUrl
			, final boolean p_IsOffLine
			, final String p_sModule
			, final int p_SubID
			, final Map<String, String> p_AddCondition){
		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// The listener is cast to Activity inside the try, so a listener that is not
					// an Activity is reported as a failure.
					HttpReturnData returnData = HttpServiceFunctionGetContact.Call((Activity) p_Atcivity,p_sSoftVersion, p_sServiceUrl,p_IsOffLine,p_sModule,p_SubID,p_AddCondition);
					p_Atcivity.Finished(p_SubID, returnData, true);
				} catch (Exception eee) {
					p_Atcivity.Finished(p_SubID, eee.getMessage(), false);
				}
			}
		};
		thread.start();
	}
	
	
	
}
