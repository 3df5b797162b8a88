/*
 * Loads a paged list of records either from a cached JSON row in the local database when there is
 * no network, or from a server search request when there is, and binds them to the pull-to-refresh
 * list inherited from SearchFragment. It switches between the list panel and an empty panel
 * depending on the result. Server replies reach Finished, which wraps them in a Message. The
 * handler then updates the views and closes the loading dialog. Paging uses the m11 value of the
 * first or last bound row as its anchor, and tapping a row opens a detail activity with that row.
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

import com.quameto.activity.MyLishiJiedanDetailActivity;
import com.quameto.activity.R;
import com.quameto.adapter.LishiJiedanAdapter;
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

public class MyLishiJiedanFragment extends SearchFragment {
	/**
	 * Created in onCreateView and cancelled by the handler and by ReadDataFromDB when a load ends,
	 * so onCreateView has to run before any result arrives.
	 */
	private Dialog dialog = null;
	private LinearLayout ll_jiedan_rtf = null;
	private LinearLayout ll_jiedan_nodata = null;
	/**
	 * Sampled once in onCreateView; later paging in EventSearchData keeps using the same source
	 * even if connectivity changes.
	 */
	private boolean isNetWork = false;
	/**
	 * Receives the messages built in Finished: what equal to ReturnCodeLishiJiedan carries a
	 * successful HttpReturnData, and what 1 carries the payload of a failed call.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			HttpReturnData result = null;
			switch (msg.what) {
			
			case Constant.ReturnCodeLishiJiedan:
				try {
					result = (HttpReturnData) msg.obj;
					if (HttpCommon.IsReturnSuccess(result) == true) {
						System.out.println("历史接单Data:" + result.Data.toString());
						// Only when bAdd is false and no rows came back is the empty panel shown,
						// so an empty page while paging keeps the rows already listed.
						boolean bAdd = MyLishiJiedanFragment.ServerReturnDataUpDownType(result.Data);
						ArrayList<DataRow> dataArray = GetSearchListService.ConvertSearchResultJsonToDataRows(result.Data);
						if (bAdd == false && dataArray.size() == 0) {
							ll_jiedan_rtf.setVisibility(View.GONE);
							ll_jiedan_nodata.setVisibility(View.VISIBLE);
						} else {
							ll_jiedan_rtf.setVisibility(View.VISIBLE);
							ll_jiedan_nodata.setVisibility(View.GONE);
							ListViewBindData(bAdd, dataArray, result.Data);
						}
						dialog.cancel();
						break;
					} else {
						dialog.cancel();
						System.out.println("我的历史接单错误2:" + result.Message);
						break;
					}
				} catch(Exception ex){
					// Parsing or binding errors are stored in the local error table under this tag
					// instead of crashing the handler.
					new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "MyLishiJiedanFragment/handler/case2", ex.toString());
					break;
				}
			// msg.obj is whatever the service passed with the failure; it is logged through
			// toString and stored in the error table.
			case 1:
				dialog.cancel();
				System.out.println("我的历史接单错误1:"+ msg.obj.toString());
				Log.i("zkd--MyLishiJiedan", msg.obj.toString()); 
				new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "MyLishiJiedanFragment/handler/case1", msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_jiedan_mine, null);
		dialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载数据...");
		try {
			ll_jiedan_rtf = (LinearLayout) view.findViewById(R.id.ll_jiedan_rtf);
			ll_jiedan_nodata = (LinearLayout) view.findViewById(R.id.ll_jiedan_nodata);
			controlPullListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView_myJiedanList);
			
			//关闭上拉加载，开启滚动到底部自动加载
			controlPullListView.setPullLoadEnabled(false);
			controlPullListView.setScrollLoadEnabled(true);
			controlListView = (ListView) controlPullListView.getRefreshableView();
			ListViewLoad();
			// Example: offline at start reads the cached row with type "lishijiedan" and
			// searchType 0; online sends an empty time and search type with num 0.
			isNetWork = FUtils.IsNetWorkConnected(getActivity());
			if (isNetWork == false) {
				ReadDataFromDB(false, "lishijiedan", 0);
			} else {
				ReadDataFromServer("", "", 0);
			}
		} catch (Exception ex) {
				new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "MyLishiJiedanFragment/onCreate", ex.toString());
		}
		return view;
	}
	
	/** 
	* 从本地数据库读取数据
	* @param bAdd 是否新增
	* @param type 类型
	* @param searchType 搜索类型 -1=下拉,0=初始
	*/
	private void ReadDataFromDB(boolean bAdd, String type, int searchType) {
		// Matches rows whose C32 equals type and whose C31 equals searchType; for example, a
		// pull-down while offline looks for C32 'lishijiedan' and C31 '-1'. Only the first
		// matching row's C33 is parsed as JSON.
		String sSQL = "select * from " + TableNames.TableNameSaveLocalJson + " where C32 = '" + type + "' and C31 = '" + searchType + "'";
		DataTable dataTableLocal = DataBase.Read(getActivity(), Constant.ConstDataBaseFile, sSQL);
		JSONObject jsonLocal;
		try {
			if (dataTableLocal.Rows.size() > 0) {
				String dataLocal = dataTableLocal.Rows.get(0).GetDataNoNull("C33");
				jsonLocal = new JSONObject(dataLocal);
				ArrayList<DataRow> dataArray = GetSearchListService.ConvertSearchResultJsonToDataRows(jsonLocal);
				if (bAdd == false && dataArray.size() == 0) {
					ll_jiedan_rtf.setVisibility(View.GONE);
					ll_jiedan_nodata.setVisibility(View.VISIBLE);
				} else {
					ll_jiedan_rtf.setVisibility(View.VISIBLE);
					ll_jiedan_nodata.setVisibility(View.GONE);
					ListViewBindData(bAdd, dataArray, jsonLocal);
				}
				dialog.cancel();
			} else {
				((PullToRefreshListView) controlPullListView).setHasMoreData(false);
				// With no cached row the list is marked as having no more data, so scroll loading
				// stops asking for further pages.
				dialog.cancel();
			}
		} catch (JSONException e) {
			// If the cached text is not valid JSON, the stack trace is printed and the panels stay
			// as they were.
			e.printStackTrace();
		}
		// -1 is the pull-down case from EventSearchData; the refresh indicator is ended here
		// whether or not a cached row was found.
		if (searchType == -1) {
			controlPullListView.onPullDownRefreshComplete();
		}
	}

	/**
	 * 打开历史接单详情页
	 */
	@Override
	protected void EventItemClick(DataRow p_DataRow,int nRow) {
		// The whole row goes to the detail activity as a Serializable extra under the key
		// "source".
		Intent intent = new Intent(getActivity(), MyLishiJiedanDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("source", p_DataRow);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void EventSearchData(boolean p_IsStart) {
		// A true p_IsStart asks for newer records using the first row's m11 with "down"; otherwise
		// it asks for older ones using the last row's m11 with "up". An empty list sends an empty
		// time.
		if (p_IsStart == true) {
			ArrayList<DataRow> list = GetDataList();
			String searchcreatetime = "";
			if(list.size() > 0){
				searchcreatetime = list.get(0).GetDataNoNull("m11");
			}
			if (isNetWork == false) {
				ReadDataFromDB(true, "lishijiedan", -1);
			} else {
				ReadDataFromServer(searchcreatetime, "down", upNum);		
			}
		} else {
			ArrayList<DataRow> list = GetDataList();
			String searchcreatetime = "";
			if(list.size() > 0){
				searchcreatetime = list.get(list.size() - 1).GetDataNoNull("m11");
			}
			if (isNetWork == false) {
				ReadDataFromDB(true, "lishijiedan", upNum);
			} else {
				ReadDataFromServer(searchcreatetime, "up", upNum);		
			}
		}
	}

	/**
	 * The list type and num travel in otherCondition, and the reply is tagged
	 * ReturnCodeLishiJiedan so the handler can recognise it. The hosting activity must implement
	 * ServiceListener, or the cast throws ClassCastException.
	 */
	private void ReadDataFromServer(String searchcreatetime, String searchtype, int num) {
		GetSearchListService service = new GetSearchListService();
		Map<String, String> searchCondition = new HashMap<String, String>();
		searchCondition.put("searchcreatetime", searchcreatetime);
		searchCondition.put("searchtype", searchtype);
		Map<String, String> otherCondition = new HashMap<String, String>();
		otherCondition.put("Type", "lishijiedan");
		otherCondition.put("searchtype", num + "");
		service.GetSearchListFunction((ServiceListener) getActivity(),
				Constant.ConstSoftVersion, "http://app.example/api/Weixin/Api/loadbefore",
				Constant.IsOffLine, Constant.ConstFolderPath, Constant.ConstDataBaseFile,
				Constant.ReturnCodeLishiJiedan, searchCondition, otherCondition);
	}

	@Override
	protected SearchAdapter CreateAdapter() {
		return new LishiJiedanAdapter(getActivity());
	}
	
	/**
	 * 接收service返回的结果并交给handler处理
	 */
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		// Posting to the handler moves the view updates onto the handler's looper thread, which is
		// the thread that created this fragment. A failed call is remapped to what 1 regardless of
		// p_nID.
		Message msg = new Message();
		if (p_bReturnFlag == false) {
			msg.what = 1;
		} else {
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		handler.sendMessage(msg);
	}

}
