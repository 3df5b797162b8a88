package com.quameto.activity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welretia.function.FUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.i("zkd--service", "开机启动！");
        
        String serviceName = "com.quameto.activity.service.GetLocationService";
		boolean tag = FUtils.isServiceWork(context, serviceName);
        if (!tag) {
        	Log.i("zkd--开机启动", "获取位置服务现启动！");
	        Intent serviceStart = new Intent(context,GetLocationService.class);
	        context.startService(serviceStart);
		}
        
        String uploadServiceName = "com.quameto.activity.service.UploadLocationService";
		boolean tagUpload = FUtils.isServiceWork(context, uploadServiceName);
        if (!tagUpload) {
        	Log.i("zkd--开机启动", "上传位置服务现启动！");
	        Intent serviceUpload = new Intent(context,UploadLocationService.class);
	        context.startService(serviceUpload);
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
