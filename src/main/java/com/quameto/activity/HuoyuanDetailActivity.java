/*
 * Shows one freight-source record passed in the launching Intent under "source", then reloads that
 * record from the server and lets the user submit a price or open the dialer for the listed phone.
 * onCreate draws the passed DataRow with SetDataToControl, then ReadDataFromServer requests the
 * full record. Each service reply comes back through Finished, which wraps it in a Message for the
 * handler, so view updates run on the main thread. The handler redraws with the fresh row or
 * closes the price dialog after a submit. The fields dialog, loadingDialog and edt_baojia_jiage
 * are shared by baojiaDialog and the handler, so baojiaDialog must set them before a submit result
 * arrives.
 */
package com.quameto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.quameto.utils.SysApplication;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.common.ServiceReturnMessage;
import com.welretia.activity.service.FunctionSubmitService;
import com.welretia.activity.service.GetDetailItemService;
import com.welretia.data.DataRow;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpCommon;
import com.welretia.http.service.HttpReturnData;

import java.util.HashMap;
import java.util.Map;

/**
 * 货源详情页面
 * 
 */
public class HuoyuanDetailActivity extends Activity implements ServiceListener {

	/**
	 * Starts as the row from the Intent and is replaced by the converted server row when the
	 * detail request succeeds.
	 */
	private DataRow rowDetailItem = null;
	/**
	 * Non-null only from baojiaDialog until a submit result closes it; the handler drops submit
	 * results while it is null.
	 */
	private Dialog dialog = null;// 报价dialog
	/**
	 * Replaced on every submit click, so the handler always cancels the most recent loading
	 * dialog.
	 */
	private Dialog loadingDialog = null;// 加载中Dialog
	/**
	 * Read on submit, and used by the handler for its window token when hiding the keyboard.
	 */
	private EditText edt_baojia_jiage = null;// 报价输入框

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is 1 for any failed call, whichever request it was, because Finished drops
			// the request code on failure; otherwise it is the request's own return code.
			switch (msg.what) {
			case 1:// 报错，走底层错误传递
				loadingDialog.cancel();
				System.out.println("货源详情错误1:" + msg.obj.toString());
				ErrorMsgDataBaseCase errorDB = new ErrorMsgDataBaseCase();
				errorDB.insertErrorTable(getApplicationContext(),
						"HuoyuanDetailActivity/handler/case1",
						msg.obj.toString());
				break;
			case Constant.ReturnCodeHuoYuanDetail:// 获取货源详情
				try {
					HttpReturnData resultDetailItem = (HttpReturnData) msg.obj;
					// On success the JSON Data becomes a new row and every view is redrawn;
					// SetDataToControl also rebinds the click listeners, so they capture the fresh
					// phone, number and price.
					if (HttpCommon.IsReturnSuccess(resultDetailItem)) {
						rowDetailItem = GetDetailItemService
								.ConvertResultJsonToDataRow(resultDetailItem.Data);
						SetDataToControl(rowDetailItem);
						loadingDialog.cancel();
					} else {
						loadingDialog.cancel();
						System.out.println("货源详情错误2:"
								+ resultDetailItem.Message);
					}
				} catch (Exception e) {
					// Any exception while converting or drawing the row is written to the error
					// table under the case2 tag instead of reaching the user.
					loadingDialog.cancel();
					ErrorMsgDataBaseCase errorDB2 = new ErrorMsgDataBaseCase();
					errorDB2.insertErrorTable(getApplicationContext(),
							"HuoyuanDetailActivity/handler/case2",
							e.toString());
				}
				break;
			case Constant.ReturnCodeHuoYuanQiangdan:// 报价回调
				if (dialog != null) {
					HttpReturnData result = (HttpReturnData) msg.obj;
					// When Data is present, success shows a toast; on failure ServerErrorMessage
					// is set before GetMessage(result) builds the text, and the toast is shown
					// only if that text is non-empty.
					if (result.Data != null) {
						if (HttpCommon.IsReturnSuccess(result)) {
							loadingDialog.cancel();// 隐藏加载中dialog
							Toast.makeText(getApplicationContext(), "报价成功！", Toast.LENGTH_LONG)
									.show();
						} else {
							loadingDialog.cancel();// 隐藏加载中dialog
							ServiceReturnMessage message = new ServiceReturnMessage();
							message.ServerErrorMessage = "报价失败";
							String sMessage = message.GetMessage(result);
							if (sMessage.length() > 0)
								Toast.makeText(getApplicationContext(),
										sMessage, Toast.LENGTH_LONG).show();
						}
						// 关闭软键盘
						InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden with the price field's window token, so this must
						// run before dialog.dismiss() detaches that field.
						imm.hideSoftInputFromWindow(edt_baojia_jiage
								.getWindowToken(), 0);
						dialog.dismiss();
						dialog = null;// 并将活动的AlertDialog置空
					} else {
						// The call failed: both dialogs close and its message is shown.
						loadingDialog.cancel();// 隐藏加载中dialog
						ServiceReturnMessage message = new ServiceReturnMessage();
						message.ServerErrorMessage = "报价失败";
						// Unlike the branch above, this toast is shown without checking that the
						// message is non-empty.
						Toast.makeText(getApplicationContext(), message.GetMessage(result), Toast.LENGTH_LONG).show();
						dialog.dismiss();
						dialog = null;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//  去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_huoyuan_detail);
		/** 添加到sysActivities销毁集合 */
		SysApplication.getInstance().addActivity(this);

		// This first loading dialog covers the detail request started below.
		loadingDialog = LoadingDialog.createLoadingDialog(
				HuoyuanDetailActivity.this, "正在加载数据...");

		try {
			Intent intent = this.getIntent();
			// If the Intent has no extras or no "source" row, the exception is caught below and
			// logged, and the back listeners are never set.
			rowDetailItem = (DataRow) intent.getExtras().getSerializable(
					"source");
			// Drawing the passed row first fills the screen while the server request is still
			// running.
			SetDataToControl(rowDetailItem);
			// 从网络获取货源详情
			ReadDataFromServer(rowDetailItem.GetDataNoNull("m1"));
			// 返回监听
			LinearLayout back = (LinearLayout) this
					.findViewById(R.id.ll_goodsDetail_back);
			LinearLayout back_bottom = (LinearLayout) this
					.findViewById(R.id.ll_huoyuanDetail_bottom_back);
			// The top and bottom back areas both just finish the activity.
			back.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			back_bottom.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			ErrorMsgDataBaseCase errorDB = new ErrorMsgDataBaseCase();
			errorDB.insertErrorTable(getApplicationContext(),
					"HuoyuanDetailActivity/onCreate", e.toString());
		}
	}

	/**
	 * 设置数据到控件上
	 * 
	 * @param p_DataRow
	 */
	private void SetDataToControl(DataRow p_DataRow) {

		TextView tv_goodsDetail_beginPlace = (TextView) this
				.findViewById(R.id.tv_goodsDetail_beginPlace);
		TextView tv_goodsDetail_endPlace = (TextView) this
				.findViewById(R.id.tv_goodsDetail_endPlace);
		TextView tv_goodsDetail_deliver = (TextView) this
				.findViewById(R.id.tv_goodsDetail_deliver);
		TextView tv_goodsDetail_goodsStyle = (TextView) this
				.findViewById(R.id.tv_goodsDetail_goodsStyle);
		TextView tv_goodsDetail_yaoqiu = (TextView) this
				.findViewById(R.id.tv_goodsDetail_yaoqiu);
		TextView tv_goodsDetail_goodsWeight = (TextView) this
				.findViewById(R.id.tv_goodsDetail_goodsWeight);
		TextView tv_goodsDetail_goodsVolumn = (TextView) this
				.findViewById(R.id.tv_goodsDetail_goodsVolumn);
		TextView tv_goodsDetail_makeTime = (TextView) this
				.findViewById(R.id.tv_goodsDetail_makeTime);
		TextView tv_goodsDetail_serial = (TextView) this
				.findViewById(R.id.tv_goodsDetail_serial);
		LinearLayout ll_goodsDetail_quote = (LinearLayout) this
				.findViewById(R.id.ll_goodsDetail_quote);
		TextView tv_goodsDetail_quote = (TextView) this
				.findViewById(R.id.tv_goodsDetail_quote);
		final LinearLayout btn_huoyuanDetail_baojia = (LinearLayout) this
				.findViewById(R.id.ll_huoyuanDetail_baojia);
		final ImageView img_huoyuanDetail_phone = (ImageView) this
				.findViewById(R.id.img_huoyuanDetail_phone);
		TextView tv_goodsDetail_chexing = (TextView) this
				.findViewById(R.id.tv_goodsDetail_chexing);
		TextView tv_goodsDetail_chechang = (TextView) this
				.findViewById(R.id.tv_goodsDetail_chechang);
		LinearLayout ll_goodsDetail_chexing = (LinearLayout) this
				.findViewById(R.id.ll_goodsDetail_chexing);
		LinearLayout ll_goodsDetail_chechang = (LinearLayout) this
				.findViewById(R.id.ll_goodsDetail_chechang);

		TextView tv_huoyuanDetail_baojia = (TextView) this
				.findViewById(R.id.tv_huoyuanDetail_baojia);// 报价按钮文字

		// Column codes map to fields: m2 start, m3 end, m12 departure time, m4 goods type, m6
		// weight, m5 volume, m17 vehicle need, m13 release time, m1 order number, m10 price, m20
		// negotiation flag, m8 phone.
		final String beginPlace = p_DataRow.GetDataNoNull("m2");
		final String endPlace = p_DataRow.GetDataNoNull("m3");
		String deliveryTime = p_DataRow.GetDataNoNull("m12");// 发车时间
		String goodsStyle = p_DataRow.GetDataNoNull("m4");
		String goodsWeight = p_DataRow.GetDataNoNull("m6");
		String goodsVolume = p_DataRow.GetDataNoNull("m5");
		String needCarStyle = p_DataRow.GetDataNoNull("m17");
		String releaseTime = p_DataRow.GetDataNoNull("m13");
		final String serialNumber = p_DataRow.GetDataNoNull("m1");// 货源单号
		final String baojia = p_DataRow.GetDataNoNull("m10");
		String qiatan = p_DataRow.GetDataNoNull("m20");
		final String tel = p_DataRow.GetDataNoNull("m8");

		String chexing = p_DataRow.GetDataNoNull("m21");
		String chechang = p_DataRow.GetDataNoNull("m22");

		// The vehicle type and length rows are only made visible here, never hidden, so a redraw
		// with empty values leaves them as an earlier call set them.
		if (!"".equals(chexing)) {
			tv_goodsDetail_chexing.setText(chexing);
			ll_goodsDetail_chexing.setVisibility(View.VISIBLE);
		}
		if (!"".equals(chechang)) {
			tv_goodsDetail_chechang.setText(chechang);
			ll_goodsDetail_chechang.setVisibility(View.VISIBLE);
		}

		tv_goodsDetail_beginPlace.setText(beginPlace);
		tv_goodsDetail_endPlace.setText(endPlace);
		tv_goodsDetail_deliver.setText(deliveryTime);
		if ("".equals(goodsStyle)) {
			goodsStyle = "未填写";
			tv_goodsDetail_goodsStyle.setText(goodsStyle);
		} else {
			tv_goodsDetail_goodsStyle.setText(goodsStyle);
		}
		tv_goodsDetail_yaoqiu.setText(needCarStyle);
		// The unit is appended even to an empty value, so "" shows as " 吨".
		tv_goodsDetail_goodsWeight.setText(goodsWeight + " 吨");
		tv_goodsDetail_goodsVolumn.setText(goodsVolume + " 立方米");
		// The three price checks run in order: "1500" shows "1500", "0" is first set to "0" and
		// then overwritten with "面议", and "" hides the row.
		if (!"".equals(baojia)) {
			ll_goodsDetail_quote.setVisibility(View.VISIBLE);
			tv_goodsDetail_quote.setText(baojia);
		}
		if ("0".equals(baojia)) {
			ll_goodsDetail_quote.setVisibility(View.VISIBLE);
			tv_goodsDetail_quote.setText("面议");
		}
		if ("".equals(baojia)) {
			ll_goodsDetail_quote.setVisibility(View.GONE);
		}

		// Both "1" and "0" attach the same price-dialog listener, and only "1" relabels the
		// button; any other value attaches none here, so a listener from an earlier call stays.
		if ("1".equals(qiatan)) {// 洽谈中的货源
			tv_huoyuanDetail_baojia.setText("修改价格");
			btn_huoyuanDetail_baojia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					baojiaDialog(tel, serialNumber, baojia);
				}
			});

		} else if ("0".equals(qiatan)) {// 普通的货源
			btn_huoyuanDetail_baojia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					baojiaDialog(tel, serialNumber, baojia);
				}
			});
		}
		tv_goodsDetail_makeTime.setText(releaseTime);
		tv_goodsDetail_serial.setText(serialNumber);

		img_huoyuanDetail_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call. An empty phone shows a toast instead.
				if (!"".equals(tel)) {
					Intent phoneIntent = new Intent(
							Intent.ACTION_DIAL, Uri.parse("tel:"
									+ tel));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(phoneIntent);
				} else {
					Toast.makeText(getApplicationContext(), "电话号码为空！", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	/**
	 * 显示报价对话框
	 * 
	 * @param tel
	 * @param serialNumber
	 * @param baojia
	 */
	private void baojiaDialog(String tel, final String serialNumber,
			String baojia) {
		// Each call builds a new AlertDialog and overwrites the dialog field, so the handler only
		// ever sees the latest one.
		LinearLayout baojiaView = (LinearLayout) LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.dialog_baojia, null);
		dialog = new AlertDialog.Builder(HuoyuanDetailActivity.this)
				.create();
		// The custom view is set on the window after show(), because AlertDialog installs its own
		// layout when first shown and would replace anything set earlier.
		dialog.show();
		dialog.getWindow().setContentView(baojiaView);
		// 允许对话框中的输入框获取焦点并弹出软键盘
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Asks for the keyboard to be open as soon as the dialog window gets focus.
		dialog.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		edt_baojia_jiage = (EditText) baojiaView
				.findViewById(R.id.edt_baojia_jiage);
		TextView tv_baojia_tel = (TextView) baojiaView
				.findViewById(R.id.tv_baojia_tel);
		final Button btn_baojia_tijiao = (Button) baojiaView
				.findViewById(R.id.btn_baojia_tijiao);
		ImageView img_baojia_call = (ImageView) baojiaView
				.findViewById(R.id.img_baojia_call);

		tv_baojia_tel.setText(tel);
		edt_baojia_jiage.setTextColor(Color.parseColor("#000000"));

		if (!"".equals(baojia)) {
			// The current price is only a hint, not text, so submitting without typing sends an
			// empty price.
			edt_baojia_jiage.setHint(baojia);
		}

		// 提交功能
		btn_baojia_tijiao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Disabled to stop repeat submits; enabled again when there is no network.
				btn_baojia_tijiao.setEnabled(false);
				// A fresh loading dialog is created on every click, replacing the field the
				// handler cancels.
				loadingDialog = LoadingDialog.createLoadingDialog(
						HuoyuanDetailActivity.this, "正在加载数据...");
				// The typed text is sent as is, with no number check, so it may be empty.
				String jiage = edt_baojia_jiage.getText().toString();
				System.out.println("提交报价" + jiage + "单号：" + serialNumber);
				// 判断是否有网络连接
				boolean isNetWork = FUtils
						.IsNetWorkConnected(HuoyuanDetailActivity.this);
				if (isNetWork) {
					FunctionSubmitService service = new FunctionSubmitService();
					Map<String, String> addCondition = new HashMap<String, String>();
					addCondition.put("price", jiage);
					addCondition.put("fromtype", "driver");
					// The request carries price, fromtype "driver" and the order number as M18,
					// and is tagged with ReturnCodeHuoYuanQiangdan so Finished routes its result
					// to the price case.
					addCondition.put("M18", serialNumber);
					service
							.GetFunctionSubmit(
									HuoyuanDetailActivity.this,
									Constant.ConstSoftVersion,
									"http://api.example/app/Weixin/Api/loadbefore",
									Constant.IsOffLine, Constant.ConstFolderPath, Constant.ReturnCodeHuoYuanQiangdan,
									addCondition);
				} else {
					loadingDialog.cancel();
					Toast.makeText(HuoyuanDetailActivity.this, "没有网络连接！", Toast.LENGTH_LONG)
							.show();
					btn_baojia_tijiao.setEnabled(true);
				}
			}
		});

		// 报价单拨打电话方法
		img_baojia_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(tel)) {
					Intent phoneIntent = new Intent(
							Intent.ACTION_DIAL, Uri.parse("tel:"
									+ tel));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(phoneIntent);
				} else {
					Toast.makeText(getApplicationContext(), "电话号码为空！", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

	}

	// 从网络读取货源详情
	private void ReadDataFromServer(String p_sID) {
		// Asks for the record by its order number under key M18 and tags the reply with
		// ReturnCodeHuoYuanDetail.
		GetDetailItemService service = new GetDetailItemService();
		Map<String, String> addCondition = new HashMap<String, String>();
		addCondition.put("M18", p_sID);
		service.GetDetailItemFunction(this, Constant.ConstSoftVersion,
				"http://api.example/app/Weixin/Api/loadbefore",
				Constant.IsOffLine, Constant.ConstFolderPath, Constant.ReturnCodeHuoYuanDetail, addCondition);
	}

	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		Message msg = new Message();
		// A false return flag forces what to 1, so every failure reaches the generic case 1 branch
		// along with its parameter.
		if (!p_bReturnFlag) {
			msg.what = 1;
		} else {
			msg.what = p_nID;
		}

		msg.obj = p_Parameter;
		// Posting rather than handling inline keeps the view work on the handler's thread,
		// whatever thread the service calls back from.
		handler.sendMessage(msg);
	}

}
