package com.quameto.activity.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quameto.activity.MainActivity;
import com.quameto.activity.R;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceFunctionGetData;
import com.welretia.local.DataBaseFunction;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataFromServService extends Service {
	
	private DataRow dataUserRow = null;
	private String MachineID = "";
	private int runCount = 1;
	private MediaPlayer mediaPlayer = null;
	Handler handler = new Handler();
	public NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("zkd--service", "onStartConnand-upload");
		try {
			initNotify();
			Log.i("zkd--news", "启动获取信息服务！");
			handler.removeCallbacks(task);
			handler.postDelayed(task, 1000); // 延时任务执行
		} catch (Exception e) {
			ErrorMsgDataBaseCase errorMsgCase = new ErrorMsgDataBaseCase();
			errorMsgCase.insertErrorTable(getApplicationContext(),
					"GetDataFromServService/onStart", e.toString());
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(task);
		stopForeground(true);
		Log.i("zkd--news", "Destory");
		Intent intent = new Intent("com.quameto.service.destroy");
		sendBroadcast(intent);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private Runnable task = new Runnable() {
		public void run() {
			// 每隔1分钟循环执行run方法
			Log.i("zkd--news", "-----第" + runCount + "次获取信息!");
			getData();
			runCount++;	
			handler.postDelayed(this, 1000*60*1);
		}
	};
	
	private void getData() {
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				// 应用尚未建库（开机后还没打开过应用，无人登录）时跳过本次获取
				if (!DataBaseFunction.IsDBExist(getApplicationContext(), Constant.ConstDataBaseFile)) {
					return;
				}

				String sqlUserData = "select * from " + TableNames.TableNameClientInfo;
				DataTable dataUser = DataBase.Read(getApplicationContext(),Constant.ConstDataBaseFile, sqlUserData);
				dataUserRow = dataUser.Rows.get(0);
				MachineID = Build.SERIAL;

				HttpReturnData returnData = HttpServiceFunctionGetData.Call(
						getApplicationContext(),
						Constant.ConstSoftVersion,
						"http://api.example/app/Weixin/Api/loadbefore",
						Constant.IsOffLine,
						"YOUR_ROOT_KEY",
						Constant.ReturnCodeGetServrData,
						dataUserRow,
						MachineID);

				JSONObject returnJson = returnData.Data;
				if (returnJson != null) {
					System.out.println("获取信息服务："+returnJson.toString());
					Log.i("zkd--news", returnJson.toString());
					try {
						if (returnJson != null) {
							String rt = returnJson.optString("RT");
							if ("1".equals(rt)) {
								Log.i("zkd--news","获取信息成功！");
								
								JSONObject data = returnJson.getJSONObject("data");
								try {
									if (data != null) {
										String str = data.optString("returndata");
										if (!"[]".equals(str)) {
											Log.i("zkd--news--", str);
											JSONArray jsonArr = data.getJSONArray("returndata");
											

											if (jsonArr.length() > 0) {
												mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
												
												if (mediaPlayer != null) {
													mediaPlayer.release(); // 释放上一次的提示音
												}
												mediaPlayer = new MediaPlayer();  
												AssetFileDescriptor file = getApplication().getResources().openRawResourceFd(R.raw.biubiu);
										        try {  
										            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());  
										            mediaPlayer.prepare();  
										        } catch (IOException ioe) {  
										            ioe.printStackTrace();  
										            mediaPlayer.release();
										            mediaPlayer = null;  
										        } finally {
										            file.close();
										        }  
										        if (mediaPlayer != null){  
										        	mediaPlayer.start();
										        }
											}
											
											for (int i = 0; i < jsonArr.length(); i++) {
												JSONObject jsonObj = (JSONObject) jsonArr.get(i);
												if (jsonObj != null) {
													String content = jsonObj.optString("content");
													
													int idCode = 100+i;
													showIntentActivityNotify(idCode, "安途-您有一条新的信息", content);
												}
											}														
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}	
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}
		};
		thread.start();
	}
	
	@SuppressWarnings("deprecation")
	private void initNotify() {
		mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(getApplicationContext());

		mBuilder.setContentTitle("标题").setContentText("内容").setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
		.setTicker("新的信息").setWhen(System.currentTimeMillis())
		.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false).setSmallIcon(R.drawable.icon);

	}

	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	public void showIntentActivityNotify(int notifyId, String who, String what) {
			
		mBuilder.setAutoCancel(true)
		.setContentTitle(who)
		.setContentText(what)
		.setWhen(System.currentTimeMillis())
		.setTicker("您有未读消息");
		
		Intent resultIntent = new Intent(this,
				MainActivity.class);
		resultIntent.putExtra("page", 1);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(pendingIntent);
		
		mNotificationManager.notify(notifyId, 
				mBuilder.build());
	}
}
