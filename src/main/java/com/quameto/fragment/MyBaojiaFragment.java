/*
 * Lists "baojia" records in a pull-to-refresh list. If a network was available when the view was
 * built, the data comes from the server; otherwise it comes from JSON cached in a local database
 * table. onCreateView sets up the layout and starts the first load, and EventSearchData loads
 * further data in the "down" or "up" direction. Server replies come back through Finished, which
 * posts them to the handler, so parsing, layout toggling and ListViewBindData all run on the
 * handler's thread. Tapping a row opens a detail screen, and any returned Intent removes that row
 * from the adapter.
 */
package com.quameto.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quameto.activity.MyJiedanBaojiaDetailActivity;
import com.quameto.activity.R;
import com.quameto.adapter.JiedanBaojiaAdapter;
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
import com.welretia.pullrefresh.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBaojiaFragment extends SearchFragment 
{
	/**
	 * Passed to startActivityForResult in EventItemClick and matched again in onActivityResult, so
	 * both places depend on this one value.
	 */
	private static final int REQUEST_CODE = 0; // 请求码
	
	private Dialog dialog = null;                      //加载dialog
	private LinearLayout ll_jiedan_rtf = null;                //有数据时加载
	private LinearLayout ll_jiedan_nodata = null;             //无数据时加载
	
	/**
	 * Set once in onCreateView and never checked again, so every later refresh follows the
	 * connectivity seen when the view was created.
	 */
	private boolean isNetWork = false; //是否是网络状况
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * that is where these list and visibility updates run.
	 */
	@SuppressLint("HandlerLeak")	
	Handler handler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
				// Finished sets what to 1 whenever the service reports failure; the payload is
				// only logged and stored in the error table, and the list stays as it was.
				case 1:
					dialog.cancel();
					System.out.println("我的报价错误1:"+msg.obj.toString());
					Log.i("app--MyBaojia", msg.obj.toString());
					new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "MyBaojiaFragment/handler/case1", msg.obj.toString());
					break;
				// The payload is cast to HttpReturnData here; a failed cast or a parse error falls
				// into the catch below and is written to the error table.
				case Constant.ReturnCodeMyJiedanBaojia:
					
					try 
					{
						HttpReturnData httpReturnData = (HttpReturnData)msg.obj;
						if(HttpCommon.IsReturnSuccess(httpReturnData))
						{
							System.out.println("报价Data:"+httpReturnData.Data.toString());
							
							// bAdd is read from the reply by the base class; when it is false and
							// no rows were converted, the no-data layout replaces the list.
							boolean bAdd = ServerReturnDataUpDownType(httpReturnData.Data);
							ArrayList<DataRow> rtfList = GetSearchListService.ConvertSearchResultJsonToDataRows(httpReturnData.Data);
							int rows = rtfList.size();
							//判断是否有数据
							if(bAdd == false && rows==0)
							{
								ll_jiedan_rtf.setVisibility(View.GONE);
								ll_jiedan_nodata.setVisibility(View.VISIBLE);
							}
							else
							{
								ll_jiedan_rtf.setVisibility(View.VISIBLE);
								ll_jiedan_nodata.setVisibility(View.GONE);
								// The raw Data JSON is passed along with the converted rows so
								// that the base class gets both.
								ListViewBindData(bAdd, rtfList, httpReturnData.Data);
							}
							dialog.cancel();
						}
						else 
						{
							dialog.cancel();
							System.out.println("我的报价错误2:"+httpReturnData.Message);
						}							
					} 
					catch (Exception ex) 
					{
						new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "MyBaojiaFragment/handler/case2", ex.toString());
					}
					break;
			}
		}

	};
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_jiedan_mine, null);
		// Created before the try block so that the handler and ReadDataFromDB can cancel it even
		// if view setup throws.
		dialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载数据...");
		try 
		{
			// 初始化控件
			ll_jiedan_rtf = (LinearLayout)view.findViewById(R.id.ll_jiedan_rtf);
			ll_jiedan_nodata = (LinearLayout)view.findViewById(R.id.ll_jiedan_nodata);
			// 设置ListView
			controlPullListView = (PullToRefreshListView)view
					.findViewById(R.id.pullToRefreshListView_myJiedanList);
			controlPullListView.setPullLoadEnabled(false); // 是否可以上拉加载
			controlPullListView.setScrollLoadEnabled(true); // 是否可以滚动到底部自动加载

			controlListView = (ListView) controlPullListView.getRefreshableView();
			
			ListViewLoad();
			//加载数据
			isNetWork = FUtils.IsNetWorkConnected(getActivity());  //判断程序启动时的是否有网络
			if(isNetWork == false)    // 从本地数据库获取
			{   
				// Offline start reads the cache entry for type baojia under key 0 with bAdd false,
				// so an empty cache shows the no-data layout.
				ReadDataFromDB(false, "baojia", 0);
			}
			else    // 从网络端获取
			{  
			   // Online start sends an empty timestamp and direction; the reply arrives later
			   // through Finished.
			   ReadDataFromServer("","",0);
			}
		}
		catch (Exception ex) 
		{
			new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "MyBaojiaFragment/onCreate", ex.toString());
		}
		return view;
	}

	/**
	 * 从本地数据库读取数据加载
	 * @param bAdd  为false且无数据时显示无数据布局
	 * type: jiedan  我的接单
	 * type: baojia  我的报价
	 * @param searchType
	 */
	private void ReadDataFromDB(final boolean bAdd, String type, final int searchType)
	{
		// Matches the cached JSON by type in column C32 and by search code in C31; for example,
		// baojia with -1 matches rows whose C31 is '-1'.
		String sSQL = "select * from " + TableNames.TableNameSaveLocalJson
				+ " where C32 = '" + type + "'" + " and C31 = '" + searchType + "'";
		DataTable dataTableLocal = DataBase.Read(getActivity(), Constant.ConstDataBaseFile, sSQL);
		try {
			if (dataTableLocal.Rows.size() > 0)
			{
				// Only the first matching row is used, and its C33 column holds the whole stored
				// JSON reply.
				String dataLocal = dataTableLocal.Rows.get(0).GetDataNoNull("C33");
				JSONObject jsonLocal = new JSONObject(dataLocal);
				ArrayList<DataRow> rtfList = GetSearchListService.ConvertSearchResultJsonToDataRows(jsonLocal);
				int rows = rtfList.size();
				//判断本地获取数据
				if(bAdd == false && rows==0)
				{
					ll_jiedan_rtf.setVisibility(View.GONE);
					ll_jiedan_nodata.setVisibility(View.VISIBLE);
				}
				else
				{
					ll_jiedan_rtf.setVisibility(View.VISIBLE);
					ll_jiedan_nodata.setVisibility(View.GONE);
					ListViewBindData(bAdd, rtfList, jsonLocal);
				}
				
				dialog.cancel();
			}
			else
			{
				// With nothing cached, the list is hidden only when bAdd is false; on refreshes
				// the existing rows stay and only the has-more flag is cleared.
				if(bAdd == false)
				{
					ll_jiedan_rtf.setVisibility(View.GONE);
					ll_jiedan_nodata.setVisibility(View.VISIBLE);
				}
				((PullToRefreshListView) controlPullListView).setHasMoreData(false);
				dialog.cancel();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		// -1 is the search code used by an offline pull-down, so that path closes the pull-down
		// indicator here.
		if (searchType == -1) 
		{
			controlPullListView.onPullDownRefreshComplete();
		}		
	}
	
	// listView的item点击事件
	@Override
	protected void EventItemClick(DataRow p_DataRow, int position) 
	{
		Intent intent = new Intent(getActivity(), MyJiedanBaojiaDetailActivity.class);		
		Bundle bundle = new Bundle(); 
		bundle.putSerializable("source",p_DataRow); //传递数据对象集
		// The detail screen sends this position back, and onActivityResult uses it as the index to
		// remove.
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		 startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
		case REQUEST_CODE:
			// Any non-null returned Intent, whatever its resultCode, removes the row at its
			// "position" extra.
			if (data != null) 
			{
				int position = data.getExtras().getInt("position");
				controlAdapter.list.remove(position);
				controlAdapter.refresh(controlAdapter.list);
			}
			break;
		default:
			break;
		}
	}
	
	// 刷新触发
	@Override
	protected void EventSearchData(boolean p_IsStart) 
	{
		if (p_IsStart) 
		{
			// 下拉刷新
			ArrayList<DataRow> listTemp = GetDataList();
			// Pull-down sends the first row's m13 value with direction down; an empty list sends
			// an empty string.
			String searchcreatetime = "";
			if (listTemp.size() > 0) {
				searchcreatetime = listTemp.get(0).GetDataNoNull("m13");
			}
			if(isNetWork == false)    
			{
				// Offline pull-down reads the cache entry stored under -1, which also ends the
				// refresh indicator in ReadDataFromDB.
				ReadDataFromDB(true, "baojia", -1);
			}
			else    
			{  
			  ReadDataFromServer(searchcreatetime,"down",upNum);
			}
		} else // 上拉加载更多数据
		{
			ArrayList<DataRow> listTemp = GetDataList();
			String searchcreatetime = "";
			if (listTemp.size() > 0) {
				// Loading more uses the last row's m13 value as the boundary, with direction up.
				searchcreatetime = listTemp.get(listTemp.size() - 1)
						.GetDataNoNull("m13");
			}
			if(isNetWork == false)    
			{
				// Offline, the inherited upNum value is used as the C31 cache key.
				ReadDataFromDB(true, "baojia", upNum);
			}
			else    
			{  
			  ReadDataFromServer(searchcreatetime, "up", upNum);
			}
		}
	}
	
	// 从网络端获取数据
	private void ReadDataFromServer(String searchcreatetime,String searchtype,int num)
	{
		   GetSearchListService service = new GetSearchListService(); // 创建对象
			Map<String, String> Condition = new HashMap<String, String>();
			// Condition holds the boundary and the direction string, while otherCondition holds
			// the list type and the number under the same key name, searchtype.
			Condition.put("searchcreatetime", searchcreatetime);
			Condition.put("searchtype", searchtype);

			Map<String, String> otherCondition = new HashMap<String, String>();
			otherCondition.put("Type", "baojia");
			otherCondition.put("searchtype", num+"");

			// The hosting activity must implement ServiceListener or this cast throws; the reply
			// is tagged with ReturnCodeMyJiedanBaojia so that the handler's second case handles
			// it.
			service.GetSearchListFunction(
					(ServiceListener) getActivity(),
					Constant.ConstSoftVersion, "http://wx.app.example/fxy/Weixin/Api/loadbefore",
					Constant.IsOffLine,
					Constant.ConstFolderPath, Constant.ConstDataBaseFile,
					Constant.ReturnCodeMyJiedanBaojia, Condition,
					otherCondition);
	}
	
	// listview的子layout
	@Override
	protected SearchAdapter CreateAdapter() 
	{
		return new JiedanBaojiaAdapter(getActivity());
	}
	
	/**
	 * Only wraps the request id, payload and success flag in a Message, so that all UI work
	 * happens in handleMessage and not on the caller's thread.
	 */
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) 
	{
		Message msg = new Message();
		if (!p_bReturnFlag) 
		{
			// Every failure becomes what 1, whatever the request id was.
			msg.what = 1;
		}
		else 
		{
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		handler.sendMessage(msg);
		
	}

	
	
}
