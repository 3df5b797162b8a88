/*
 * Base fragment for a pull-to-refresh list that subclasses fill by overriding CreateAdapter,
 * EventSearchData and EventItemClick. ListViewLoad wires the pull-down and pull-up gestures so
 * each one sets mIsStart and starts GetDataTask, which then calls EventSearchData on the UI
 * thread. The subclass fetches rows and passes them to ListViewBindData, which either replaces or
 * appends to the adapter list and closes the matching refresh indicator. The static helpers read
 * flags under the server JSON's "data" object, and controlListView and controlPullListView must be
 * set before ListViewLoad runs.
 */
package com.welretia.activity.fragment;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welretia.data.DataRow;
import com.welretia.pullrefresh.utils.PullToRefreshBase;
import com.welretia.pullrefresh.utils.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment{

	/**    控件-ListView
	*/
	protected ListView controlListView;
	
	/**    控件-PullToRefreshView
	*/
	protected PullToRefreshBase controlPullListView;
	
	/**  
	*数据Adapter
	*/  
	protected SearchAdapter controlAdapter = null;
	
	/**
	 * Set by the gesture listeners before each GetDataTask starts: true for a pull-down refresh,
	 * false for a pull-up append.
	 */
	protected boolean mIsStart = true;
	
	/**
	 * Starts at 1 and rises by one for each append that brings at least one row; a refresh leaves
	 * it unchanged.
	 */
	protected int upNum = 1;

	
	/**
	 * Formats the current time as two-digit month-day and hour:minute for the last-updated label.
	 */
	protected String getLastUpdateTimeString() {
		SimpleDateFormat mDateFormat;
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String mLastUpdateTime = mDateFormat
		.format(new Date(System.currentTimeMillis()));
		return mLastUpdateTime;
		}
	
	/**  
	 * 创建Adapter
	 * @return
	 */
	protected SearchAdapter CreateAdapter()
	{
		// Returns null here, but ListViewBindData uses the result on the first refresh, so
		// subclasses must override it.
		return null;
	}
	
	/**
	 * Called on the UI thread when GetDataTask finishes, with true for a refresh and false for
	 * load-more.
	 */
	protected void EventSearchData(boolean p_IsStart) {
	}
	
	/**  
	* 事件条目被点击
	 */
	protected void EventItemClick(DataRow p_DataRow,int position)
	{}
	
	/**
	 * True only when data.returndata exists and is an empty array; a missing "data" object or any
	 * JSON error gives false.
	 */
	public static boolean ServerReturnHaveNoNewData(JSONObject data){
		try {
			JSONObject dataJson = data.getJSONObject("data");
			if(dataJson.has("returndata")){
				JSONArray jsonOtherData = dataJson.getJSONArray("returndata");
				if(jsonOtherData.length() ==0){
					return true;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True only when data.otherdata.isnone is the string "1"; missing objects or keys give false.
	 */
	public static boolean ServerReturnUpHaveNoMoreData(JSONObject data){
		try {
			JSONObject otherData = data.getJSONObject("data").getJSONObject("otherdata");
			if(otherData.has("isnone")){
				String isnone = otherData.getString("isnone");
				if("1".equals(isnone)){
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True only when data.otherdata.type is "up"; any other value or a missing key gives false.
	 */
	public static boolean ServerReturnDataUpDownType(JSONObject data){
		try {
			JSONObject dataOther = data.getJSONObject("data").getJSONObject("otherdata");
			String type = dataOther.getString("type");
			System.out.println("type:"+type);
			if("up".equals(type)){
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/*
	 *获取数据条目容器集合
	 * */
	protected  ArrayList<DataRow> GetDataList()
	{
		// Returns the adapter's live list when an adapter exists, otherwise a new empty list.
		return (controlAdapter!=null?controlAdapter.list:new ArrayList<DataRow>());
	}
	
	/**
	 * The background step only sleeps about one second and returns an empty list; the real request
	 * starts in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<DataRow>> {
		
		//异步操作
		@Override
		protected ArrayList<DataRow> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			ArrayList<DataRow> mListItems = new ArrayList<DataRow>();
			return mListItems;
		}

		@Override
		protected void onPostExecute(ArrayList<DataRow> result) {
			// mIsStart is read when the task completes, so the most recent gesture decides the
			// mode.
			EventSearchData(mIsStart);
			super.onPostExecute(result);
		}
	}
	
	/**  
	* 初始化ListView相关事件
	 */
	protected void ListViewLoad()
	{
		// 下拉刷新和上拉加载更多
		controlPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				new GetDataTask().execute();
			}

			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				new GetDataTask().execute();
			}
		});
		if (controlListView != null) {
			controlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 这个就类似于ListView的 setOnItemClickListener点击事件。类似于对控件的点击事件
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
					
					// The clicked position indexes the adapter list directly, and that row goes to
					// EventItemClick.
					ArrayList<DataRow> list = GetDataList();
					DataRow sourceItem = list.get(position);
					EventItemClick(sourceItem,position);
				}
			});
		}
	}
	
	/**  
	* 请求Server端数据为空
	 */
	protected void ListViewNoNewData()
	{
		// Labels the header with the current time plus "没有新数据" and closes the pull-down refresh.
		controlPullListView.setLastUpdatedLabel(getLastUpdateTimeString()+ " " + "没有新数据");
		controlPullListView.onPullDownRefreshComplete();
	}
	
	/**  
	 *  显示数据
	 * @param p_bAdd 是否追加记录
	 * @param p_Rows 显示的数据
	 * @param p_JsonData 服务器返回数据的Json对象
	 */
	protected void ListViewBindData(boolean p_bAdd,ArrayList<DataRow> p_Rows,JSONObject p_JsonData)
	{
		// Append branch: adds rows in order to the existing adapter list, so controlAdapter must
		// already exist.
		if (p_bAdd) {
			for(int i=0;i<p_Rows.size();i++)
			{
				controlAdapter.list.add(p_Rows.get(i));
			}
			// For example, upNum 1 and an append of 5 rows gives 2; an empty append leaves it at
			// 1.
			if(p_Rows.size()>0){
				upNum = upNum+1;
			}
			controlAdapter.notifyDataSetChanged();
			controlPullListView.onPullUpRefreshComplete();
		} 
		else {
			// Refresh branch: the adapter is created once, then its list is replaced by p_Rows and
			// set again on the ListView.
			if(controlAdapter==null){
				controlAdapter = CreateAdapter();
			}
			controlAdapter.list = p_Rows;
			controlListView.setAdapter(controlAdapter);
			controlAdapter.notifyDataSetChanged();
			controlPullListView.setLastUpdatedLabel(getLastUpdateTimeString());
			controlPullListView.onPullDownRefreshComplete();
		}
		
		// With JSON present, isnone "1" turns off further pull-up loading and anything else turns
		// it on; the cast needs a PullToRefreshListView.
		if(p_JsonData != null){
			if(ServerReturnUpHaveNoMoreData(p_JsonData)){
				((PullToRefreshListView) controlPullListView).setHasMoreData(false);
			}else{
				((PullToRefreshListView) controlPullListView).setHasMoreData(true);
			}
		}
		
	}
}
