/*
 * Runs HttpServiceFunctionSubmitList.Call with two DataTable arguments on a new thread and reports
 * through Finished under p_SubID: HttpReturnData and true, or the exception message and false.
 */
package com.welretia.activity.service;

import android.app.Activity;
import android.os.Looper;

import com.welretia.activity.common.ServiceListener;
import com.welretia.data.DataTable;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceFunctionSubmitList;

public class FunctionSubmitListService {

	
	public void GetFunctionSubmit(final ServiceListener p_Atcivity
			, final String p_sSoftVersion
			, final String p_sServiceUrl
			, final boolean p_IsOffLine
			, final String p_sModule
			, final int p_SubID
			, final DataTable p_AddCondition
			, final DataTable p_OtherCondition){
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Finished is called on this worker thread, not the UI thread, so listeners must
				// post any view changes themselves.
				Looper.prepare();
				try {
					HttpReturnData returnData = HttpServiceFunctionSubmitList.Call((Activity) p_Atcivity,p_sSoftVersion, p_sServiceUrl,p_IsOffLine,p_sModule,p_SubID,p_AddCondition,p_OtherCondition);
					p_Atcivity.Finished(p_SubID, returnData, true);
				} catch (Exception eee) {
					p_Atcivity.Finished(p_SubID, eee.getMessage(), false);
				}
			}
		};
		thread.start();
	}
	
}
