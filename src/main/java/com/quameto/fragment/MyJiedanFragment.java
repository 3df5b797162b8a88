/*
 * Lists "jiedan" records in a pull-to-refresh list. Data comes from the server when a network was
 * present at view creation, and otherwise from JSON cached locally under the type jiedan. The
 * first load starts in onCreateView, and EventSearchData fetches further data, paging by each
 * row's m11 value. Server replies reach the handler through Finished, which switches the data and
 * no-data layouts and binds the rows. Tapping a row opens MyJiedanDetailActivity, and any returned
 * Intent removes that row.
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

import com.quameto.activity.MyJiedanDetailActivity;
import com.quameto.activity.R;
import com.quameto.adapter.MyJiedanAdapter;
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

/**
 * 司机端：  我的接单的fragment
 *
 */
public class MyJiedanFragment extends SearchFragment
{
	/**
	 * Links EventItemClick's startActivityForResult to the matching branch in onActivityResult.
	 */
	private static final int REQUEST_CODE = 0; // 请求码

	private Dialog dialog = null;                  //加载dialog
	private LinearLayout ll_jiedan_rtf = null;     //有数据时加载
	private LinearLayout ll_jiedan_nodata = null;  //无数据时加载
	
	/**
	 * Read once in onCreateView; refreshes never recheck connectivity, so a fragment started
	 * offline keeps reading the cache.
	 */
	private boolean isNetWork = false; //是否是网络状况	
	/**
	 * Bound to the looper of the thread that creates the fragment, so layout changes run there
	 * even when Finished is called from elsewhere.
	 */
	@SuppressLint("HandlerLeak")		
	Handler handler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
				// Failure path: the payload is logged and saved in the error table, while the list
				// and layouts stay unchanged.
				case 1:
					dialog.cancel();
					System.out.println("我的接单错误1:"+msg.obj.toString());
					Log.i("app--MyJiedan", msg.obj.toString());
					new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "MyJiedanFragment/handler/case1", msg.obj.toString());
					break;
				// Handles replies tagged ReturnCodeMyJiedan; any exception while casting or
				// binding is recorded instead of being thrown.
				case Constant.ReturnCodeMyJiedan:
					
					try 
					{
						HttpReturnData httpReturnData = (HttpReturnData)msg.obj;
						if(HttpCommon.IsReturnSuccess(httpReturnData))
						{
							System.out.println("接单Data:"+httpReturnData.Data.toString());
							
							// Shows the no-data layout only when bAdd is false and no rows came
							// back; otherwise the rows go to ListViewBindData together with the
							// raw JSON.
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
								ListViewBindData(bAdd, rtfList, httpReturnData.Data);
							}
							dialog.cancel();
						}
						else 
						{
							dialog.cancel();
							System.out.println("我的接单错误2:"+httpReturnData.Message);
						}							
					} 
					catch (Exception ex) 
					{
						new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "MyJiedanFragment/handler/case2", ex.toString());
					}
					break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_jiedan_mine, null);
		// Built before the try block so that later callbacks can always cancel it.
		dialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载数据...");
		try 
		{
			// 初始化控件
			ll_jiedan_rtf = (LinearLayout)view.findViewById(R.id.ll_jiedan_rtf);
			ll_jiedan_nodata = (LinearLayout)view.findViewById(R.id.ll_jiedan_nodata);
			
			// 设置ListView
			controlPullListView = (PullToRefreshListView) view
					.findViewById(R.id.pullToRefreshListView_myJiedanList); // ListView
			controlPullListView.setPullLoadEnabled(false); // 是否可以上拉加载
			controlPullListView.setScrollLoadEnabled(true); // 是否可以滚动到底部自动加载
			// 获取真实的ListView控件
			controlListView = (ListView) controlPullListView.getRefreshableView();
			
			// ListView初始化
			ListViewLoad();
			
			//加载数据
			isNetWork = FUtils.IsNetWorkConnected(getActivity());  //判断程序启动时的是否有网络
			if(isNetWork == false)         // 从本地数据库获取
			{   
				// Offline first load: key 0 with bAdd false, so missing or empty cached data shows
				// the no-data layout.
				ReadDataFromDB(false, "jiedan", 0);
				
			}
			else    // 从网络端获取
			{  
			   // First server request, with an empty boundary and direction.
			   ReadDataFromServer("","",0);
			}
		}
		catch (Exception ex) 
		{
			new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "MyJiedanFragment/onCreate", ex.toString());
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
		// Selects the stored reply where C32 is the type and C31 is the search code, for example
		// 'jiedan' and '0' on the first offline load.
		String sSQL = "select * from " + TableNames.TableNameSaveLocalJson
				+ " where C32 = '" + type + "'" + " and C31 = '" + searchType + "'";
		DataTable dataTableLocal = DataBase.Read(getActivity(), Constant.ConstDataBaseFile, sSQL);
		try {
			if (dataTableLocal.Rows.size() > 0)
			{
				// Only the first row's C33 is parsed; if it is not valid JSON, the JSONException
				// is only printed.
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
				// On a refresh with an empty cache, the current list stays visible and the
				// has-more flag is turned off.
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
		// An offline pull-down passes -1, and this call closes its refresh indicator.
		if (searchType == -1) 
		{
			controlPullListView.onPullDownRefreshComplete();
		}		
	}
	
	// listView的item点击事件
	@Override
	protected void EventItemClick(DataRow p_DataRow, int position) {
		Intent intent = new Intent(getActivity(), MyJiedanDetailActivity.class);
		
		Bundle bundle = new Bundle(); 
		bundle.putSerializable("source",p_DataRow); //传递数据对象集
		// The position comes back through onActivityResult to remove this row.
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
			if (data != null) 
			{
				// The row at the returned index is removed from the adapter's list and the list is
				// redrawn; the index comes from the original click.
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
		if (p_IsStart) {
			// 下拉刷新
			ArrayList<DataRow> listTemp = GetDataList();
			String searchcreatetime = "";
			if (listTemp.size() > 0) {
				// The first row's m11 value is the boundary for a down request; with no rows it
				// stays an empty string.
				searchcreatetime = listTemp.get(0).GetDataNoNull("m11");
			}
			if(isNetWork == false)    
			{
				// Offline pull-down reads the cache stored under code -1.
				ReadDataFromDB(true, "jiedan", -1);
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
				// Load-more takes the last row's m11 value as the boundary for an up request.
				searchcreatetime = listTemp.get(listTemp.size() - 1)
						.GetDataNoNull("m11");
			}
			if(isNetWork == false)    
			{
				// Offline load-more uses the inherited upNum as the C31 key.
				ReadDataFromDB(true, "jiedan", upNum);
			}
			else    
			{  
			  ReadDataFromServer(searchcreatetime, "up", upNum);
			}
		}
	}
	/**
	 * 从网络端获取数据
	 * @param searchcreatetime
	 * @param searchtype
	 * @param num
	 */
	private void ReadDataFromServer(String searchcreatetime,String searchtype,int num)
	{
		   GetSearchListService service = new GetSearchListService(); // 创建对象
			Map<String, String> Condition = new HashMap<String, String>();
			// The direction string goes in Condition, while otherCondition reuses the key
			// searchtype for the number.
			Condition.put("searchcreatetime", searchcreatetime);
			Condition.put("searchtype", searchtype);

			Map<String, String> otherCondition = new HashMap<String, String>();
			otherCondition.put("Type", "jiedan");
			otherCondition.put("searchtype", num+"");

			// The activity is cast to ServiceListener, so a host that does not implement it throws
			// here; the ReturnCodeMyJiedan tag routes the reply to the handler's second case.
			service.GetSearchListFunction(
					(ServiceListener) getActivity(),
					Constant.ConstSoftVersion, "http://wx.app.example/fxy/Weixin/Api/loadbefore",
					Constant.IsOffLine,
					Constant.ConstFolderPath, Constant.ConstDataBaseFile,
					Constant.ReturnCodeMyJiedan, Condition,
					otherCondition);
	}
	
	// listview的子layout
		@Override
		protected SearchAdapter CreateAdapter() 
		{
			return new MyJiedanAdapter(getActivity());
		}

	/**
	 * Posts the result to the handler instead of touching views directly; a false p_bReturnFlag
	 * turns any request id into what 1.
	 */
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) 
	{
		Message msg = new Message();
		if (!p_bReturnFlag) 
		{
			msg.what = 1;
		}
		else 
		{
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		handler.sendMessage(msg);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

}
