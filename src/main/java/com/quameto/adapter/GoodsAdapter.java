/*
 * Shows freight listings from the inherited list: time, places, weight and volume, an optional car
 * type and price, and a discuss button for submitting a price quote. The button checks DataPool
 * login state and then NeedCertify: "0" opens a quote dialog, any other value opens a prompt that
 * leads to certification, and no login leads to LoginActivity. Submitting sends the price,
 * "driver" and the row's m1 value, together with the row position, through
 * FunctionHuoyuanQiatanService. handleMessage reads the reply and that position, and on success
 * sets the row's m18 to "1" so the row redraws with a gray, unclickable button. The quote dialog
 * and its price field live in fields shared by getView's listeners and handleMessage, so only the
 * most recently opened dialog is tracked.
 */
package com.quameto.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.activity.DriverRenzhengInfoActivity;
import com.quameto.activity.LoginActivity;
import com.quameto.activity.R;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.common.ServiceReturnMessage;
import com.welretia.activity.fragment.SearchAdapter;
import com.welretia.activity.service.FunctionHuoyuanQiatanService;
import com.welretia.data.DataRow;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpCommon;
import com.welretia.http.service.HttpReturnData;
import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsAdapter extends SearchAdapter{
	
	/**
	 * These are column keys into a DataRow; m18 also acts as the per-row flag that disables the
	 * discuss button once it holds "1".
	 */
	public static final String const_start_time="m12";//开始时间
	public static final String const_start_shi="m2";//出发地
	public static final String const_end_shi="m3";// 目的地
	public static final String const_ti_ji="m5";//体积
	public static final String const_zhong_liang="m6";//重量
	public static final String const_che_xing="m14";//车型
	public static final String const_tel="m8";//电话
	public static final String const_cankaobaojia="m7";//参考报价
	public static final String const_qiatan="m18";//恰谈
	public static final String const_liushuihao="m1";//流水号
	public static final String const_daojishi="m19";//剩余时间
	public static final String const_createtime="m13";//创建时间
	/**
	 * Reassigned each time a quote dialog opens; handleMessage uses its window token to hide the
	 * keyboard.
	 */
	private EditText edt_baojia_jiage=null;
	/**
	 * Non-null only while a quote dialog is open; handleMessage ignores every message while it is
	 * null and sets it back to null after closing it.
	 */
	private Dialog dialog=null;
	public GoodsAdapter(Context context) {
		super(context);
	}

	@Override
	public void refresh(ArrayList<DataRow> list) {
		// Swaps in the new list reference rather than copying it, then asks the list view to
		// redraw.
		this.list=list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, so visibility changes made for one row never
		// leak into another.
		convertView=LayoutInflater.from(context).inflate(R.layout.goods_item, null);
		// A position at or beyond getCount() returns null instead of a row view.
		if (position<this.getCount()) {
			// Any exception while binding is written to the error table, and the partly filled
			// view is still returned.
			try {
				
				
				DataRow source=list.get(position);
				
				TextView tv_loading_time=(TextView)convertView.findViewById(R.id.tv_loading_time);//出发时间
				TextView tv_goods_beginPlace=(TextView)convertView.findViewById(R.id.tv_goods_beginPlace);//出发地
				TextView tv_goods_endPlace=(TextView)convertView.findViewById(R.id.tv_goods_endPlace);//目的地
				TextView tv_goods_inform=(TextView)convertView.findViewById(R.id.tv_goods_inform);//详细信息（重量，体积）
				TextView tv_goods_needCarStyle=(TextView)convertView.findViewById(R.id.tv_goods_needCarStyle);
				TextView tv_item_liushuihao=(TextView)convertView.findViewById(R.id.tv_item_liushuihao);
				
				
				
				Button btn_goods_discuss=(Button)convertView.findViewById(R.id.btn_goods_discuss);//恰谈
				 
				LinearLayout ll_goods_cankaobaojia=(LinearLayout)convertView.findViewById(R.id.ll_goods_cankaobaojia);//显示最高限价
				TextView tv_goods_zuigaoxianjia=(TextView)convertView.findViewById(R.id.tv_goods_zuigaoxianjia);//最高限价
				TextView tv_goods_yuan=(TextView)convertView.findViewById(R.id.tv_goods_yuan);
				TextView tv_goods_cankaobaojia=(TextView)convertView.findViewById(R.id.tv_goods_cankaobaojia);//限价
						
				LinearLayout ll_goods_carstyle=(LinearLayout)convertView.findViewById(R.id.ll_goods_carstyle);//车型
				
				// Values used inside the click listeners must be final or effectively final so the
				// inner classes can capture them.
				final String start_time=source.GetDataNoNull(GoodsAdapter.const_start_time);
				final String start_shi=source.GetDataNoNull(GoodsAdapter.const_start_shi);
				String end_shi=source.GetDataNoNull(GoodsAdapter.const_end_shi);
				String ti_ji=source.GetDataNoNull(GoodsAdapter.const_ti_ji);
				String zhong_liang=source.GetDataNoNull(GoodsAdapter.const_zhong_liang);
				String che_xing=source.GetDataNoNull(GoodsAdapter.const_che_xing);
				String cankaobaojia=source.GetDataNoNull(GoodsAdapter.const_cankaobaojia);
				String liushuihao=source.GetDataNoNull(GoodsAdapter.const_liushuihao);
				final String tel=source.GetDataNoNull(GoodsAdapter.const_tel);
				String qiatan=source.GetDataNoNull(GoodsAdapter.const_qiatan);
				String createtime=source.GetDataNoNull(GoodsAdapter.const_createtime);
				
				tv_loading_time.setText(start_time);
				tv_goods_beginPlace.setText(start_shi);
				tv_goods_endPlace.setText(end_shi);
				// Weight 12 and volume 30, for example, display as "12吨" and "30m³" separated by
				// whitespace.
				tv_goods_inform.setText(zhong_liang+"吨"+"	"+ti_ji+"m³");//货的重量和体积 
				// The car-type row is made visible only when a value exists; otherwise it keeps
				// the visibility set in the layout.
				if (!"".equals(che_xing)) {//车型
					ll_goods_carstyle.setVisibility(View.VISIBLE);
					tv_goods_needCarStyle.setText(che_xing);
				}
				// An empty price leaves the price row as laid out; "0" shows "价格面议" with the label
				// and unit hidden, and any other value is shown with both.
				if (!"".equals(cankaobaojia)) {
					ll_goods_cankaobaojia.setVisibility(View.VISIBLE);
					if ("0".equals(cankaobaojia)) {
						tv_goods_zuigaoxianjia.setVisibility(View.GONE);
						tv_goods_cankaobaojia.setText("价格面议");
						tv_goods_yuan.setVisibility(View.GONE);
					}else {
						tv_goods_zuigaoxianjia.setVisibility(View.VISIBLE);
						tv_goods_cankaobaojia.setText(cankaobaojia);
						tv_goods_yuan.setVisibility(View.VISIBLE);
					}
				}
				// The view named for the serial number shows the creation time (m13), not m1.
				tv_item_liushuihao.setText(createtime);
				
				// A row already marked "1" gets the gray background and no listener, so it cannot
				// be discussed again.
				if ("1".equals(qiatan)) {//恰谈
					btn_goods_discuss.setBackgroundResource(R.drawable.discuss_bg_gray);
					btn_goods_discuss.setClickable(false);
				}else {
					btn_goods_discuss.setBackgroundResource(R.drawable.discuss_bg);
					btn_goods_discuss.setClickable(true);
					btn_goods_discuss.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//先判断是否登陆
							if (DataPool.ParameterClient.IsLogin) {
								//再判断是否需要验证
								if ("0".equals(DataPool.ParameterClient.NeedCertify)) {//无需验证
									//弹出对话框
									LinearLayout baojiaView=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_baojia, null);
									// Stored in the field so handleMessage can close it; opening
									// another dialog replaces the reference.
									dialog=new AlertDialog.Builder(context).create(); 
									dialog.show();
									// The content is set after show() because the AlertDialog sets
									// up its own window content on show, which would otherwise
									// replace this view.
									dialog.getWindow().setContentView(baojiaView);
									// Clearing these flags lets the custom window take
									// input-method focus, so the soft keyboard can appear for the
									// price field.
									dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
									dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
									
									edt_baojia_jiage=(EditText)baojiaView.findViewById(R.id.edt_baojia_jiage);
									
									TextView tv_baojia_tel=(TextView)baojiaView.findViewById(R.id.tv_baojia_tel);
									final Button btn_baojia_tijiao=(Button)baojiaView.findViewById(R.id.btn_baojia_tijiao);
									ImageView img_baojia_call=(ImageView)baojiaView.findViewById(R.id.img_baojia_call);
									
									tv_baojia_tel.setText(tel);
									
									btn_baojia_tijiao.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Disabled at once to block repeat submits; it is
											// enabled again only when there is no network, because
											// a sent quote leads handleMessage to close the
											// dialog.
											btn_baojia_tijiao.setEnabled(false);
											// The price is sent exactly as typed.
											String jiage=edt_baojia_jiage.getText().toString();
											
											//以下加载报价的函数，带position
											boolean isNetWork=FUtils.IsNetWorkConnected(context);
											if (isNetWork) {
												FunctionHuoyuanQiatanService service=new FunctionHuoyuanQiatanService();
												Map<String, String> addCondition=new HashMap<String, String>();
												addCondition.put("price", jiage);
												addCondition.put("fromtype", "driver");
												addCondition.put("M18", liushuihao);
												// The row position goes along with the request;
												// handleMessage reads a "position" entry from the
												// reply map to know which row to mark.
												service.GetFunctionSubmit((ServiceListener) context, Constant.ConstSoftVersion, "http://service.example/app/Weixin/Api/loadbefore", Constant.IsOffLine, "ExampleApp", Constant.ReturnCodeHuoYuanQiangdan, addCondition,position);
											}else {
												Toast.makeText(context, "没有网络连接！", Toast.LENGTH_LONG).show();	
												btn_baojia_tijiao.setEnabled(true);
											}
											
										}
									});
									
									img_baojia_call.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											//跳转至拨号界面
											if (!"".equals(tel)) {
												Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
												// FLAG_ACTIVITY_NEW_TASK lets the dial screen open
												// even when the context is not an Activity.
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intent);
											}else {
												Toast.makeText(context, "电话号码为空！", Toast.LENGTH_LONG).show();
											}
										}
									});
									
								}else {
									//弹出对话框（通用方法，提醒认证对话框）
									LinearLayout renzhengView=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_renzheng, null);
									// A local dialog, not the field, so handleMessage never
									// touches it; it closes only through its confirm text.
									final Dialog dialogRenzheng=new AlertDialog.Builder(context).create(); 
									dialogRenzheng.show();
									dialogRenzheng.getWindow().setContentView(renzhengView);
									
									TextView tv_renzhengDialog_sure=(TextView)renzhengView.findViewById(R.id.tv_renzhengDialog_sure);
									tv_renzhengDialog_sure.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											//跳转到认证信息页面
											Intent intentRz=new Intent(context,DriverRenzhengInfoActivity.class);
											context.startActivity(intentRz);
											// Closed after the certification screen is started, so
											// the prompt is gone when the user returns.
											dialogRenzheng.dismiss();
										}
									});
								}
							}else {
								Toast.makeText(context, "请登入", Toast.LENGTH_LONG).show();
								// With no login the user goes straight to LoginActivity, and no
								// dialog is opened.
								Intent intent=new Intent(context,LoginActivity.class);
								context.startActivity(intent);
							}
						}
					});
				}
			} catch (Exception e) {
				//写报错日志
				ErrorMsgDataBaseCase dbCase=new ErrorMsgDataBaseCase();
				dbCase.insertErrorTable(context, "GoodsAdatper/getView", e.toString());
			}
		}
		else {
			convertView=null;
		}
		return convertView;
	}

	



	/**
	 * msg.obj must be a Map with "returnData" and "position". Every reply, failed ones included,
	 * closes and clears the dialog; a reply with Data also hides the keyboard.
	 */
	@Override
	public void handleMessage(Message msg) {
		//dialog是否存在
		if (dialog!=null) {
			//获取position
			Map<String, Object> map=(Map<String, Object>) msg.obj;
			// A null map is ignored, which leaves the dialog open.
			if (map!=null) {
				HttpReturnData returnData=(HttpReturnData) map.get("returnData");
				//取出position
				Integer pos=(Integer)map.get("position");
				System.out.println("position："+pos);
				
				// A reply with Data counts as answered; on failure, ServiceReturnMessage builds
				// the text with "报价失败" as its server-error fallback, and a toast appears only when
				// that text is non-empty.
				if (returnData.Data!=null) {
					System.out.println("adapter:"+returnData.Data.toString());
					// HttpCommon.IsReturnSuccess alone decides whether the row gets marked.
					if (HttpCommon.IsReturnSuccess(returnData)) {
						Toast.makeText(context, "报价成功！", Toast.LENGTH_LONG).show();
						//设置按钮颜色和clickable
						changeDiscussButton(pos);
						
					}else {
						ServiceReturnMessage returnMessage=new ServiceReturnMessage();
						returnMessage.ServerErrorMessage="报价失败";
						String sMessage=returnMessage.GetMessage(returnData);
						if (sMessage.length()>0) {
							Toast.makeText(context, sMessage, Toast.LENGTH_LONG).show();
						}
					}
					//关闭键盘
					InputMethodManager imm=(InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
					// Uses the price field from the most recently opened dialog, which is the one
					// closed next.
					imm.hideSoftInputFromWindow(edt_baojia_jiage.getWindowToken(), 0);
					dialog.dismiss();
					dialog=null;
				}else {
					// The call failed: the dialog closes and its message is shown.
					ServiceReturnMessage returnMessage=new ServiceReturnMessage();
					returnMessage.ServerErrorMessage="报价失败";
					Toast.makeText(context, returnMessage.GetMessage(returnData), Toast.LENGTH_LONG).show();
					dialog.dismiss();
					dialog=null;
				}
			}
		}
	}
	
	/**
	 * 设置恰谈
	 * @param position
	 */
	private void changeDiscussButton(int position){
		// Positions at or beyond getCount() are ignored; for example, a reply for position 5 after
		// the list shrank to 3 rows changes nothing.
		if (position<this.getCount()) {
			// Any exception while marking the row is swallowed, so the button simply stays active.
			try {
				DataRow source=list.get(position);
				source.SetData(GoodsAdapter.const_qiatan, "1");
				// The row is changed in place, and set() stores the same object back before
				// refresh redraws it with a gray button.
				list.set(position, source);
				this.refresh(list);
			} catch (Exception e) {
			}
			
		}
	}
}
