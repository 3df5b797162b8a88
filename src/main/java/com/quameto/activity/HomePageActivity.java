/*
 * Home screen that shows a rotating banner of images and routes taps on five menu tiles. Banner
 * URLs come first from a cached JSON row in the local database. A network request then passes this
 * activity as its listener, and the reply reaches Finished, which posts it to handler. The handler
 * parses the reply and calls initCylceView again. Errors from the request or from JSON parsing are
 * written to an error table. The DataPool login flag decides whether a tile opens its page or
 * sends the user to LoginActivity.
 */
package com.quameto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quameto.cycleviewpager.CycleViewPager;
import com.quameto.cycleviewpager.ViewFactory;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.SysApplication;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.GetSearchListService;
import com.welretia.data.DataTable;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpReturnData;
import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends Activity implements
		android.view.View.OnClickListener, ServiceListener {

	/**
	 * Assigned each time initCylceView runs and read by the image click listener.
	 */
	private CycleViewPager cycleViewPager;
	private Dialog dialog = null;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failure path chosen by Finished: the returned object's text is printed and stored
			// under this tag.
			case 1:
				System.out.println("首页错误1:" + msg.obj.toString());
				ErrorMsgDataBaseCase insertError1 = new ErrorMsgDataBaseCase();
				insertError1.insertErrorTable(getApplicationContext(),
						"HomePageActivity/handler/case1", msg.obj.toString());
				break;

			// Success path: Data holds a "picture" key whose value is a string containing a JSON
			// array of URLs, e.g. "[\"a.jpg\",\"b.jpg\"]" gives imgList [a.jpg, b.jpg]. An empty
			// string leaves the current banner as it is. A missing key throws JSONException, which
			// the catch below records.
			case Constant.ReturnCodeGetLunboPicture:
				HttpReturnData mHttpReturnData = (HttpReturnData) msg.obj;
				List<String> imgList = new ArrayList<String>();
				if (null != mHttpReturnData) {
					try {
						JSONObject obj = mHttpReturnData.Data;
						if (obj != null) {
							System.out.println("home页：" + obj.toString());
							String s = obj.getString("picture");
							if ("".equals(s)) {
							}else{
								JSONArray allUrl = new JSONArray(s);
								if (allUrl != null) {
									for (int i = 0; i < allUrl.length(); i++) {
										String url = allUrl.getString(i);
										imgList.add(url);
									}
									initCylceView(imgList);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						System.out.println("首页错误2：" + e.toString());
						ErrorMsgDataBaseCase insertError2 = new ErrorMsgDataBaseCase();
						insertError2.insertErrorTable(getApplicationContext(),
								"HomePageActivity/handler/case2", e.toString());
					}
				}
				break;

			}
		};
	};

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		// When cycling, initCylceView puts a copy of the last image in front of the real ones,
		// which is why position is shifted down by one.
		public void onImageClick(String info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				position = position - 1;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		// Registers with SysApplication, whose exit() is what the back-key dialog calls.
		SysApplication.getInstance().addActivity(this);
		try {
			LinearLayout ll_home_goods = (LinearLayout) findViewById(R.id.ll_home_goods);
			LinearLayout ll_home_orders = (LinearLayout) findViewById(R.id.ll_home_orders);
			LinearLayout ll_home_personal = (LinearLayout) findViewById(R.id.ll_home_personal);
			LinearLayout ll_home_contactService = (LinearLayout) findViewById(R.id.ll_home_contactService);
			LinearLayout ll_home_fankui = (LinearLayout) findViewById(R.id.ll_home_fankui);

			// Loads DataPool, the class onClick reads DataPool.ParameterClient.IsLogin from.
			DataPool.Read(this, Constant.ConstDataBaseFile);
			// The cached banner shows at once; the network reply later rebuilds it with fresh
			// URLs.
			readDataFromDataBase();
			readDataFromService();

			ll_home_goods.setOnClickListener(this);
			ll_home_orders.setOnClickListener(this);
			ll_home_personal.setOnClickListener(this);
			ll_home_contactService.setOnClickListener(this);
			ll_home_fankui.setOnClickListener(this);
		} catch (Exception e) {
			ErrorMsgDataBaseCase insertError3 = new ErrorMsgDataBaseCase();
			insertError3.insertErrorTable(getApplicationContext(),
					"HomePageActivity/onCreate", e.toString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open unless the user
		// confirms exit in the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SysApplication.getInstance().exit();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void readDataFromDataBase() {
		// The filter values match the Type and searchtype sent in readDataFromService; only the
		// first matching row is used.
		String sSQL = "select * from " + TableNames.TableNameSaveLocalJson
				+ " where C32 = 'lunbo' and C31 = '0'";

		DataTable dataTableLocal = DataBase.Read(getApplicationContext(),
				Constant.ConstDataBaseFile, sSQL);
		try {
			// With no cached row nothing is shown until the network reply arrives.
			if (dataTableLocal.Rows.size() > 0) {
				String dataLocal = dataTableLocal.Rows.get(0).GetDataNoNull(
						"C33");

				List<String> imgList = new ArrayList<String>();
				// Column C33 holds JSON of the same shape as the network Data object, parsed the
				// same way as in the handler.
				JSONObject obj = new JSONObject(dataLocal);
				String s = obj.getString("picture");
				if ("".equals(s)) {
					
				} else {
					JSONArray allUrl = new JSONArray(s);
					if (allUrl != null) {
						for (int i = 0; i < allUrl.length(); i++) {
							String url = allUrl.getString(i);
							imgList.add(url);
						}
						initCylceView(imgList);
					}
				}
			}
		} catch (JSONException e) {
			// Unlike the handler, parse errors here are only printed and not written to the error
			// table.
			e.printStackTrace();
		}

	}

	private void readDataFromService() {
		// 从网络取轮播图的图片
		GetSearchListService service = new GetSearchListService();
		// MapService is sent empty; the request parameters travel in MapOther.
		Map<String, String> MapService = new HashMap<String, String>();
		Map<String, String> MapOther = new HashMap<String, String>();
		MapOther.put("Type", "lunbo");
		MapOther.put("searchtype", "0");

		// The return code passed here comes back as p_nID in Finished and selects the handler's
		// banner case.
		service.GetSearchListFunction(this, Constant.ConstSoftVersion,
				"http://wx.example/app/Weixin/Api/loadbefore", Constant.IsOffLine,
				Constant.ConstFolderPath, Constant.ConstDataBaseFile, Constant.ReturnCodeGetLunboPicture, MapService, MapOther);
	}

	/**
	 * For URLs [A, B, C] this builds views [C, A, B, C, A] while infos stays [A, B, C]. An empty
	 * list leaves the pager untouched. Each call replaces the pager's data through setData.
	 */
	private void initCylceView(List<String> imgList) {
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		List<String> infos = new ArrayList<String>();
		List<ImageView> views = new ArrayList<ImageView>();
		int i = 0;
		for (i = 0; i < imgList.size(); i++) {
			infos.add(imgList.get(i));
		}
		if (infos.size() > 0) {
			// 将最后一个ImageView添加进来
			views.add(ViewFactory.getImageView(this,
					infos.get(infos.size() - 1)));
			for (i = 0; i < infos.size(); i++) {
				views.add(ViewFactory.getImageView(this, infos.get(i)));
			}
			// 将第一个ImageView添加进来
			views.add(ViewFactory.getImageView(this, infos.get(0)));

			// 设置循环，在调用setData方法前调用
			cycleViewPager.setCycle(true);

			cycleViewPager.setData(views, infos, mAdCycleViewListener);
			cycleViewPager.setWheel(true);

			cycleViewPager.setTime(3000);
			cycleViewPager
					.setIndicatorCenter();
		}
	}

	@Override
	public void onClick(View v) {
		System.out.println(DataPool.ParameterClient.IsLogin);
		// Logged-in users get all five tiles. The first three open MainActivity with "page" 0, 1
		// or 2.
		if (DataPool.ParameterClient.IsLogin) {
			Intent intent;
			Bundle b;
			switch (v.getId()) {
			case R.id.ll_home_goods:
				intent = new Intent(HomePageActivity.this, MainActivity.class);
				b = new Bundle();
				b.putInt("page", 0);
				intent.putExtras(b);
				startActivity(intent);
				break;
			case R.id.ll_home_orders:
				intent = new Intent(HomePageActivity.this, MainActivity.class);
				b = new Bundle();
				b.putInt("page", 1);
				intent.putExtras(b);
				startActivity(intent);
				break;
			case R.id.ll_home_personal:
				intent = new Intent(HomePageActivity.this, MainActivity.class);
				b = new Bundle();
				b.putInt("page", 2);
				intent.putExtras(b);
				startActivity(intent);
				break;
			case R.id.ll_home_contactService:
				// Kept in the field so both button listeners can dismiss it.
				dialog = new AlertDialog.Builder(HomePageActivity.this)
						.setTitle("联系客服")
						.setMessage("确定拨打客服电话？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// ACTION_CALL dials directly and needs the CALL_PHONE
										// permission.
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:055501234567"));
										startActivity(intent);
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialog.dismiss();
									}
								}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			case R.id.ll_home_fankui:
				if (DataPool.ParameterClient.IsLogin) {
					// Feedback opens only when the network is connected; otherwise a toast is
					// shown.
					boolean flag = FUtils.IsNetWorkConnected(this);
					if (flag) {
						intent = new Intent(HomePageActivity.this,
								FankuiActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(HomePageActivity.this, "网络没有连接！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请登录",
							Toast.LENGTH_LONG).show();
					Intent loginIntent = new Intent(HomePageActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				}

				break;

			default:
				break;
			}
		} else {
			// 未登录时只有下单按钮可用
			if (R.id.ll_home_goods == v.getId()) {
				Intent intent = new Intent(HomePageActivity.this,
						MainActivity.class);
				Bundle b = new Bundle();
				b.putInt("page", 0);
				intent.putExtras(b);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "请登入",
						Toast.LENGTH_LONG).show();
				Intent loginIntent = new Intent(HomePageActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			}
		}
	}

	@Override
	protected void onResume() {
		// Reloaded on every return to this screen, so the login flag read by onClick reflects
		// changes made while another screen was in front.
		DataPool.Read(this, Constant.ConstDataBaseFile);
		super.onResume();
	}

	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		// A failed call is sent as what = 1 with its parameter as the error text. A successful one
		// uses p_nID as what, so its HttpReturnData reaches the matching handler case.
		Message msg = new Message();
		if (!p_bReturnFlag) {
			msg.what = 1;
		} else {
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		handler.sendMessage(msg);
	}
}
