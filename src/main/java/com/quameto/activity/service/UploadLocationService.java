package com.quameto.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceFunctionUploadLocation;
import com.welretia.local.DataBaseFunction;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLocationService extends Service {

	private DataTable dataTable = null;
	private DataTable otherDataTable = null;
	private DataRow dataUserRow = null;
	private String MachineID = "";

	private int runCount = 1;
	Handler handler = new Handler();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("zkd--service", "onStartConnand-upload");
		super.onStartCommand(intent, flags, startId);
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			Log.i("zkd--gps", "onStart--启动上传位置服务！");
			handler.removeCallbacks(task);
			handler.postDelayed(task, 10000); // 延时任务执行
		} catch (Exception e) {
			ErrorMsgDataBaseCase errorMsgCase = new ErrorMsgDataBaseCase();
			errorMsgCase.insertErrorTable(getApplicationContext(),
					"UploadLocationService/onCreate", e.toString());
		}
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(task);
		stopForeground(true);
		Log.i("zkd--upload", "Destory");
		Intent intent = new Intent("com.quameto.service.destroy");
		sendBroadcast(intent);
		super.onDestroy();
	}

	private Runnable task = new Runnable() {
		public void run() {
			// 每隔10分钟循环执行run方法
			Log.i("zkd--gps", "-----第" + runCount + "次上传地址!");
			uploadLocation();
			runCount++;
			handler.postDelayed(this, 1000 * 60 * 10);
		}
	};

	private void uploadLocation() {
		// 应用尚未建库（开机后还没打开过应用）时跳过本次上传
		if (!DataBaseFunction.IsDBExist(getApplicationContext(), Constant.ConstDataBaseFile)) {
			return;
		}
		try {
			String sSQL = "select * from " + TableNames.TableNameLocationInfo;
			dataTable = DataBase.Read(getApplicationContext(),
					Constant.ConstDataBaseFile, sSQL);

			String sSQLOther = "select * from "
					+ TableNames.TableNameErrorMessage;
			otherDataTable = DataBase.Read(getApplicationContext(),
					Constant.ConstDataBaseFile, sSQLOther);

			String sqlUserData = "select * from "
					+ TableNames.TableNameClientInfo;
			DataTable dataUser = DataBase.Read(getApplicationContext(),
					Constant.ConstDataBaseFile, sqlUserData);
			dataUserRow = dataUser.Rows.get(0);
			MachineID = Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("数据库查询地址出错：" + e.toString());
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();

				HttpReturnData returnData = HttpServiceFunctionUploadLocation.Call(
						getApplicationContext(), Constant.ConstSoftVersion,
						"http://api.example/app/Weixin/Api/loadbefore", Constant.IsOffLine, "YOUR_ROOT_KEY",
						Constant.ReturnCodeUploadLocation, dataTable, otherDataTable,
						dataUserRow, MachineID);

				JSONObject returnJson = returnData.Data;
				if (returnJson != null) {
					System.out.println("位置信息：" + returnJson.toString());
					try {
						String rt = returnJson.getString("RT");
						if ("1".equals(rt)) {
							Log.i("zkd--gps", "上传地址成功！");
							// 只删除已上传的行，上传期间新写入的行留待下次上传
							deleteUploadedRows(TableNames.TableNameLocationInfo, dataTable);
							deleteUploadedRows(TableNames.TableNameErrorMessage, otherDataTable);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	/** Deletes one stored row per uploaded row, matched on all of its columns. */
	private void deleteUploadedRows(String tableName, DataTable uploaded) {
		for (DataRow row : uploaded.Rows) {
			String sWhere = "1=1";
			ArrayList<String> values = new ArrayList<String>();
			for (Map.Entry<String, String> entry : row.Item.entrySet()) {
				sWhere += " and " + entry.getKey() + "=?";
				values.add(entry.getValue());
			}
			DataBase.Write(getApplicationContext(), Constant.ConstDataBaseFile, "delete from " + tableName + " where rowid in (select rowid from "
					+ tableName + " where " + sWhere + " limit 1)", values.toArray());
		}
	}

}
