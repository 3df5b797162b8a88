package com.quameto.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.local.DataBaseFunction;

public class GetLocationService extends Service {
	
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	
	private int runCount = 1;
	Handler handler = new Handler();
	
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	
	public Vibrator mVibrator;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("zkd--service", "onStartConnand-get");
		super.onStartCommand(intent, flags, startId);
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		try {
			Log.i("zkd--gps", "onStart--启动获取位置服务！");
			handler.removeCallbacks(task);
			handler.postDelayed(task, 5000); // 延时任务执行
		} catch (Exception e) {
			ErrorMsgDataBaseCase errorMsgCase = new ErrorMsgDataBaseCase();
			errorMsgCase.insertErrorTable(getApplicationContext(), "GetLocationService/case1",e.toString());
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(task);
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		stopForeground(true);
		Log.i("zkd--getLocation", "Destory");
		Intent intent = new Intent("com.quameto.service.destroy");
		sendBroadcast(intent);
		super.onDestroy();
	}

	private Runnable task = new Runnable() {
		public void run() {
			// 每隔10分钟循环执行run方法
			Log.i("zkd--gps插入", "-----第" + runCount + "次获取地址!");
			getLocation();
			runCount++;	
			handler.postDelayed(this, 1000*60*10);
		}
	};
	
	private void getLocation() {
		/*************************百度定位***************************/
		// 应用尚未建库（开机后还没打开过应用）时跳过本次定位
		if (!DataBaseFunction.IsDBExist(getApplicationContext(), Constant.ConstDataBaseFile)) {
			return;
		}
		if (mLocationClient != null) {
			mLocationClient.stop(); // 上一轮未取到位置的定位
		}
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        initLocation();
        mLocationClient.start();
        mLocationClient.requestLocation();
        
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数
	    
	    mVibrator =(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
	}
	
	/**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {
    	
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null){
            	mLocationClient.stop();
                return;
            }          
            
            String sTime = location.getTime();
            double dLongitude = location.getLongitude();
            double dLatitude = location.getLatitude();
            Log.i("zkd--gps","位置："+dLatitude+","+dLongitude+","+sTime);
    		
    		if(sTime!=null){		
    			DataBase.CreateDB(getApplicationContext(), Constant.ConstDataBaseFile);
    			String sSQL = "insert into "
						+ TableNames.TableNameLocationInfo
						+ "(C22,C21,C23"
						+ ") values('" + dLongitude + "','" + dLatitude + "','"
						+ sTime + "')";
				DataBase.Write(getApplicationContext(),
						Constant.ConstDataBaseFile, sSQL);
    			Log.i("zkd--gps", "获取位置插入成功！");
    			mLocationClient.stop();
    		}

            
        }
    }
        
    public void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        int span=1000;
        try {
            span = 0;
        } catch (Exception e) {
        }
        option.setScanSpan(span);//设置发起定位请求的时间间隔,单位ms
        option.setOpenGps(true);
        option.setIgnoreKillProcess(true);//设置定位SDK内部
        mLocationClient.setLocOption(option);
    }
    
}
