/*
 * Shows the details of one accepted order and lets the user close it. onCreate fills the views
 * from a DataRow passed in the Intent extras, then asks the server for fresher details. Service
 * callbacks arrive in Finished, which turns each one into a Message for handler; handler redraws
 * the screen or completes the close. Closing starts from a confirm dialog that submits through
 * FunctionSubmitService; on success the screen returns RESULT_OK with the list position and
 * finishes. The loading dialog is shared: it is created in onCreate, replaced when a close starts,
 * and cancelled in every handler branch.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.adapter.MyJiedanHuibaoAdapter;
import com.quameto.adapter.MyJiedanTuoFangAdapter;
import com.quameto.fragment.MyJiedanFragment;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.quameto.view.NoScrollListView;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.FunctionSubmitService;
import com.welretia.activity.service.GetDetailItemService;
import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpCommon;
import com.welretia.http.service.HttpReturnData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJiedanDetailActivity extends Activity implements
		ServiceListener {

	/**
	 * Starts as the row from the Intent and is replaced by the server row after a successful
	 * detail reply; its "m1" value is sent as M18 in both the detail and the close request.
	 */
	private DataRow rowDetailItem = null;
	/**
	 * Position read from the extras and returned unchanged in the result Intent, so the caller can
	 * find the closed item.
	 */
	private int itemPosition;
	/**
	 * Confirm dialog for closing; handler ignores close replies while this is null.
	 */
	private Dialog dialog = null;
	/**
	 * Progress dialog that every handler branch cancels.
	 */
	private Dialog loadingDialog = null;
	private LinearLayout ll_myjiedanDetail_main = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Detail reply: on success the server row replaces the passed-in one and the layout
			// hidden in onCreate is shown again; any exception, such as a bad cast or a failed
			// conversion, is logged under the tag case2.
			case Constant.ReturnCodeMyJiedanDetail:
				try {
					HttpReturnData returnData = (HttpReturnData) msg.obj;
					if (HttpCommon.IsReturnSuccess(returnData)) {
						System.out.println("接单详情："
								+ returnData.Data.toString());
						rowDetailItem = GetDetailItemService
								.ConvertResultJsonToDataRow(returnData.Data);
						ll_myjiedanDetail_main.setVisibility(View.VISIBLE);
						SetDataToControl(rowDetailItem);
						loadingDialog.cancel();
					} else {
						loadingDialog.cancel();
						System.out.println("我的接单详情错误2:"+returnData.Message);
					}
				} catch (Exception e) {
					loadingDialog.cancel();
					new ErrorMsgDataBaseCase().insertErrorTable(
							getApplicationContext(),
							"MyJiedanDetailActivity/handler/case2",
							e.toString());
				}
				break;
			// Close reply, handled only while the confirm dialog is still referenced.
			case Constant.ReturnCodeJiedanJiean:
				if (dialog != null) {
					HttpReturnData returnDataJiean = (HttpReturnData) msg.obj;
					if (returnDataJiean.Data != null) {
						System.out.println("结案信息："
								+ returnDataJiean.Data.toString());
						JSONObject object = returnDataJiean.Data;
						try {
							// rt is not used, but getString throws when "RT" is missing, which
							// sends the reply to the failure toast below.
							String rt = object.getString("RT");
							if (HttpCommon.IsReturnSuccess(returnDataJiean)) {
								loadingDialog.cancel();
								Toast.makeText(getApplicationContext(),
										"结案成功！", Toast.LENGTH_LONG).show();
								// The result carries the position back; setResult runs before
								// finish so the caller receives RESULT_OK.
								Intent intentSet = new Intent(
										MyJiedanDetailActivity.this,
										MyJiedanFragment.class);
								Bundle bundleSet = new Bundle();
								bundleSet.putInt("position", itemPosition);
								intentSet.putExtras(bundleSet);
								setResult(RESULT_OK, intentSet);
								finish();
							} else {
								loadingDialog.cancel();
								Toast.makeText(getApplicationContext(),
										"结案失败！", Toast.LENGTH_LONG).show();
							}
							// Reached after both success and failure, so later close replies are
							// ignored.
							dialog.dismiss();
							dialog = null;
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.cancel();
							Toast.makeText(getApplicationContext(),
									"结案失败！", Toast.LENGTH_LONG).show();
						}
					} else {
						// 没有返回数据（如网络错误），结案失败
						loadingDialog.cancel();
						Toast.makeText(getApplicationContext(),
								"结案失败！", Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Finished maps every failed callback to 1, so msg.obj is whatever the service passed
			// as its failure parameter.
			case 1:
				loadingDialog.cancel();
			    System.out.println("我的接单详情错误:"+msg.obj.toString());
				new ErrorMsgDataBaseCase().insertErrorTable(
						getApplicationContext(),
						"MyJiedanDetailActivity/handler/case1",
						msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myjiedan_detail);

		ll_myjiedanDetail_main = (LinearLayout) findViewById(R.id.ll_myjiedanDetail_main);
		loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载数据...");

		try {
			// Checked once here; the close button reuses this value, so a network change after
			// creation is not seen.
			final boolean isNetWork = FUtils
					.IsNetWorkConnected(MyJiedanDetailActivity.this);
			// The main layout is hidden only when online, because the detail reply then shows it
			// again; offline, the passed-in data stays visible.
			if (isNetWork) {
				ll_myjiedanDetail_main.setVisibility(View.GONE);
			}
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Requires extras holding a DataRow under "source"; without them an exception is
			// caught below and logged, and the screen stays unfilled.
			rowDetailItem = (DataRow) bundle.getSerializable("source");
			itemPosition = bundle.getInt("position");

			// The passed-in row is drawn first, so the screen has content before the server
			// answers.
			SetDataToControl(rowDetailItem);
			ReadDataFromServer(rowDetailItem.GetDataNoNull("m1"));

			LinearLayout back = (LinearLayout) findViewById(R.id.ll_myJiedanDetail_back);
			LinearLayout jiean = (LinearLayout) findViewById(R.id.ll_myJiedanDetail_jiean);
			LinearLayout back_bottom = (LinearLayout) findViewById(R.id.ll_myJiedanDetail_bottom_back);

			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
			back_bottom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
			jiean.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (isNetWork) {
						// Stored in the field so handler knows a close is pending.
						dialog = new AlertDialog.Builder(
								MyJiedanDetailActivity.this)
								.setTitle("结案")
								.setMessage("确定结案吗？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Replaces the earlier loading dialog, so the close
												// reply cancels this new one.
												loadingDialog = LoadingDialog
														.createLoadingDialog(
																MyJiedanDetailActivity.this,
																"正在结案...");
												FunctionSubmitService service = new FunctionSubmitService();
												Map<String, String> addCondition = new HashMap<String, String>();
												// Uses the same M18 key as the detail request plus
												// isget=1; the reply is routed by
												// ReturnCodeJiedanJiean.
												addCondition.put("M18",
														rowDetailItem
																.GetDataNoNull("m1"));
												addCondition.put("isget", "1");
												service.GetFunctionSubmit(
														MyJiedanDetailActivity.this,
														Constant.ConstSoftVersion,
														"http://wx.service.example/fxy/Weixin/Api/loadbefore",
														Constant.IsOffLine,
														Constant.ConstFolderPath, Constant.ReturnCodeJiedanJiean,
														addCondition);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).show();
					} else {
						Toast.makeText(MyJiedanDetailActivity.this, "没有网络连接！",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while setting up the screen is logged under the tag onCreate.
			new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
					"MyJiedanDetailActivity/onCreate", e.toString());
		}
	}

	/**
	 * 将数据填充到相应控件中
	 * 
	 * @param p_DataRow
	 *            源数据
	 */
	private void SetDataToControl(DataRow p_DataRow) {
		TextView tv_myJiedanDetail_beginPlace = (TextView) findViewById(R.id.tv_myJiedanDetail_beginPlace);
		TextView tv_myJiedanDetail_endPlace = (TextView) findViewById(R.id.tv_myJiedanDetail_endPlace);
		TextView tv_myJiedanDetail_huowuLaiyuan = (TextView) findViewById(R.id.tv_myJiedanDetail_huowuLaiyuan);
		TextView tv_myJiedanDetail_request = (TextView) findViewById(R.id.tv_myJiedanDetail_request);
		TextView tv_myJiedanDetail_chengjiaojiage = (TextView) findViewById(R.id.tv_myJiedanDetail_chengjiaojiage);
		TextView tv_myJiedanDetail_huifu = (TextView) findViewById(R.id.tv_myJiedanDetail_huifu);
		TextView tv_myJiedanDetail_yundanId = (TextView) findViewById(R.id.tv_myJiedanDetail_yundanId);
		TextView tv_myJiedanDetail_makeTime = (TextView) findViewById(R.id.tv_myJiedanDetail_makeTime);
		final TextView tv_myJiedanDetail_serial = (TextView) findViewById(R.id.tv_myJiedanDetail_serial);
		NoScrollListView lv_myJiedan_tuofang = (NoScrollListView) findViewById(R.id.lv_myJiedan_tuofang);
		NoScrollListView lv_myJiedan_huibaoContent = (NoScrollListView) findViewById(R.id.lv_myJiedan_huibaoContent);
		LinearLayout ll_myJiedanDetail_phone = (LinearLayout) findViewById(R.id.ll_myJiedanDetail_phone);

		LinearLayout ll_myJiedanBaojiaDetail_lianxidianhua = (LinearLayout) this
				.findViewById(R.id.ll_myJiedanBaojiaDetail_lianxidianhua);
		final TextView tv_myJiedanDetail_lianxidianhua = (TextView) this
				.findViewById(R.id.tv_myJiedanDetail_lianxidianhua);

		LinearLayout ll_myJiedanBaojiaDetail_beizhu = (LinearLayout) this
				.findViewById(R.id.ll_myJiedanBaojiaDetail_beizhu);
		TextView tv_myJiedanDetail_beizhu = (TextView) this
				.findViewById(R.id.tv_myJiedanDetail_beizhu);

		// Fields are read by key from m1 to m20; the two JSON strings under DataDetail and
		// DataProcess hold the nested lists.
		String serialNumber = p_DataRow.GetDataNoNull("m1");
		String beginPlace = p_DataRow.GetDataNoNull("m2");
		String endPlace = p_DataRow.GetDataNoNull("m3");
		String huowulaiyuan = p_DataRow.GetDataNoNull("m4");
		String yunshuRequest = p_DataRow.GetDataNoNull("m5");
		String beizhu = p_DataRow.GetDataNoNull("m6");
		String chengjiaojiage = p_DataRow.GetDataNoNull("m7");
		String huifu = p_DataRow.GetDataNoNull("m9");
		final String yunhaodan = p_DataRow.GetDataNoNull("m12");
		final String fabushijan = p_DataRow.GetDataNoNull("m19");
		String tuofangData = p_DataRow.GetDataNoNull("DataDetail");
		String huibaoData = p_DataRow.GetDataNoNull("DataProcess");
		final String tel = p_DataRow.GetDataNoNull("m20");

		// Each nested JSON string becomes a table whose Rows feed one of the two list adapters.
		DataTable listTuofang = GetDetailItemService
				.ConvertResultJsonToDataTable(tuofangData);
		DataTable listHuibao = GetDetailItemService
				.ConvertResultJsonToDataTable(huibaoData);

		tv_myJiedanDetail_beginPlace.setText(beginPlace);
		tv_myJiedanDetail_endPlace.setText(endPlace);
		tv_myJiedanDetail_huowuLaiyuan.setText(huowulaiyuan);
		tv_myJiedanDetail_request.setText(yunshuRequest);
		Log.i("dev--备注", beizhu);
		// The remark and phone rows are only ever made visible here, never hidden, so a redraw
		// with an empty value keeps the earlier visibility and text.
		if (!"".equals(beizhu)) {
			ll_myJiedanBaojiaDetail_beizhu.setVisibility(View.VISIBLE);
			tv_myJiedanDetail_beizhu.setText(beizhu);
		}
		// A price of "0" is shown as 面议 (negotiable); m9 is handled the same way.
		if ("0".equals(chengjiaojiage)) {
			tv_myJiedanDetail_chengjiaojiage.setText("面议");
		} else {
			tv_myJiedanDetail_chengjiaojiage.setText(chengjiaojiage);
		}
		if ("0".equals(huifu)) {
			tv_myJiedanDetail_huifu.setText("面议");
		} else {
			tv_myJiedanDetail_huifu.setText(huifu);
		}
		tv_myJiedanDetail_yundanId.setText(yunhaodan);

		if (!"".equals(tel)) {
			ll_myJiedanBaojiaDetail_lianxidianhua.setVisibility(View.VISIBLE);
			tv_myJiedanDetail_lianxidianhua.setText(tel);
		}

		MyJiedanTuoFangAdapter adapterTuofang = new MyJiedanTuoFangAdapter(
				this, listTuofang.Rows);
		MyJiedanHuibaoAdapter adapterHuibao = new MyJiedanHuibaoAdapter(this,
				listHuibao.Rows);

		// Only the two list views are null-checked; every other view is assumed to be in the
		// layout.
		if (lv_myJiedan_tuofang != null) {
			lv_myJiedan_tuofang.setAdapter(adapterTuofang);
		}
		if (lv_myJiedan_huibaoContent != null) {
			lv_myJiedan_huibaoContent.setAdapter(adapterHuibao);
		}

		tv_myJiedanDetail_makeTime.setText(fabushijan);
		tv_myJiedanDetail_serial.setText(serialNumber);
		// The listener is set again on each call and captures that call's tel; ACTION_DIAL opens
		// the dialer with the number filled in and places no call.
		ll_myJiedanDetail_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!"".equals(tel)) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:"
									+ tel));
					// Starts the dialer in a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "电话号码为空！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Sends the order id as M18 to the same URL the close request uses; the reply returns through
	 * Finished with ReturnCodeMyJiedanDetail.
	 */
	private void ReadDataFromServer(String p_sID) {
		GetDetailItemService service = new GetDetailItemService();
		Map<String, String> addCondition = new HashMap<String, String>();
		addCondition.put("M18", p_sID);
		service.GetDetailItemFunction(this, Constant.ConstSoftVersion,
				"http://wx.service.example/fxy/Weixin/Api/loadbefore", Constant.IsOffLine,
				Constant.ConstFolderPath, Constant.ReturnCodeMyJiedanDetail, addCondition);
	}

	/**
	 * Service callback. A failed call is posted with what set to 1 whatever its id, so handler's
	 * case 1 catches failures from both requests.
	 */
	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		Message msg = new Message();
		if (!p_bReturnFlag) {
			msg.what = 1;
		} else {
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		// Queues the message, so the reply is handled in handleMessage on the handler's thread,
		// not in this callback.
		handler.sendMessage(msg);
	}
}
