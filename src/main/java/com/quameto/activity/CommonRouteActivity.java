/*
 * Shows the user's saved common routes and lets them add a new one by picking a start and an end
 * region. onCreate requests the route list from the server, and separate screens return the chosen
 * province and city to onActivityResult. The add button checks those picks against the five-route
 * limit and the list already fetched, then submits them. Every server reply comes back through
 * Finished, which queues it on the handler. The handler then rebuilds the list, reports the add
 * result or hands delete results to the adapter.
 */
package com.quameto.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.adapter.CommonRouteAdapter;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.quameto.view.NoScrollListView;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.FunctionSubmitService;
import com.welretia.activity.service.GetDetailItemService;
import com.welretia.data.DataRow;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpReturnData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用路线
 */
public class CommonRouteActivity extends Activity implements ServiceListener {
	/**
	 * Number of saved routes, set from the size of the last fetched list and checked against the
	 * limit of five before adding. Because it is static it outlives this activity instance, which
	 * is why the back button resets it to 0.
	 */
	public static int count = 0;
	private TextView tv_start = null, tv_end = null;
	/**
	 * Request codes that tell onActivityResult whether the region picker was opened for the start
	 * field or the end field.
	 */
	private static final int BEGIN_CODE = 0, END_CODE = 1;
	/**
	 * Region picks made so far. An empty province blocks adding, and all four values are sent as
	 * m1 to m4 and compared with the same keys in fetched rows.
	 */
	private String proviceBegin = "", cityBegin = "", proviceEnd = "",
			cityEnd = "";
	private Dialog loadingDialog = null;
	private NoScrollListView mListView = null;
	private CommonRouteAdapter adapter = null;
	/**
	 * Last fetched route list. It stays null until the first list reply, in which case the
	 * duplicate check is skipped.
	 */
	private ArrayList<DataRow> rows = null;

	/** 解析获取的多条路线信息 * */
	@SuppressWarnings("unchecked")
	private ArrayList<DataRow> getRows(JSONObject p_sData) {
		// Each element of the returndata array becomes one DataRow holding every key with its
		// value as text. For example, [{"m1":"A","m2":"B"}] gives one row with m1=A and m2=B.
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		try {
			// A missing returndata key throws JSONException, which is caught below. The result is
			// then an empty list, or the rows parsed before the error.
			JSONArray jsonReturnData = p_sData.getJSONArray("returndata");
			if (jsonReturnData != null) {
				for (int i = 0; i < jsonReturnData.length(); i++) {
					// returndata 是个json数组，遍历时，取出每条数据，然后就是个json格式的了
					JSONObject obj = (JSONObject) jsonReturnData.get(i);
					DataRow row = new DataRow();
					Iterator<?> it = obj.keys();
					while (it.hasNext()) {
						String sKey = it.next().toString();
						// getString turns numbers and other non-string values into text, so every
						// field is stored as a string.
						String sValue = obj.getString(sKey);
						row.SetData(sKey, sValue);
					}
					rows.add(row);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rows;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_route);
		loadingDialog = LoadingDialog.createLoadingDialog(this, "...");// 创建dialog

		// The list view must be found before the request, because the list reply sets its adapter.
		mListView = (NoScrollListView) findViewById(R.id.lv_commonRoute_route);
		readDataFromService();
		initView();
	}

	/** 获取服务器数据 */
	private void readDataFromService() {
		GetDetailItemService service = new GetDetailItemService();
		Map<String, String> p_SearchCondition = new HashMap<String, String>();
		// Sends an empty search condition. The reply arrives through Finished under
		// ReturnCodeGetCommonRouteList.
		service.GetDetailItemFunction(this, Constant.ConstSoftVersion,
				"http://service.example/app/Weixin/Api/loadbefore", Constant.IsOffLine,
				"SampleCloud", Constant.ReturnCodeGetCommonRouteList, p_SearchCondition);
	}

	private void initView() {

		LinearLayout back = (LinearLayout) findViewById(R.id.ll_commonRoute_back);
		tv_start = (TextView) findViewById(R.id.tv_commonRoute_start);
		tv_end = (TextView) findViewById(R.id.tv_commonRoute_end);

		Button add = (Button) findViewById(R.id.btn_commonRoute_add);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clears the shared counter before leaving, so a stale count does not carry over
				// to the next visit.
				count = 0;
				finish();
			}
		});

		tv_start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentStart = new Intent(CommonRouteActivity.this,
						GetProviceActivity.class);
				CommonRouteActivity.this.startActivityForResult(intentStart,
						BEGIN_CODE);
			}
		});

		tv_end.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonRouteActivity.this,
						GetProviceActivity.class);
				startActivityForResult(intent, END_CODE);
			}
		});

		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				addRouteService();

			}
		});
	}

	/** 添加路线的请求 */
	private void addRouteService() {
		// Checks run in this order, so with count 5 the limit message shows even if no region was
		// picked. With count 2 and no start picked, the start prompt shows.
		if (count >= 5) {
			Toast.makeText(getApplicationContext(), "常用路线最多只能添加5条！", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(proviceBegin)) {
			Toast.makeText(getApplicationContext(), "请输入出发地！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(proviceEnd)) {
			Toast.makeText(getApplicationContext(), "请输入目的地！", Toast.LENGTH_SHORT).show();
		} else {
			String sheng1 = "";
			String shi1 = "";
			String sheng2 = "";
			String shi2 = "";
			DataRow row;
			// Rejects a route whose four fields all equal a fetched row. For example, if a row
			// holds m1=A, m2=B, m3=C, m4=D, picking A/B to C/D shows "already exists" and sends
			// nothing.
			if (rows != null) {
				for (int i = 0; i < rows.size(); i++) {
					row = rows.get(i);
					sheng1 = row.GetDataNoNull("m1");
					shi1 = row.GetDataNoNull("m2");
					sheng2 = row.GetDataNoNull("m3");
					shi2 = row.GetDataNoNull("m4");
					if (sheng1.equals(proviceBegin) && shi1.equals(cityBegin)
							&& sheng2.equals(proviceEnd)
							&& shi2.equals(cityEnd)) {
						Toast.makeText(getApplicationContext(), "该路线已存在！",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			// Without a network connection no request is sent and no message is shown.
			boolean isNetWork = FUtils.IsNetWorkConnected(this);
			if (isNetWork) {
				// Replaces the field, so the handler cancels this dialog when the add reply
				// arrives.
				loadingDialog = LoadingDialog.createLoadingDialog(this, "添加中...");
				FunctionSubmitService service = new FunctionSubmitService();
				Map<String, String> p_AddCondition = new HashMap<String, String>();
				p_AddCondition.put("m1", proviceBegin);
				p_AddCondition.put("m2", cityBegin);
				p_AddCondition.put("m3", proviceEnd);
				p_AddCondition.put("m4", cityEnd);
				// The reply arrives through Finished under ReturnCodeAddCommonRoute.
				service.GetFunctionSubmit(this, Constant.ConstSoftVersion,
						"http://service.example/app/Weixin/Api/loadbefore",
						Constant.IsOffLine, "SampleCloud", Constant.ReturnCodeAddCommonRoute,
						p_AddCondition);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundleAreaBegin = null;
		Bundle bundleAreaEnd = null;
		switch (requestCode) {
		case BEGIN_CODE:// 点击出发地时执行
			// The picker returns its choice in the extras "provice" and "cityName".
			if (data != null) {
				bundleAreaBegin = data.getExtras();
				if (bundleAreaBegin != null) {
					proviceBegin = bundleAreaBegin.getString("provice");
					cityBegin = bundleAreaBegin.getString("cityName");
					// A province of "all" is shown as the all-regions label instead of province
					// and city.
					if ("all".equals(proviceBegin)) {
						tv_start.setText("所有地区");
					} else {
						tv_start.setText(proviceBegin + " " + cityBegin);
					}
				}
			}
			break;
		case END_CODE:// 点击目的地时执行
			if (data != null) {
				bundleAreaEnd = data.getExtras();
				proviceEnd = bundleAreaEnd.getString("provice");
				cityEnd = bundleAreaEnd.getString("cityName");
				if ("all".equals(proviceEnd)) {
					tv_end.setText("所有地区");
				} else {
					tv_end.setText(proviceEnd + " " + cityEnd);
				}
			}
			break;
		}

	}

	/**
	 * Created on the activity's thread, so replies queued here from Finished touch the views on
	 * that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.ReturnCodeAddCommonRoute:
				HttpReturnData returnDataAdd = (HttpReturnData) msg.obj;
				if (returnDataAdd != null) {
					JSONObject obj = returnDataAdd.Data;
					if (obj != null) {
						System.out.println("添加路线：" + obj.toString());
						String rt = obj.optString("RT");

						// RT "1" means success. Reloading the list refreshes rows, count and the
						// adapter, so the duplicate check and the limit include the new route.
						if ("1".equals(rt)) {
							Toast.makeText(getApplicationContext(), "添加成功！", Toast.LENGTH_SHORT)
									.show();
							readDataFromService();
						} else {
							Toast.makeText(getApplicationContext(), "添加失败！", Toast.LENGTH_SHORT)
									.show();
						}
						// Cancelled on success and on failure.
						loadingDialog.cancel();
					} else {
						Toast.makeText(getApplicationContext(), "添加失败！", Toast.LENGTH_SHORT)
								.show();
						loadingDialog.cancel();
					}
				}
				break;

			// Delete replies go to the adapter, which was built with this activity. They are
			// ignored if no list has loaded yet.
			case Constant.ReturnCodeDeleteCommonRoute:// 删除成功后执行
				if (adapter != null) {
					adapter.handleMessage(msg);
				}
				break;

			case Constant.ReturnCodeGetCommonRouteList:// 获取常用路线
				HttpReturnData returnData = (HttpReturnData) msg.obj;
				if (returnData != null) {
					JSONObject obj = returnData.Data;
					if (obj != null) {
						System.out.println("获取路线：" + obj.toString());
						// The count follows the fetched rows, so a reply with three routes leaves
						// room for two more adds.
						rows = getRows(obj);
						count = rows.size();
						adapter = new CommonRouteAdapter(rows,
								CommonRouteActivity.this);
						mListView.setAdapter(adapter);
						loadingDialog.cancel();
					} else {
						loadingDialog.cancel();
					}
				}
				break;

			// Code 1 is set by Finished when the service reports failure. The reply text is stored
			// in the error table under a tag naming this handler case.
			case 1:
				// Json异常，入库提示
				ErrorMsgDataBaseCase s = new ErrorMsgDataBaseCase();
				s.insertErrorTable(getApplicationContext(),
						"CommonRouteActivity" + "/" + "handler" + "/" + "case1",
						msg.obj.toString());
				loadingDialog.cancel();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		// Maps the service callback to a handler message: failure becomes what=1 and success keeps
		// the request ID, with the payload passed through either way.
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
