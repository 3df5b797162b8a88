/*
 * Collects free-text feedback, shows a live character counter, and submits the text through
 * FunctionSubmitService. Submit disables its button first, and the failure branches re-enable it.
 * The service answers through Finished, which posts a Message to handler. When RT is "1", the
 * handler shows a thanks toast and closes the activity. The notification helpers depend on
 * initNotify having set mBuilder and mNotificationManager before showIntentActivityNotify posts a
 * notification that opens MainActivity on page 0.
 */
package com.quameto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.FunctionSubmitService;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpReturnData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YijianFankuiActivity extends Activity implements
		ServiceListener {

	/**
	 * Shown as the limit in the counter text and compared with editLength before it is refreshed.
	 */
	private static final int MAX_LENGTH = 200; // 意见反馈的最大字数
	/**
	 * Cached length written by onTextChanged and read by the other two callbacks to draw the
	 * counter.
	 */
	private int editLength = 0;// 意见反馈的输入的字数
	private Button tijiao = null;
	private Dialog loadingDialog = null;

	public NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fankui);
		try {
			LinearLayout back = (LinearLayout) this
					.findViewById(R.id.ll_fankui_back);
			tijiao = (Button) this.findViewById(R.id.btn_fankui_tijiao);
			final EditText edit = (EditText) this
					.findViewById(R.id.edt_homeFankui);
			final TextView text = (TextView) this
					.findViewById(R.id.tv_fankui_jilu);

			// beforeTextChanged runs before the edit and shows the old count; afterTextChanged
			// runs after onTextChanged and shows the new one, so typing one character into an
			// empty field shows 0/200 and then 1/200.
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// The refresh runs only while the stored count is at most MAX_LENGTH, so a
					// stored value of 200 still refreshes and 201 does not.
					if (editLength <= MAX_LENGTH) {
						editLength = edit.getText().length();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					text.setText(editLength + "/" + MAX_LENGTH);
				}

				@Override
				public void afterTextChanged(Editable s) {
					text.setText(editLength + "/" + MAX_LENGTH);
				}
			});

			tijiao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabling before any check stops a second tap from starting another request
					// while this one is pending.
					tijiao.setClickable(false);
					String content = edit.getText().toString();
					// Only an exactly empty string is rejected; text made of spaces passes.
					if ("".equals(content)) {
						Toast.makeText(getApplicationContext(), "请输入内容！", Toast.LENGTH_LONG)
								.show();
						tijiao.setClickable(true);
					} else {
						boolean isNetWork = FUtils
								.IsNetWorkConnected(YijianFankuiActivity.this);
						if (isNetWork) {
							// This dialog is dismissed by handler in each reply branch that runs.
							loadingDialog = LoadingDialog.createLoadingDialog(
									YijianFankuiActivity.this, "正在提交...");
							submitToService(content);
						} else {
							Toast.makeText(YijianFankuiActivity.this,
									"没有网络连接！", Toast.LENGTH_LONG).show();
							tijiao.setClickable(true);
						}
					}
				}
			});

			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			// Any exception while wiring the views is recorded in the error table instead of being
			// thrown.
			new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
					"YijianFankuiActivity/onCreate", e.toString());
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 请求错误。
				loadingDialog.cancel();
				tijiao.setClickable(true);
				System.out.println("意见反馈错误:" + msg.obj.toString());
				new ErrorMsgDataBaseCase().insertErrorTable(
						getApplicationContext(),
						"YijianFankuiActivity/handler", msg.obj.toString());
				break;
			case Constant.ReturnCodeYijianFankui:// 意见反馈
				HttpReturnData returnData = (HttpReturnData) msg.obj;
				if (returnData != null) {
					JSONObject jsonObj = returnData.Data;
					if (jsonObj != null) {
						System.out.println("意见反馈：" + returnData.Data.toString());
						try {
							String rt = jsonObj.getString("RT");
							// RT "1" is success and closes the screen; other RT values or a
							// missing Data object cancel the dialog, re-enable submit and show a
							// failure toast.
							if ("1".equals(rt)) {
								loadingDialog.cancel();
								Toast.makeText(getApplicationContext(),
										"感谢您的反馈！", Toast.LENGTH_LONG).show();
								finish();
							} else {
								loadingDialog.cancel();
								tijiao.setClickable(true);
								Toast.makeText(getApplicationContext(),
										"反馈失败！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.cancel();
							tijiao.setClickable(true);
						}
					} else {
						loadingDialog.cancel();
						tijiao.setClickable(true);
						Toast.makeText(getApplicationContext(),
								"反馈失败！", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	};

	private void initNotify() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(getApplicationContext());
		// The title, text and ticker set here are replaced by showIntentActivityNotify before
		// anything is posted.
		mBuilder.setContentTitle("标题").setContentText("内容")
				.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
				.setTicker("新的信息").setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false).setSmallIcon(R.drawable.icon);
	}

	/**
	 * Wraps an empty Intent with request code 1 and the caller's flags; initNotify passes
	 * Notification.FLAG_AUTO_CANCEL as those flags.
	 */
	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	/**
	 * A fixed id means each new notification replaces the previous one instead of adding another.
	 */
	private int notifyId = 100;

	public void showIntentActivityNotify(String who,String what) {
		mBuilder.setAutoCancel(true).setContentTitle(who).setContentText(what)
				.setWhen(System.currentTimeMillis())
				.setTicker("您有未读消息");
		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.putExtra("page", 0);
		// SINGLE_TOP reuses a MainActivity already at the top of the task instead of stacking a
		// new one.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT makes repeated calls with request code 0 reuse one PendingIntent and
		// replace its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	/**
	 * 提交意见反馈服务
	 */
	private void submitToService(String content) {
		FunctionSubmitService service = new FunctionSubmitService();
		Map<String, String> addCondition = new HashMap<String, String>();
		addCondition.put("content", content);
		// The result code given here returns as p_nID in Finished and selects the handler case.
		service.GetFunctionSubmit(this, Constant.ConstSoftVersion,
				"http://wx.app.example/Weixin/Api/loadbefore", Constant.IsOffLine,
				"YOUR_DES_KEY", Constant.ReturnCodeYijianFankui, addCondition);
	}

	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		Message msg = new Message();
		// A failure flag replaces the id with 1, so all failed submissions reach handler case 1,
		// which logs the error and restores the button.
		if (!p_bReturnFlag) {
			msg.what = 1;
		} else {
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		handler.sendMessage(msg);
	}
}
