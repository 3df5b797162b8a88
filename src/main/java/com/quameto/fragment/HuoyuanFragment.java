/*
 * A list fragment showing goods-source search results, loaded from a server if the network was
 * connected at creation and from cached JSON in the local database if not. onCreateView binds the
 * views, starts the first load and wires four filter rows to picker activities. onActivityResult
 * writes each picker's choice into a filter label and re-runs EventSearchData(true), which turns
 * the labels into query values plus a creation-time cursor. Server replies come back through
 * Finished, which posts a Message to the handler. The handler and ReadDataFromDB both switch
 * between the list and empty views and cancel the loading dialog.
 */
package com.quameto.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.activity.DriverRenzhengInfoActivity;
import com.quameto.activity.GetCarStyleGridActivity;
import com.quameto.activity.GetProviceActivity;
import com.quameto.activity.GetTimeGridActivity;
import com.quameto.activity.HuoyuanDetailActivity;
import com.quameto.activity.LoginActivity;
import com.quameto.activity.R;
import com.quameto.adapter.GoodsAdapter;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.fragment.SearchAdapter;
import com.welretia.activity.fragment.SearchFragment;
import com.welretia.activity.service.GetSearchListService;
import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpCommon;
import com.welretia.http.service.HttpReturnData;
import com.welretia.local.DataPool;
import com.welretia.pullrefresh.utils.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**货运(货源fragment)
 */
public class HuoyuanFragment extends SearchFragment {
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no layout params from the container are applied to the
		// root view.
		View view = inflater.inflate(R.layout.activity_goods_rtf, null);
		
		//正在加载的动画、菊花
		dialogHY = LoadingDialog.createLoadingDialog(this.getActivity(),
				"正在加载数据...");
		
		// Any exception during setup is written to the local error table and not rethrown, so the
		// view is still returned even if some fields stay unbound.
		try {
			
			// 读取本地数据库
			DataPool.Read(getActivity(), Constant.ConstDataBaseFile);

			controlPullListView = (PullToRefreshListView) view
					.findViewById(R.id.pullToRefreshListView_goodsList);

			// Pull-up loading is off; further pages come through scroll loading instead.
			controlPullListView.setPullLoadEnabled(false);
			// scroll load listView
			controlPullListView.setScrollLoadEnabled(true);

			controlListView = (ListView) controlPullListView.getRefreshableView();
			
			LinearLayout ll_area_begin=(LinearLayout) view.findViewById(R.id.ll_area_begin);
			LinearLayout ll_area_end=(LinearLayout) view.findViewById(R.id.ll_area_end);
			LinearLayout ll_getGoods_time=(LinearLayout) view.findViewById(R.id.ll_getGoods_time);
			LinearLayout ll_need_carStyle=(LinearLayout) view.findViewById(R.id.ll_need_carStyle);
			ll_huoyuan_rtf=(LinearLayout) view.findViewById(R.id.ll_huoyuan_rtf);
			ll_huoyuan_nodata=(LinearLayout) view.findViewById(R.id.ll_huoyuan_nodata);
			
			
			tv_area_begin = (TextView) view.findViewById(R.id.tv_area_begin);
			tv_area_end=(TextView) view.findViewById(R.id.tv_area_end);
			tv_getGoods_time=(TextView) view.findViewById(R.id.tv_getGoods_time);
			tv_need_carStyle=(TextView) view.findViewById(R.id.tv_need_carStyle);
			
			ListViewLoad();
			
			// Network state is checked only here and kept in isNetWork, so every later search
			// stays in the mode chosen at creation.
			isNetWork = FUtils.IsNetWorkConnected(getActivity());
			if (!isNetWork) {
				// Offline, the first read is for the cached "huoyuan" entry with searchType 0, the
				// same value the online branch sends as upNum.
				ReadDataFromDB(false,"huoyuan",0);
			}else{
				// Online, the first request has empty filters, an empty cursor, an empty
				// searchtype and upNum 0.
				ReadDataFromServer("","","","","",
						"",0);
			}
			
			
			  //地区 (始)
				ll_area_begin.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							
							Intent intent = new Intent(getActivity(),GetProviceActivity.class);
							// The request code tells onActivityResult which filter label the
							// picker's result belongs to.
							startActivityForResult(intent, BEGIN_CODE);
						
					}
				});
				
				  //地区 (终)
				ll_area_end.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							
							Intent intent = new Intent(getActivity(),GetProviceActivity.class);
							startActivityForResult(intent, END_CODE);
						
					}
				});
				
				  //时间
				ll_getGoods_time.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							
							Intent intent = new Intent(getActivity(),GetTimeGridActivity.class);
							startActivityForResult(intent, TIME_CODE);
						
					}
				});
				//车型
				ll_need_carStyle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							
							Intent intent = new Intent(getActivity(),GetCarStyleGridActivity.class);
							startActivityForResult(intent, CAR_CODE);
						
					}
				});


		} catch (Exception ex) {
			new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "HuoyuanFragment/onCreate", ex.toString());
		}

		return view;
	}
	
	private Dialog dialogHY = null;
	private boolean isNetWork = false;
	/**
	 * Builds a JSON array of every cached row (column name to value) only for console output. Then
	 * it selects the row whose C32 equals type and whose C31 equals searchType, parses its C33
	 * column as a saved search reply and binds it the same way the handler binds a server reply.
	 * Example: type "huoyuan" and searchType -1 give "... where C32 = 'huoyuan' and C31 = '-1'".
	 */
	private void ReadDataFromDB(boolean bAdd,String type,int searchType) {
		
		String sSQLAll="select * from "+TableNames.TableNameSaveLocalJson;
		DataTable dataTableLocalAll = DataBase.Read(getActivity(),
				Constant.ConstDataBaseFile, sSQLAll);
		
		 //保存的全部的数据
		JSONArray jsoA=new  JSONArray();
		try {
			for (int i = 0; i < dataTableLocalAll.Rows.size(); i++) {
				DataRow dataRow = dataTableLocalAll.Rows.get(i);
					if (dataRow!=null) {
						//最初的数据结构
						JSONObject jsonObj=new JSONObject();
						
						Iterator<Map.Entry<String, String>> iter = dataRow.Item.entrySet().iterator();
						while (iter.hasNext()) {
							 Map.Entry<String, String> entry = iter.next();
						      String sDataValue = entry.getValue().toString();
						      String sColumnName = entry.getKey().toString();
						      jsonObj.put(sColumnName, sDataValue);
						}
						
						jsoA.put(jsonObj);
					}
				}
			System.out.println("缓存的数据："+ jsoA.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String sSQL = "select * from " + TableNames.TableNameSaveLocalJson
				+ " where " + "C32" + " = \'" + type + "\' and "+"C31"+" = \'" +searchType+"\'";
		DataTable dataTableLocal = DataBase.Read(getActivity(), Constant.ConstDataBaseFile, sSQL);
		try {
			// If several rows match, only the first is used.
			if (dataTableLocal.Rows.size() > 0) {
				DataRow rowLocal=dataTableLocal.Rows.get(0);
		     	String dataLocal=rowLocal.GetDataNoNull("C33");
				JSONObject jsonLocal = new JSONObject(dataLocal);
				// 转换成Datarows数据
				ArrayList<DataRow> rows = GetSearchListService
						.ConvertSearchResultJsonToDataRows(jsonLocal);
				
				// A fresh load (bAdd false) with zero rows shows the empty view; an appending load
				// with zero rows keeps the list shown.
				if (!bAdd && rows.size()==0) {
					ll_huoyuan_rtf.setVisibility(View.GONE);
					ll_huoyuan_nodata.setVisibility(View.VISIBLE);
				}else {
					ll_huoyuan_rtf.setVisibility(View.VISIBLE);
					ll_huoyuan_nodata.setVisibility(View.GONE);
					// 显示数据
					ListViewBindData(bAdd, rows, jsonLocal);
				}
				dialogHY.cancel();
			} else {
				((PullToRefreshListView) controlPullListView)
						.setHasMoreData(false);
				dialogHY.cancel();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only pull-down calls pass -1, so only they end the pull-down indicator here.
		if (searchType==-1) {  //下拉刷新
			controlPullListView.onPullDownRefreshComplete();
		}
	}
			
	
	@Override
	protected void EventItemClick(DataRow p_DataRow, int position) {
		// Users who are not logged in get a toast and the login screen instead of the details.
		if (DataPool.ParameterClient.IsLogin) {
			
			try {
				//数据转化
				JSONObject jsonObj=new JSONObject();
				
				Iterator<Map.Entry<String, String>> iter = p_DataRow.Item.entrySet().iterator();
				while (iter.hasNext()) {
					 Map.Entry<String, String> entry = iter.next();
				      String sDataValue = entry.getValue().toString();
				      String sColumnName = entry.getKey().toString();
				      jsonObj.put(sColumnName, sDataValue);
				}
				System.out.println("货源传给详情："+ jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//判断认证情况
			if ("0".equals(DataPool.ParameterClient.NeedCertify)) {
				Intent intent = new Intent(getActivity(), HuoyuanDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("source", p_DataRow);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// 未认证
				LinearLayout renzhengView= (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_renzheng, null);
				final Dialog dialogRenzheng = new AlertDialog.Builder(getActivity()).create();
				dialogRenzheng.show();
				// The custom layout replaces the dialog's window content after show, and its
				// confirm button opens the certification screen and closes the dialog.
				dialogRenzheng.getWindow().setContentView(renzhengView);
				
				TextView tv_renzhengDialog_sure=(TextView) renzhengView.findViewById(R.id.tv_renzhengDialog_sure);
				
				tv_renzhengDialog_sure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							
							Intent intentRz = new Intent(getActivity(),DriverRenzhengInfoActivity.class);
							startActivity(intentRz);
							dialogRenzheng.dismiss();
						
					}
				});

			}

		} else {
			// 请登录
			Toast.makeText(getActivity(), "请登录", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Turns the filter labels into query values. The all-areas label is swapped for other
	 * placeholder text rather than emptied, while the all-times and all-car-types labels become
	 * "". Today, tomorrow and the day after become dates, and any other time label is sent as
	 * displayed. A true p_IsStart searches newer than the first listed row, and false searches
	 * older than the last.
	 */
	@Override
	protected void EventSearchData(boolean p_IsStart) {
			
		    String start_shi=tv_area_begin.getText().toString();
	       	String end_shi=tv_area_end.getText().toString();
	       	String start_time=tv_getGoods_time.getText().toString();
	       	String che_xing=tv_need_carStyle.getText().toString();
	       	
			// The pattern ends with a space, so every formatted date carries a trailing space.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd ");// 设置日期格式
			Calendar calendar=Calendar.getInstance();

			// 1.始发地、目的地
			if ("所有地区".equals(start_shi)) {
				start_shi = "出发地";
			}
			if ("所有地区".equals(end_shi)) {
				end_shi = "目的地";
			}

			// 2.时间
			if ("所有时间".equals(start_time)) {
				start_time = "";
			} else if ("今天".equals(start_time)) {
				// 当前时间
				calendar.setTime(new Date()); // 当前时间
				start_time = df.format(calendar.getTime()); // 输出格式化的时间

			} else if ("明天".equals(start_time)) {
				calendar.setTime(new Date()); // 当前时间
				// Adding to DAY_OF_YEAR rolls over month and year ends, so "tomorrow" on the last
				// day of a year gives the first day of the next.
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				start_time = df.format(calendar.getTime()); // 输出格式化的时间

			} else if ("后天".equals(start_time)) {
				calendar.setTime(new Date()); // 当前时间
				calendar.add(Calendar.DAY_OF_YEAR, 2);
				start_time = df.format(calendar.getTime()); // 输出格式化的时间

			}
			
			// 3.车型
			if ("所有车型".equals(che_xing)) {
				che_xing = "";
			}
		    
			
			
			if (p_IsStart) {
				// A pull-down search uses the creation time (m13) of the first listed row as its
				// cursor; an empty list sends an empty cursor.
				ArrayList<DataRow> list = GetDataList();
				String searchcreatetime = "";
				if (list.size() > 0) {
					searchcreatetime = list.get(0).GetDataNoNull("m13");
				}
				// Offline, a pull-down reads the cache entry stored under -1 and appends it.
				if(!isNetWork){
					ReadDataFromDB(true,"huoyuan",-1);
				}else{
					ReadDataFromServer(start_shi,
							end_shi, start_time, che_xing, searchcreatetime,
							"down",-1);
				}
			} else {
				// A scroll load uses the creation time (m13) of the last listed row as its cursor
				// and passes upNum through.
				ArrayList<DataRow> list = GetDataList();
				String searchcreatetime = "";
				if (list.size() > 0) {
					searchcreatetime = list.get(
							list.size() - 1).GetDataNoNull(
							"m13");
				}
				if(!isNetWork){
					// Offline, a scroll load reads the cache entry stored under the current upNum.
					ReadDataFromDB(true,"huoyuan",upNum);
				}else{
					ReadDataFromServer(start_shi,
							end_shi, start_time, che_xing,searchcreatetime,
							"up",upNum);
				}
			}
		}

	/**
	 * Packs the filters and cursor into searchCondition, and the type and upNum into
	 * otherCondition, then passes both to GetSearchListService with the hosting activity as
	 * listener. The activity must implement ServiceListener or the cast throws. The reply is
	 * tagged ReturnCodeHuoYuanSearch.
	 */
	private void ReadDataFromServer(String beginArea, String endArea,
			String getGoodsTime, String carStyle,
			 String searchcreatetime, String searchtype,int upNum) {
		
		GetSearchListService service = new GetSearchListService();
		Map<String, String> searchCondition = new HashMap<String, String>();
		searchCondition.put("beginArea", beginArea);
		searchCondition.put("endArea", endArea);
		searchCondition.put("getGoodsTime", getGoodsTime);
		searchCondition.put("carStyle", carStyle);
			
		    
		searchCondition.put("searchcreatetime",
				searchcreatetime);
		// Two "searchtype" keys travel separately: "down"/"up" in searchCondition, and upNum as
		// text in otherCondition.
		searchCondition.put("searchtype", searchtype);
		Map<String, String> otherCondition = new HashMap<String, String>();
		otherCondition.put("Type", "huoyuan");
		
		otherCondition.put("searchtype",
				upNum+"");
		
		service.GetSearchListFunction(
				(ServiceListener) getActivity(),
				Constant.ConstSoftVersion, "http://wx.example/Weixin/Api/loadbefore",
				Constant.IsOffLine, Constant.ConstFolderPath,
				Constant.ConstDataBaseFile, Constant.ReturnCodeHuoYuanSearch, searchCondition,otherCondition);
	}
	
	
	
	/**
	 * Receives the messages built by Finished, plus the ReturnCodeHuoYuanQiangdan messages that it
	 * passes on to the adapter.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.ReturnCodeHuoYuanQiangdan:
				if (controlAdapter != null) {
					controlAdapter.handleMessage(msg);
				}
				break;
			// what 1 marks a failed call: the dialog is cancelled and msg.obj's text is stored in
			// the error table.
			case 1:
				dialogHY.cancel();
				
				System.out.println("货源错误:"+ msg.obj.toString());
				new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "HuoyuanFragment/handler/case1", msg.obj.toString());
				break;
				// 接收异步返回
			case Constant.ReturnCodeHuoYuanSearch:
				try {
					HttpReturnData returnData = (HttpReturnData) msg.obj;
					// 如果成功
					if (HttpCommon.IsReturnSuccess(returnData)) {
						
						System.out.println("货源list："+ returnData.Data.toString());
						
						// 区分下拉还是上拉操作
						boolean bAdd = ServerReturnDataUpDownType(returnData.Data);
						
						// 转化异步数据
						ArrayList<DataRow> rows = GetSearchListService
								.ConvertSearchResultJsonToDataRows(returnData.Data);
						
						if (!bAdd && rows.size()==0) {
							ll_huoyuan_rtf.setVisibility(View.GONE);
							ll_huoyuan_nodata.setVisibility(View.VISIBLE);
						}else {
							ll_huoyuan_rtf.setVisibility(View.VISIBLE);
							ll_huoyuan_nodata.setVisibility(View.GONE);
							// 显示数据
							ListViewBindData(bAdd, rows, returnData.Data);
						}
						dialogHY.cancel();
						
				} else {
						System.out.println("货源错误2:"+ returnData.Message);
						dialogHY.cancel();
				}
				} catch (Exception ex) {
					new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "HuoyuanFragment/handler/case2", ex.toString());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private TextView tv_area_begin;
	

	
	
	/**地区
	 *时间
	 *车型
	 */
	private static final int BEGIN_CODE = 0;
	
	private static final int END_CODE = 1;
	private static final int TIME_CODE = 2;
	private static final int CAR_CODE = 3;
	private TextView tv_area_end;
	private TextView tv_getGoods_time;
	private TextView tv_need_carStyle;
	private LinearLayout ll_huoyuan_rtf=null;
	private LinearLayout ll_huoyuan_nodata=null;

	/**
	 * Each picker sends "all" for no filter, which shows as the matching all-items label. Area
	 * pickers show the city name, or the province when the city is "". A null result Intent
	 * changes nothing. Any accepted result reruns the search as a pull-down.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BEGIN_CODE:  //出发地
			if (data!=null) {
			    Bundle bundleAreaBegin=data.getExtras();
				String proviceBegin = bundleAreaBegin.getString("provice");
				String cityBegin = bundleAreaBegin.getString("cityName");
				// Example: provice "all" shows the all-areas label; provice set with cityName ""
				// shows the province; otherwise the city shows.
				if ("all".equals(proviceBegin)) {
					tv_area_begin.setText("所有地区");
				}else {
					if ("".equals(cityBegin)) {
						tv_area_begin.setText(proviceBegin);
					}else {
						tv_area_begin.setText(cityBegin);
					}
				}
				
				//搜索数据
				EventSearchData(true);
			}
			break;
		case END_CODE:  //目的地
			if (data!=null) {
				Bundle bundleAreaEnd=data.getExtras();
				String proviceEnd = bundleAreaEnd.getString("provice");
				String cityEnd = bundleAreaEnd.getString("cityName");
				if ("all".equals(proviceEnd)) {
					tv_area_end.setText("所有地区");
				}else {
					if ("".equals(cityEnd)) {
						tv_area_end.setText(proviceEnd);
					}else {
						tv_area_end.setText(cityEnd);
					}
				}
				//搜索数据
				EventSearchData(true);
			}
			break;
		
		case TIME_CODE:
			if (data!=null) {
				Bundle bundleTime=data.getExtras();
				String time=bundleTime.getString("time");
				
				if ("all".equals(time)) {
					tv_getGoods_time.setText("所有时间");
				}else {
					tv_getGoods_time.setText(time);
				}
				//搜索数据
				EventSearchData(true);
			}
			break;
		case CAR_CODE:
			if (data!=null) {
				Bundle bundleCar=data.getExtras();
				String car=bundleCar.getString("car");
				
				if ("all".equals(car)) {
					tv_need_carStyle.setText("所有车型");
				}else {
					tv_need_carStyle.setText(car);
				}
				//搜索数据
				EventSearchData(true);
			}
			break;

		default:
			break;
		}
	}
	

	
	
    // GoodsAdapter create for every Fragment to control data bind

	@Override
	protected SearchAdapter CreateAdapter() {
		// Each call gives a new GoodsAdapter bound to the hosting activity.
		return new GoodsAdapter(getActivity());
	}

	/**
	 * 异步返回
	 */
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		// A failed call is sent as what 1 whatever p_nID is, and a successful one uses p_nID as
		// what. Posting to the handler moves the reply handling onto the handler's thread.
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
