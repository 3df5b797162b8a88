package com.quameto.activity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welretia.function.FUtils;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.quameto.service.destroy")) {
			startUploadService(context);
		}
	}

	private void startUploadService(Context context) {
		Log.i("zkd--广播", "服务现启动！");
		
		String uploadServiceName = "com.quameto.activity.service.UploadLocationService";
		boolean tagUpload = FUtils.isServiceWork(context, uploadServiceName);
        if (!tagUpload) {
        	System.out.println("上传位置服务现启动！");
        	Log.i("zkd--重启", "上传位置服务现启动！");
	        Intent serviceUpload = new Intent(context,UploadLocationService.class);
	        context.startService(serviceUpload);
        }
        
        String serviceName = "com.quameto.activity.service.GetLocationService";
		boolean tag = FUtils.isServiceWork(context, serviceName);
        if (!tag) {
        	Log.i("zkd--重启", "获取位置服务现启动！");
	        Intent serviceStart = new Intent(context,GetLocationService.class);
	        context.startService(serviceStart);
		}
        
        String serviceGetData = "com.quameto.activity.service.GetDataFromServService";
		boolean tagGetData = FUtils.isServiceWork(context, serviceGetData);
        if (!tagGetData) {
        	System.out.println("获取信息服务现启动！tag:"+tagGetData);
        	Intent serviceStart = new Intent(context,GetDataFromServService.class);
            context.startService(serviceStart);
        }
	}
}
