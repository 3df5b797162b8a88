/*
 * Offers a menu of feedback kinds that each open TuwenShangbaoActivity with a fixed "key" and a
 * "type" naming the kind. A location path builds a Baidu LocationClient with high-accuracy, gcj02
 * options and registers a listener. When a fix arrives, the listener submits the stored type with
 * the longitude and latitude and stops the client. The server reply comes through Finished into
 * the handler. A reply with RT "1" shows a success toast and closes the screen, and service
 * failures are logged to the error table.
 */
package com.quameto.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.SysApplication;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.FunctionSubmitService;
import com.welretia.http.service.HttpReturnData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈信息
 */
public class FankuiActivity extends Activity implements OnClickListener,
		ServiceListener {

	private LocationClient mLocationClient;
	public GetMyLocationListener mMyLocationListener;
	public Vibrator mVibrator;
	/**
	 * Location mode and coordinate type passed into the client options by initLocation.
	 */
	private LocationMode tempMode = LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	/**
	 * Feedback kind sent with the location report.
	 */
	private String type = "";
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fankui_xinxi);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {

		LinearLayout chufa = (LinearLayout) findViewById(R.id.ll_fankui_chufa);
		LinearLayout daoku = (LinearLayout) findViewById(R.id.ll_fankui_daoku);
		LinearLayout chuku = (LinearLayout) findViewById(R.id.ll_fankui_chuku);
		LinearLayout daozhan = (LinearLayout) findViewById(R.id.ll_fankui_daozhan);
		LinearLayout huidan = (LinearLayout) findViewById(R.id.ll_fankui_huidan);
		Button tuwenhuibao = (Button) findViewById(R.id.btn_fankui_tuwenhuibao);
		LinearLayout back = (LinearLayout) findViewById(R.id.ll_fankui_xinxi_back);

		chufa.setOnClickListener(this);
		daoku.setOnClickListener(this);
		chuku.setOnClickListener(this);
		daozhan.setOnClickListener(this);
		huidan.setOnClickListener(this);
		tuwenhuibao.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent to the report screen is built for every click, including back, where it is
		// not used.
		Intent intent = new Intent(FankuiActivity.this,
				TuwenShangbaoActivity.class);
		switch (v.getId()) {
		case R.id.ll_fankui_xinxi_back:
			finish();
			break;
		// Every menu entry sends key "yijian" and differs only in the type string, such as "ChuFa"
		// here and "TuWen" for the picture-and-text button.
		case R.id.ll_fankui_chufa:
			Bundle bundleCF = new Bundle();
			bundleCF.putString("key", "yijian");
			bundleCF.putString("type", "ChuFa");
			intent.putExtras(bundleCF);
			startActivity(intent);
			break;
		case R.id.ll_fankui_daoku:
			Bundle bundleD = new Bundle();
			bundleD.putString("key", "yijian");
			bundleD.putString("type", "DaoKu");
			intent.putExtras(bundleD);
			startActivity(intent);
			break;
		case R.id.ll_fankui_chuku:
			Bundle bundleC = new Bundle();
			bundleC.putString("key", "yijian");
			bundleC.putString("type", "ChuKu");
			intent.putExtras(bundleC);
			startActivity(intent);
			break;
		case R.id.ll_fankui_daozhan:
			Bundle bundleDZ = new Bundle();
			bundleDZ.putString("key", "yijian");
			bundleDZ.putString("type", "DaoZhan");
			intent.putExtras(bundleDZ);
			startActivity(intent);
			break;
		case R.id.ll_fankui_huidan:
			Bundle bundleH = new Bundle();
			bundleH.putString("key", "yijian");
			bundleH.putString("type", "HuiDan");
			intent.putExtras(bundleH);
			startActivity(intent);
			break;
		case R.id.btn_fankui_tuwenhuibao:
			Bundle bundleT = new Bundle();
			bundleT.putString("key", "yijian");
			bundleT.putString("type", "TuWen");
			intent.putExtras(bundleT);
			startActivity(intent);
			break;
		}
	}

	/** 百度定位 */
	private void getLocation() {
		// The client must exist before initLocation, which sets options on it. It is started and
		// asked for a location, and the listener is registered afterwards.
		mLocationClient = new LocationClient(getApplicationContext());

		initLocation();
		mLocationClient.start();
		mLocationClient.requestLocation();
		// 注册监听函数
		mMyLocationListener = new GetMyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// 震动设置
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				VIBRATOR_SERVICE);
	}

	/**
	 * 初始化定位模式
	 */
	public void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的坐标类型
		// The value passed to setScanSpan is 0, since the assignment inside the try replaces the
		// 1000.
		int span = 1000;
		try {
			span = 0;
		} catch (Exception e) {
		}
		option.setScanSpan(span);// 设置发起定位请求的间隔时间
		option.setOpenGps(true);// 设置发起定位请求时，是否打开gps进行定位
		option.setIgnoreKillProcess(true);// 设置停止定位时是否保留定位进程
		mLocationClient.setLocOption(option);
	}

	/** 百度定位监听 */
	public class GetMyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Submits using the stored type, then stops the client, so each start yields one
			// report.
			ReadDataFromServer(type, location.getLongitude(),
					location.getLatitude());
			mLocationClient.stop();
		}

	}

	/** 提交反馈信息[type(类型)、longitude(经度)、latitude(纬度)、id] */
	private void ReadDataFromServer(String type, double longitude,
			double latitude) {
		FunctionSubmitService service = new FunctionSubmitService();
		Map<String, String> addCondition = new HashMap<String, String>();
		addCondition.put("type", type);
		// The doubles become text through concatenation, e.g. 116.4 becomes "116.4".
		addCondition.put("longitude", longitude + "");
		addCondition.put("latitude", latitude + "");
		// The id sent is always "0".
		addCondition.put("id", "0");
		service.GetFunctionSubmit(this, Constant.ConstSoftVersion,
				"http://service.example/app/Weixin/Api/loadbefore", Constant.IsOffLine, "SampleCloud", Constant.ReturnCodeHuibao,
				addCondition);
	}

	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		// Failure becomes message code 1 and success keeps the request ID, so the handler can tell
		// an error apart from a submit result.
		Message msg = new Message();
		if (!p_bReturnFlag) {
			msg.what = 1;
		} else {
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case Constant.ReturnCodeHuibao:// 反馈信息提交结果
				HttpReturnData returnData = (HttpReturnData) msg.obj;
				if (returnData != null) {
					try {
						JSONObject jsonObj = returnData.Data;
						if (jsonObj != null) {
							System.out.println("反馈信息：" + returnData.Data.toString());
							// getString throws if RT is absent. The catch below then prints the
							// trace and no toast appears.
							String rt = jsonObj.getString("RT");
							// Any RT other than "1" shows nothing and leaves the screen open.
							if ("1".equals(rt)) {
								Toast.makeText(getApplicationContext(), "反馈成功", Toast.LENGTH_LONG)
										.show();
								finish();
								dialog.cancel();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			// Stores the failure payload in the error table under a tag naming this handler case.
			case 1:
				// Json异常，入库提示
				ErrorMsgDataBaseCase s = new ErrorMsgDataBaseCase();
				s.insertErrorTable(getApplicationContext(),
						"FankuiActivity" + "/" + "handler" + "/" + "case1",
						msg.obj.toString());
				break;

			default:
				break;

			}
		}
	};

}
