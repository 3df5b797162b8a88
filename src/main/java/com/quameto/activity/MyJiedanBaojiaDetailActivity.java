/*
 * Shows one quote on a taken order and lets the user change the price or delete the quote. The row
 * passed in the intent is drawn first. A server fetch keyed by its m1 value then replaces it.
 * Three requests (detail, price submit, delete) go through service classes that report back to
 * Finished. Finished turns each reply into a Message whose what is the request's return code, or 1
 * on failure. The handler dispatches on that code. The fields rowDetailItem, dialog, dialogDelete
 * and loadingDialog are shared between the click handlers and the handler, which uses the dialog
 * fields to tell whether a reply is still wanted.
 */
package com.quameto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.quameto.fragment.MyBaojiaFragment;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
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

public class MyJiedanBaojiaDetailActivity extends Activity implements ServiceListener
{
	/**
	 * Starts as the row from the intent and is replaced by the parsed server reply, so later
	 * clicks read the newer data.
	 */
	private DataRow rowDetailItem = null;		//详情返回的一条信息
	/**
	 * Non-null only while a price dialog is open; the handler drops price replies when it is null.
	 */
	private Dialog dialog = null;				//报价窗口
	/**
	 * Same role as dialog, for the delete confirmation and its reply.
	 */
	private Dialog dialogDelete = null;				//删除窗口
	/**
	 * Reassigned for each request, so a reply always cancels the most recently created loading
	 * dialog.
	 */
	private Dialog loadingDialog = null;		//自定义加载框
	/**
	 * Kept as a field because the handler needs its window token to hide the keyboard after a
	 * price reply.
	 */
	private EditText edt_baojia_jiage = null;	
	/**
	 * Sent back to the caller in the result after a successful delete.
	 */
	private int itemPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myjiedan_baojia_detail);
		loadingDialog=LoadingDialog.createLoadingDialog(this,"正在加载数据..."); 
		try
		{
			//执行传参数据
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Both extras must be present; a missing bundle or row throws here, the catch below
			// logs it, and the back buttons are then never wired.
			rowDetailItem = (DataRow) bundle.getSerializable("source");
			itemPosition = bundle.getInt("position");
			// The passed row is shown at once; when the fetch below succeeds the handler calls
			// SetDataToControl again with the server row.
			SetDataToControl(rowDetailItem);
			ReadDataFromServer(rowDetailItem.GetDataNoNull("m1"));
			//返回
			LinearLayout back = (LinearLayout)findViewById(R.id.ll_myJiedanBaojiaDetail_back);
			LinearLayout back_bottom = (LinearLayout)findViewById(R.id.ll_myJiedanBaojiaDetail_bottom_back);
			back.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
			back_bottom.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
		}
		catch(Exception e)
		{
			// Failures are stored in the local error table; the activity stays open with whatever
			// was already set up.
			new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),"MyJiedanBaojiaDetailActivity/onCreate", e.toString());
		}
	}
	
	
	
	/**
	 * Runs once per data source (intent row, then server row). Each run sets new click listeners
	 * that replace the earlier ones, so the price dialog always gets the values captured from the
	 * latest row.
	 */
	private void SetDataToControl(DataRow p_DataRow)
	{
		TextView tv_myJiedanBaojiaDetail_beginPlace = (TextView)findViewById(R.id.tv_myJiedanBaojiaDetail_beginPlace);
		TextView tv_myJiedanBaojiaDetail_endPlace = (TextView)findViewById(R.id.tv_myJiedanBaojiaDetail_endPlace);
		TextView tv_myJiedanBaojiaDetail_deliver = (TextView)findViewById(R.id.tv_myJiedanBaojiaDetail_deliver);
		TextView tv_myJiedanBaojiaDetail_goodsStyle = (TextView)findViewById(R.id.tv_myJiedanBaojiaDetail_goodsStyle);
		TextView tv_myJiedanBaojiaDetail_yaoqiu = (TextView)findViewById(R.id.tv_myJiedanBaojiaDetail_yaoqiu);
		TextView tv_myJiedanBaojiaDetail_goodsWeight = (TextView)findViewById(R.id.tv_myJiedanBaojiaDetail_goodsWeight);
		TextView tv_myJiedanBaojiaDetail_goodsVolumn = (TextView)findViewById(R.id.tv_myJiedanBaojiaDetail_goodsVolumn);
		TextView tv_myJiedanBaojiaDetail_makeTime = (TextView)findViewById(R.id.tv_myJiedanBaojiaDetail_makeTime);
		TextView tv_myJiedanBaojiaDetail_serial = (TextView)findViewById(R.id.tv_myJiedanBaojiaDetail_serial);
		LinearLayout ll_myJiedanBaojiaDetail_quote = (LinearLayout)findViewById(R.id.ll_myJiedanBaojiaDetail_quote);
		TextView tv_myJiedanBaojiaDetail_quote = (TextView)findViewById(R.id.tv_myJiedanBaojiaDetail_quote);
		LinearLayout deleteBtn = (LinearLayout)findViewById(R.id.ll_myJiedanBaojiaDetail_delete);
		LinearLayout baojiaBtn = (LinearLayout)findViewById(R.id.ll_myJiedanBaojiaDetail_baojia);
		String beginPlace = p_DataRow.GetDataNoNull("m2");
		String endPlace = p_DataRow.GetDataNoNull("m3");
		String deliveryTime = p_DataRow.GetDataNoNull("m12");
		String goodsStyle = p_DataRow.GetDataNoNull("m4");
		String goodsWeight = p_DataRow.GetDataNoNull("m6");
		String goodsVolume = p_DataRow.GetDataNoNull("m5");
		String needCarStyle = p_DataRow.GetDataNoNull("m17");
		String releaseTime = p_DataRow.GetDataNoNull("m13");
		final String serialNumber = p_DataRow.GetDataNoNull("m1");
		final String baojia = p_DataRow.GetDataNoNull("m10");
		final String tel = p_DataRow.GetDataNoNull("m8");
		tv_myJiedanBaojiaDetail_beginPlace.setText(beginPlace);
		tv_myJiedanBaojiaDetail_endPlace.setText(endPlace);
		tv_myJiedanBaojiaDetail_deliver.setText(deliveryTime);
		// An empty goods type shows the placeholder text instead of a blank.
		if("".equals(goodsStyle))
		{
			tv_myJiedanBaojiaDetail_goodsStyle.setText("未填写");
		}
		else
		{
			tv_myJiedanBaojiaDetail_goodsStyle.setText(goodsStyle);
		}
		tv_myJiedanBaojiaDetail_yaoqiu.setText(needCarStyle);
		// The unit suffix is appended even when the value is empty, so "" is shown as " 吨".
		tv_myJiedanBaojiaDetail_goodsWeight.setText(goodsWeight+" 吨");
		tv_myJiedanBaojiaDetail_goodsVolumn.setText(goodsVolume+" 立方米");
		// The three checks run in order and the later ones win: "350" shows 350, "0" first shows 0
		// and is then relabelled as negotiable, and "" hides the row.
		if(!"".equals(baojia))
		{
			ll_myJiedanBaojiaDetail_quote.setVisibility(View.VISIBLE);
			tv_myJiedanBaojiaDetail_quote.setText(baojia);
		}
		if("0".equals(baojia))
		{
			ll_myJiedanBaojiaDetail_quote.setVisibility(View.VISIBLE);
			tv_myJiedanBaojiaDetail_quote.setText("面议");
		}
		if(("").equals(baojia))
		{
			ll_myJiedanBaojiaDetail_quote.setVisibility(View.GONE);
		}
		deleteBtn.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				//检查网络并删除报价
				boolean isNetWork = FUtils.IsNetWorkConnected(MyJiedanBaojiaDetailActivity.this);
				if(isNetWork)
				{
					dialogDelete = new AlertDialog.Builder(MyJiedanBaojiaDetailActivity.this)     
					.setTitle("删除报价：")      
					.setMessage("确定删除吗？")             
					.setPositiveButton("确定",new DialogInterface.OnClickListener() 
					{
						@Override    
						public void onClick(DialogInterface dialog, int which) 
						{
							// Replaces loadingDialog so the delete reply cancels this one.
							loadingDialog=LoadingDialog.createLoadingDialog(MyJiedanBaojiaDetailActivity.this,"正在加载数据..."); 
							FunctionSubmitService service = new FunctionSubmitService();
							Map<String,String> addCondition = new HashMap<String,String>();
							// The serial is read from rowDetailItem at click time, so it uses the
							// server row if that has arrived.
							addCondition.put("M18", rowDetailItem.GetDataNoNull("m1"));
							// The return code makes the reply land in the handler's delete branch.
							service.GetFunctionSubmit(MyJiedanBaojiaDetailActivity.this, Constant.ConstSoftVersion, "http://wx.service.example/api/Weixin/Api/loadbefore"
									, Constant.IsOffLine, Constant.ConstFolderPath, Constant.ReturnCodeDeleteJiedan, addCondition);
						}    
					})    
					.setNegativeButton("取消",new DialogInterface.OnClickListener() 
					{
						@Override    
						public void onClick(DialogInterface dialog, int which)
						{      
							dialog.cancel();
						}    
					}).show();  
				}
				else
				{
					Toast.makeText(MyJiedanBaojiaDetailActivity.this, "没有网络连接！", Toast.LENGTH_LONG).show();
				}
			}
		});
		baojiaBtn.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// These values were captured when this listener was set, not read at click time.
				baojiaDialog(tel,serialNumber,baojia);
			}
		});
		tv_myJiedanBaojiaDetail_makeTime.setText(releaseTime);
		tv_myJiedanBaojiaDetail_serial.setText(serialNumber);
	}
	
	/**
	 * Builds a fresh price dialog on every click and stores it in dialog, so the handler acts on
	 * the latest one.
	 */
	private void baojiaDialog(final String tel, final String serialNumber, final String baojia)
	{
		LinearLayout baojiaView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_baojia, null);
        dialog = new AlertDialog.Builder(this).create();
        // The content view is set after show() so it replaces the layout the AlertDialog installs
        // when it is first shown.
        dialog.show();
        dialog.getWindow().setContentView(baojiaView);
        // Clearing these flags lets the EditText inside an AlertDialog take focus and keyboard
        // input; the soft input mode then opens the keyboard.
        dialog.getWindow().clearFlags(
        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        edt_baojia_jiage = (EditText) baojiaView.findViewById(R.id.edt_baojia_jiage);
        TextView tv_baojia_tel = (TextView) baojiaView.findViewById(R.id.tv_baojia_tel);
        final Button btn_baojia_tijiao = (Button) baojiaView.findViewById(R.id.btn_baojia_tijiao);
        ImageView img_baojia_call = (ImageView) baojiaView.findViewById(R.id.img_baojia_call);
        tv_baojia_tel.setText(tel);
        edt_baojia_jiage.setTextColor(Color.parseColor("#000000"));
        // The current price is only a hint, so the field itself starts empty; submitting without
        // typing sends an empty price.
        if(!"".equals(baojia))
        {
        	edt_baojia_jiage.setHint(baojia);
        }
        btn_baojia_tijiao.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 检查网络并提交报价
				boolean isNetWork = FUtils.IsNetWorkConnected(MyJiedanBaojiaDetailActivity.this);
				if (isNetWork) {
					loadingDialog=LoadingDialog.createLoadingDialog(MyJiedanBaojiaDetailActivity.this,"正在加载数据..."); 
					// Disabled so one dialog sends a single quote; it is not enabled again, and
					// the dialog is dismissed once the reply arrives.
					btn_baojia_tijiao.setEnabled(false);
					// The price is sent exactly as typed; nothing here checks its format.
					String jiage = edt_baojia_jiage.getText().toString();
					System.out.println("提交报价"+jiage+"单号："+serialNumber);
					FunctionSubmitService service = new FunctionSubmitService();
					Map<String,String> addCondition = new HashMap<String,String>();
					addCondition.put("price", jiage);
					addCondition.put("fromtype", "driver");
					addCondition.put("M18", serialNumber);
					// The return code routes the reply to the handler's price branch.
					service.GetFunctionSubmit(MyJiedanBaojiaDetailActivity.this, Constant.ConstSoftVersion, "http://wx.service.example/api/Weixin/Api/loadbefore",
							Constant.IsOffLine, Constant.ConstFolderPath, Constant.ReturnCodeHuoYuanQiangdan, addCondition);
				} else {
					Toast.makeText(MyJiedanBaojiaDetailActivity.this, "没有网络连接！", Toast.LENGTH_LONG).show();
				}
			}
		});
        img_baojia_call.setOnClickListener(new OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				// An empty number shows a toast instead of opening the dialer.
				if(!"".equals(tel))
		        {
					// 电话拨号
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
					// Added because ACTION_DIAL starts another app's activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
		        }
				else
				{
					Toast.makeText(getApplicationContext(), "电话号码为空！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Created during activity construction, so it is bound to the main looper. Finished can run on
	 * any thread while the UI work still happens here.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				// On success the row is reparsed and the screen redrawn; on failure only the
				// loading dialog closes and the message is logged.
				case Constant.ReturnCodeMyJiedanBaojiaDetail:
					HttpReturnData returnDataDetail = (HttpReturnData)msg.obj;
					if(HttpCommon.IsReturnSuccess(returnDataDetail))
					{
						System.out.println("接单报价详情:"+returnDataDetail.Data.toString());
						rowDetailItem = GetDetailItemService.ConvertResultJsonToDataRow(returnDataDetail.Data);
						SetDataToControl(rowDetailItem);
						loadingDialog.cancel();
					}
					else
					{
						//记录错误信息
						loadingDialog.cancel();
						System.out.println("我的报价详情错误2:"+returnDataDetail.Message);
						new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),"MyJiedanBaojiaDetailActivity/handler/case2",returnDataDetail.Message);
					}
					break;
				case Constant.ReturnCodeHuoYuanQiangdan:
					try
					{
						// A null dialog means no price dialog is waiting, and the reply is
						// ignored.
						if(dialog!=null)
						{
							HttpReturnData returnDataQiatan = (HttpReturnData)msg.obj;
							// A reply without Data is handled as a failure: ServiceReturnMessage
							// builds the text, with 报价失败 as the server-error fallback.
							if(returnDataQiatan.Data != null){
								System.out.println("adapter:"+returnDataQiatan.Data.toString());
								// 判断请求是否成功
								if (HttpCommon.IsReturnSuccess(returnDataQiatan)) {
									loadingDialog.cancel();
									Toast.makeText(getApplicationContext(), "报价成功！", Toast.LENGTH_LONG).show();

								} else {
									loadingDialog.cancel();
									ServiceReturnMessage returnMessage = new ServiceReturnMessage();
									returnMessage.ServerErrorMessage = "报价失败";
									String sMessage = returnMessage.GetMessage(returnDataQiatan);
									// An empty message shows no toast, but the dialog below still
									// closes.
									if(sMessage.length() > 0)
									{	
										// 显示提示用户信息
										Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_LONG).show();
									}
								}
								InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								// The keyboard is hidden before dismissing the dialog, while the
								// field's window token is still valid.
								imm.hideSoftInputFromWindow(edt_baojia_jiage.getWindowToken(), 0);
								dialog.dismiss();
								// Clearing the field makes the null check above ignore any later
								// duplicate reply.
								dialog = null;
							} else {
								// The call failed: both dialogs close and its message is shown.
								loadingDialog.cancel();
								ServiceReturnMessage returnMessage = new ServiceReturnMessage();
								returnMessage.ServerErrorMessage = "报价失败";
								Toast.makeText(getApplicationContext(), returnMessage.GetMessage(returnDataQiatan), Toast.LENGTH_LONG).show();
								dialog.dismiss();
								dialog = null;
							}
						}
					}
					catch(Exception e)
					{
						new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),"MyJiedanBaojiaDetailActivity/handler/case3",e.toString());
					}
					break;
				case Constant.ReturnCodeDeleteJiedan:
					try {
						// Replies are ignored unless a delete confirmation was created.
						if (dialogDelete != null) {
							HttpReturnData returnDataDelete = (HttpReturnData) msg.obj;
							if (returnDataDelete.Data != null) {
								System.out.println("删除报价信息："+returnDataDelete.Data.toString());

								if (HttpCommon.IsReturnSuccess(returnDataDelete)) {
									loadingDialog.cancel();
									Toast.makeText(getApplicationContext(),"删除成功！", Toast.LENGTH_LONG).show();
									// Only the position extra is read by the caller's result
									// handling; setResult with RESULT_OK lets it remove the entry.
									Intent intentSet = new Intent(MyJiedanBaojiaDetailActivity.this, MyBaojiaFragment.class);
									Bundle bundleSet = new Bundle();
									bundleSet.putInt("position", itemPosition);
									intentSet.putExtras(bundleSet);
									// The list position lets the caller drop the deleted entry.
									setResult(RESULT_OK, intentSet);
									finish();

								} else {
									loadingDialog.cancel();
									Toast.makeText(getApplicationContext(),"删除失败！", Toast.LENGTH_LONG).show();
								}
								// Runs even after finish() on success, so the confirmation window
								// is released as well.
								dialogDelete.dismiss();
								dialogDelete = null;
							} else {
								loadingDialog.cancel();
								Toast.makeText(getApplicationContext(),"删除失败！", Toast.LENGTH_LONG).show();
								dialogDelete.dismiss();
								dialogDelete = null;
							}
						}
					} catch (Exception e) {
						new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
								"MyJiedanBaojiaDetailActivity/handler/case3",
								e.toString());
					}
					break;
				// Code 1 is what Finished uses for any failed request, so detail, price and delete
				// failures all end here. Only the loading dialog is cancelled, the price and
				// delete dialogs stay open, and msg.obj must be non-null.
				case 1:
					//记录错误信息
					loadingDialog.cancel();
					System.out.println("我的报价详情错误:"+msg.obj.toString());
					new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),"MyJiedanBaojiaDetailActivity/handler/case1",msg.obj.toString());
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The id goes in the M18 condition, the same key the price and delete requests use for the
	 * serial.
	 */
	private void ReadDataFromServer(String p_sID)
	{
		GetDetailItemService service = new GetDetailItemService();
		Map<String,String> addCondition = new HashMap<String,String>();
		addCondition.put("M18", p_sID);
		service.GetDetailItemFunction(this, Constant.ConstSoftVersion, "http://wx.service.example/api/Weixin/Api/loadbefore", Constant.IsOffLine, Constant.ConstFolderPath, Constant.ReturnCodeMyJiedanBaojiaDetail, addCondition);
	}
	
	/**
	 * p_nID is the return code given when the request was started. A false flag overrides it with
	 * 1, and p_Parameter is passed on unchanged as msg.obj.
	 */
	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) 
	{
		Message msg = new Message();
		if(!p_bReturnFlag)
		{
			//请求失败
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
