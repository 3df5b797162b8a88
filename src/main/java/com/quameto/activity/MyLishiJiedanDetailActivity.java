/*
 * Shows the details of one past accepted order. onCreate first renders the DataRow passed in the
 * intent extra "source", then asks the server for fresh data keyed by that row's "m1" value. The
 * service answers through Finished, which wraps the result in a Message for the handler. The
 * handler turns the returned JSON into a DataRow, renders it again through SetDataToControl and
 * closes the loading dialog. rowDetailItem and loadingDialog are shared by onCreate and the
 * handler, and failures are written to the error table through ErrorMsgDataBaseCase.
 */
package com.quameto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.activity.R;
import com.quameto.adapter.MyJiedanHuibaoAdapter;
import com.quameto.adapter.MyJiedanTuoFangAdapter;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.quameto.view.NoScrollListView;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.GetDetailItemService;
import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.http.service.HttpCommon;
import com.welretia.http.service.HttpReturnData;

import java.util.HashMap;
import java.util.Map;

/**
 *历史接单详情
 *
 */
public class MyLishiJiedanDetailActivity extends Activity implements ServiceListener{
	
	/**
	 * Holds the row currently on screen: first the one passed in the intent, then the one built
	 * from the server reply.
	 */
	private DataRow rowDetailItem = null;
	/**
	 * Created in onCreate before the request is sent; the handler cancels it on every path of both
	 * of its handled cases.
	 */
	private Dialog loadingDialog = null;


	/**
	 * 消息处理机制
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// The Handler is created as a field of the activity, so this runs on the main thread and
		// may touch views even when Finished was called from another thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {		
			case Constant.ReturnCodeMyLishiJiedanDetail:
				try {
					HttpReturnData retData=(HttpReturnData) msg.obj;						
					// Only a successful reply is rendered; otherwise the screen keeps the intent
					// data and only the server message is printed.
					if(HttpCommon.IsReturnSuccess(retData))
	                {
	                	  System.out.println("历史接单详情："+retData.Data.toString());
	                	  // Replaces the intent row, and SetDataToControl rebinds every view, both
	                	  // list adapters and the call listener from the new row.
	                	  rowDetailItem=GetDetailItemService.ConvertResultJsonToDataRow(retData.Data);
	                	  SetDataToControl(rowDetailItem);
	                      loadingDialog.cancel();
	                }
	                else
	                {	
	                      loadingDialog.cancel();
	                      System.out.println("我的接单错误2:"+retData.Message);
	                }
		          } catch (Exception e) {
		        	  // The dialog is cancelled before logging so that a failed conversion or
		        	  // render does not leave the loading dialog open.
		        	  loadingDialog.cancel();
		        	  new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(), 
																 "MyJiedanDetailActivity/handler/case2",
																 e.toString());
		          }	  
				break;
			
			// what 1 is set by Finished whenever the return flag is false, whatever p_nID was;
			// msg.obj holds whatever the service passed back.
			case 1:
				loadingDialog.cancel();
				System.out.println("我的历史接单错误:"+msg.obj.toString());
				new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(), 
						                                    "MyLishiJiedanDetailActivity/handler/case1",
						                                    msg.obj.toString());
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_myjiedan_lishi_detail);
		
		// Must exist before ReadDataFromServer, because the handler cancels it when the reply
		// arrives.
		loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载数据...");
		try {
			//获得传过来的数据
			Intent intent = this.getIntent();
			Bundle budle = intent.getExtras();
			// The extra must be a serialized DataRow; if the intent has no extras, budle is null,
			// the exception is caught below and the back buttons get no listeners.
			rowDetailItem = (DataRow) budle.getSerializable("source");
			// Renders the passed row at once, so the screen is filled before the server answers.
			SetDataToControl(rowDetailItem);
			
			// The same "m1" value shown as the serial number is sent as the request id.
			ReadDataFromServer(rowDetailItem.GetDataNoNull("m1"));
			
			LinearLayout back = (LinearLayout) findViewById(R.id.ll_myLishiJiedanDetail_back);
			LinearLayout back_bottom = (LinearLayout) findViewById(R.id.ll_myLishiJiedanDetail_bottom_back);
			
			// Both the top and the bottom back controls only finish this activity.
			back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyLishiJiedanDetailActivity.this.finish();
				}
			});
			
			back_bottom.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyLishiJiedanDetailActivity.this.finish();
				}
			});
			
			
		} catch (Exception e) {
			// Any failure in setup is stored under this tag instead of crashing the activity.
			new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(), 
														"MyLishiJiedanDetailActivity/onCreate", 
														e.toString());
		}
	}

	
	/**
	 * 详情页面
	 * @param p_DataRow
	 */
	private void SetDataToControl(final DataRow p_DataRow) {
		
		//定义变量
		TextView tv_myLishiJiedanDetail_beginPlace;
		// The views are looked up again on every call, because the method runs once for the intent
		// row and again for the server row.
		TextView tv_myLishiJiedanDetail_endPlace;
		TextView tv_myLishiJiedanDetail_huowuLaiyuan;
		TextView tv_myLishiJiedanDetail_request;
		TextView tv_myLishiJiedanDetail_chengjiaojiage;
		TextView tv_myLishiJiedanDetail_huifu;
		TextView tv_myLishiJiedanDetail_yundanId;
		TextView tv_myLishiJiedanDetail_makeTime;
		TextView tv_myLishiJiedanDetail_serial;
		TextView start_time;
		TextView end_time;
		
		NoScrollListView lv_myJiedan_tuofang;
		NoScrollListView lv_myJiedan_huibaoContent;
		LinearLayout lianxi;
		
		//查找控件
		tv_myLishiJiedanDetail_beginPlace = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_beginPlace);
		tv_myLishiJiedanDetail_endPlace = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_endPlace);
		tv_myLishiJiedanDetail_huowuLaiyuan = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_huowuLaiyuan);
		tv_myLishiJiedanDetail_request = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_request);
		tv_myLishiJiedanDetail_chengjiaojiage = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_chengjiaojiage);
		tv_myLishiJiedanDetail_huifu = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_huifu);
		tv_myLishiJiedanDetail_yundanId = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_yundanId);
		tv_myLishiJiedanDetail_makeTime = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_makeTime);
		tv_myLishiJiedanDetail_serial = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_serial);
		lv_myJiedan_tuofang = (NoScrollListView) findViewById(R.id.lv_myJiedan_tuofang);
		lv_myJiedan_huibaoContent = (NoScrollListView) findViewById(R.id.lv_myJiedan_huibaoContent);
		lianxi = (LinearLayout) findViewById(R.id.ll_myLishiJiedanDetail_phone);
		start_time = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_startTime);
		end_time = (TextView) findViewById(R.id.tv_myLishiJiedanDetail_endTime);
		
		
		//获得数据
		String serialNumber = p_DataRow.GetDataNoNull("m1");
		// Each field is read by its key; keys such as m6 and m8 are not shown on this screen.
		String beginPlace = p_DataRow.GetDataNoNull("m2");
		String endPlace = p_DataRow.GetDataNoNull("m3");
		String huowulaiyuan = p_DataRow.GetDataNoNull("m4");
		String yunshuRequest = p_DataRow.GetDataNoNull("m5");
		String chengjiaojiage = p_DataRow.GetDataNoNull("m7");
		String huifu = p_DataRow.GetDataNoNull("m9");
		String startTime=p_DataRow.GetDataNoNull("m22");//运货开始时间
		String endTime=p_DataRow.GetDataNoNull("m23");//运货结束时间
		String yunhaodan = p_DataRow.GetDataNoNull("m12");
		final String fabushijan = p_DataRow.GetDataNoNull("m19");
		final String tel = p_DataRow.GetDataNoNull("m20");
		String tuofangData=p_DataRow.GetDataNoNull("DataDetail");
		String huibaoData=p_DataRow.GetDataNoNull("DataProcess");
		// "DataDetail" and "DataProcess" hold nested JSON text; each is turned into a DataTable
		// whose Rows feed one of the two list adapters.
		DataTable listTuofang = GetDetailItemService.ConvertResultJsonToDataTable(tuofangData);
		
		DataTable listHuibao = GetDetailItemService.ConvertResultJsonToDataTable(huibaoData);
		
		//设置控件
		start_time.setText(startTime);
		end_time.setText(endTime);
		
		
		tv_myLishiJiedanDetail_beginPlace.setText(beginPlace);
		tv_myLishiJiedanDetail_endPlace.setText(endPlace);
		tv_myLishiJiedanDetail_huowuLaiyuan.setText(huowulaiyuan);
		tv_myLishiJiedanDetail_request.setText(yunshuRequest);
		
		// Only the exact string "0" becomes 面议; for example "0" shows 面议, while "0.0" or an empty
		// value is shown as it is. The reply field below follows the same rule.
		if(!"0".equals(chengjiaojiage)){
			tv_myLishiJiedanDetail_chengjiaojiage.setText(chengjiaojiage);
		}else{
			tv_myLishiJiedanDetail_chengjiaojiage.setText("面议");
		}
		if(!"0".equals(huifu)){
			tv_myLishiJiedanDetail_huifu.setText(huifu);
		}else{
			tv_myLishiJiedanDetail_huifu.setText("面议");
		}
		
		tv_myLishiJiedanDetail_yundanId.setText(yunhaodan);
		
		MyJiedanTuoFangAdapter adapterTuofang = new MyJiedanTuoFangAdapter(MyLishiJiedanDetailActivity.this, listTuofang.Rows);
		MyJiedanHuibaoAdapter  adapterHuibao=new MyJiedanHuibaoAdapter(MyLishiJiedanDetailActivity.this, listHuibao.Rows);
		
		// Adapters are set only when the list view is found in the layout; the text views above
		// are used without this check.
		if(lv_myJiedan_tuofang!=null){
			lv_myJiedan_tuofang.setAdapter(adapterTuofang);
		}
		
		if(lv_myJiedan_huibaoContent!=null){
			lv_myJiedan_huibaoContent.setAdapter(adapterHuibao);
		}
		
		
		tv_myLishiJiedanDetail_makeTime.setText(fabushijan);
		tv_myLishiJiedanDetail_serial.setText(serialNumber);
		
		//联系
		
				lianxi.setOnClickListener(new OnClickListener() {
				// tel is captured from this call, so after the server reply the new listener dials
				// the server's number, not the intent's.
				public void onClick(View v) {
					// An empty number shows a toast instead of opening the dialer.
					if(!"".equals(tel)){
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
						 // FLAG_ACTIVITY_NEW_TASK is set on the dial intent before startActivity.
						 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), "电话号码为空！", Toast.LENGTH_LONG).show();
					}
				}
			 });
	}
	
	
	/**
	 * Sends the id under the parameter "M18"; the result comes back later through Finished with
	 * the code ReturnCodeMyLishiJiedanDetail.
	 */
	private void ReadDataFromServer(String p_sID)
	{
		GetDetailItemService contentService=new GetDetailItemService();
		
		Map<String, String> tiaojian = new HashMap<String, String>();  
		tiaojian.put("M18", p_sID);  
		contentService.GetDetailItemFunction(this, 
						Constant.ConstSoftVersion,"http://wx.cargoapp.example/app/Weixin/Api/loadbefore", Constant.IsOffLine,Constant.ConstFolderPath, 
						Constant.ReturnCodeMyLishiJiedanDetail,tiaojian);
	}
	
	/**
	 * 服务返回结果，转交给handler处理
	 */
	@Override
	public void Finished(final int p_nID, final Object p_Parameter,
			final boolean p_bReturnFlag) {
		// Every failed call becomes what 1, so the handler's case 1 handles failures of any
		// request.
		Message msg = new Message();
		if (!p_bReturnFlag) {
			msg.what = 1;
		} else {
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		// Hands the result to the handler on the main thread instead of working on it in the
		// caller's thread.
		handler.sendMessage(msg);	
	}
 
}
