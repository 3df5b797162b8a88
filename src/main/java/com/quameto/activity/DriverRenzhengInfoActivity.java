/*
 * Loads a driver's detail record from a server, fills an editable form with it, lets the user
 * replace three photos from the camera or gallery, and submits the edited values and any new photo
 * files back. Both requests report through Finished, which posts a Message to handler; handler
 * then routes on msg.what to fill the form or to process the save reply. SetDataToControl runs
 * only after a successful load, and it is what binds the image views and the click listeners.
 * onActivityResult and the save button depend on that binding. The loading dialog, the three image
 * views and the three picked-photo paths are shared fields read across these steps.
 */
package com.quameto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.activity.R;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.quameto.utils.UseCameraActivity;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.FunctionSubmitRenzhengService;
import com.welretia.activity.service.GetDetailItemService;
import com.welretia.data.DataRow;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.function.FImageUtils;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpCommon;
import com.welretia.http.service.HttpReturnData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverRenzhengInfoActivity extends Activity implements ServiceListener{

	/**
	 * Row parsed from the latest successful load reply. It is set only in handler, just before
	 * SetDataToControl is called with it.
	 */
	private DataRow rowDetailItem = null;
	/**
	 * The three image views are looked up in SetDataToControl, not onCreate, so they stay null
	 * until a load succeeds. onActivityResult draws the picked pictures into them.
	 */
	private ImageView img_chetou = null;
	private ImageView img_xingshizheng = null;
	private ImageView img_jiashizheng = null;
	/**
	 * Request codes for startActivityForResult: camera codes are even and gallery codes are odd.
	 * All six must stay distinct, because onActivityResult uses them to route each result to its
	 * image view and path field.
	 */
	private final static int CHOOSE_CheTou_PICTURE = 1;
	private final static int CHOOSE_XingS_PICTURE = 3;
	private final static int CHOOSE_JiaShi_PICTURE = 5;
	private final static int TAKE_CheTou_PICTURE = 0;
	private final static int TAKE_XingS_PICTURE = 2;
	private final static int TAKE_JiaShi_PICTURE = 4;
	/**
	 * Local paths of photos picked in this session. An empty path means no new picture, so that
	 * file is left out of the upload map when saving.
	 */
	private String srcCheTouPath ="";
	private String srcXingSPath ="";
	private String srcJiaShiPath ="";
	/**
	 * Passed as the scale argument to both FImageUtils helpers in onActivityResult.
	 */
	private static final int SCALE = 8;
	/**
	 * Loading dialog shown while a request is pending. Each handler branch cancels it, and a save
	 * replaces it with a fresh one.
	 */
	private Dialog dialog = null;

	/**
	 * Despite its name, this runs an UPDATE with no WHERE clause, so column C15 becomes '0' on
	 * every row of the client info table. CreateDB is called on the same file first. It runs only
	 * after a save reply with RT "1".
	 */
	private void insertIntoDB(Context context, String p_sConstDataBaseFile){
		DataBase.CreateDB(context, p_sConstDataBaseFile);
		String sSQL =  "update "+TableNames.TableNameClientInfo+"  set  C15 = '0'";
		DataBase.Write(context, p_sConstDataBaseFile, sSQL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_renzheng_info);
		// The dialog is created before the network check so both branches can cancel it. When
		// offline it is cancelled at once.
		dialog = LoadingDialog.createLoadingDialog(this, "正在加载数据...");

		try {
			final LinearLayout back = (LinearLayout)findViewById(R.id.ll_driverInfo_back);
			final LinearLayout ll_driverInfo_info = (LinearLayout)findViewById(R.id.ll_driverInfo_info);
			// When offline, no load is made, so SetDataToControl never runs: the form stays empty,
			// and neither the save button nor the images get listeners.
			boolean isNetWork = FUtils.IsNetWorkConnected(this);
			if(isNetWork){
				//提取网上数据
				ReadDataFromServer();
			}else{
				dialog.cancel();
				Toast.makeText(this, "没有网络连接！", Toast.LENGTH_LONG).show();
			}
			//点击空白处使输入的键盘影藏
			ll_driverInfo_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(ll_driverInfo_info.getWindowToken(),0);
				}
			});

			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}catch (Exception exp){
			// Any exception during setup is written to the local error table instead of crashing
			// the screen.
			new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
					"DriverRenzhengInfoActivity/onCreate",exp.toString());
		}
	}

	/**
	 * Binds the form to a loaded row. When isChedui is "1", the spinners and save button are
	 * hidden and the text fields are disabled. Only "0" makes the photos clickable. Any other
	 * value, such as "" when the reply had no data object, leaves the fields editable but the
	 * photos inert.
	 */
	private void SetDataToControl(final DataRow p_DataRow, String isChedui){
		final EditText edt_driverInfo_name = (EditText)findViewById(R.id.edt_driverInfo_name);
		final TextView tv_driverInfo_chexing = (TextView)findViewById(R.id.tv_driverInfo_chexing);
		final Spinner spinner_chexing = (Spinner)findViewById(R.id.spinner_driverInfo_chexing);
		final TextView tv_driverInfo_chechang = (TextView)findViewById(R.id.tv_driverInfo_chechang);
		final Spinner spinner_chechang = (Spinner)findViewById(R.id.spinner_driverInfo_chechang);
		final TextView tv_driverInfo_zaizhong = (TextView)findViewById(R.id.tv_driverInfo_zaizhong);
		final Spinner spinner_zaizhong = (Spinner)findViewById(R.id.spinner_driverInfo_zaizhong);
		final EditText edt_driverInfo_chepaihao = (EditText)findViewById(R.id.edt_driverInfo_chepaihao);
		final EditText edt_driverInfo_jiashizhenghao = (EditText)findViewById(R.id.edt_driverInfo_jiashizhenghao);
		img_chetou = (ImageView)findViewById(R.id.img_driverInfo_chetou);
		img_xingshizheng = (ImageView)findViewById(R.id.img_driverInfo_xingshizheng);
		img_jiashizheng = (ImageView)findViewById(R.id.img_driverInfo_jiashizheng);
		final Button btn_save = (Button)findViewById(R.id.btn_driverInfo_save);

		if("1".equals(isChedui)){
			spinner_chexing.setVisibility(View.GONE);
			spinner_chechang.setVisibility(View.GONE);
			spinner_zaizhong.setVisibility(View.GONE);
			btn_save.setVisibility(View.GONE);
			edt_driverInfo_name.setEnabled(false);
			edt_driverInfo_chepaihao.setEnabled(false);
			edt_driverInfo_jiashizhenghao.setEnabled(false);
		}

		// These values are kept in finals so the spinner listeners and the save handler can fall
		// back to them.
		final String chexing = p_DataRow.GetDataNoNull("m1");
		final String chechang = p_DataRow.GetDataNoNull("m2");
		final String chepaihao = p_DataRow.GetDataNoNull("m3");
		final String jiashizhenghao = p_DataRow.GetDataNoNull("m4");
		String cheliangImg = p_DataRow.GetDataNoNull("m5");
		String xingshizhengImg = p_DataRow.GetDataNoNull("m6");
		String jiashizhengImg = p_DataRow.GetDataNoNull("m7");
		final String zaizhong = p_DataRow.GetDataNoNull("m8");
		final String name = p_DataRow.GetDataNoNull("m9");

		//设置控件
		edt_driverInfo_name.setHint(name);
		// Name, plate and licence number are shown only as hints, so an untouched field reads ""
		// and the save handler substitutes the old value. The three TextViews backed by spinners
		// get real text instead.
		tv_driverInfo_chexing.setText(chexing);
		tv_driverInfo_chechang.setText(chechang);
		tv_driverInfo_zaizhong.setText(zaizhong);
		edt_driverInfo_chepaihao.setHint(chepaihao);
		edt_driverInfo_jiashizhenghao.setHint(jiashizhenghao);

		//显示图片
		ImageLoader imageLoader = Constant.IMAGELOADER;
		DisplayImageOptions options = Constant.OPTIONS;
		// An empty URL skips loading, so that view keeps the drawable from its layout.
		if(!"".equals(cheliangImg)){
			imageLoader.displayImage(cheliangImg, img_chetou, options);
		}
		if(!"".equals(jiashizhengImg)){
			imageLoader.displayImage(jiashizhengImg, img_jiashizheng, options);
		}
		if(!"".equals(xingshizhengImg)){
			imageLoader.displayImage(xingshizhengImg, img_xingshizheng, options);
		}

		//构建车型下拉列表
		String[] strs = new String[]{"请选择","厢式车","平板车","高低板车","高栏车","中栏车"
				,"低栏车","罐式车","冷藏车","保温车","危险品车","铁笼车","集装箱","自卸货车","其他车型"};
		// Position 0 of each list is the placeholder. Real choices start at position 1.
		List<String> listChexing = new ArrayList<String>();
		for(int i=0;i<strs.length;i++){
			listChexing.add(strs[i]);
		}
		//构建车长下拉列表
		String[] strsChechang = new String[]{"请选择","4.2米","5米","6.2米","6.8米","7.2米","7.7米"
				,"7.8米","8.2米","8.7米","9.6米","12.5米","13米","16米","17.5米","其他"};
		List<String> listChechang = new ArrayList<String>();
		for(int i=0;i<strsChechang.length;i++){
			listChechang.add(strsChechang[i]);
		}
		//构建载重下拉列表
		List<String> listZaizhong = new ArrayList<String>();
		listZaizhong.add("请选择");
		// The weight list has 72 items: the placeholder at 0, then "1吨" to "70吨" at positions 1 to
		// 70, then "其他" at 71.
		for(int i=1;i<=70;i++){
			listZaizhong.add(i+"吨");
		}
		listZaizhong.add("其他");

		final ArrayAdapter<String> adapterChexing = new ArrayAdapter<String>(
				DriverRenzhengInfoActivity.this, android.R.layout.simple_spinner_item, listChexing);
		adapterChexing.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_chexing.setAdapter(adapterChexing);
		// The listener is attached only after this initial selection. If the spinner later reports
		// position 0, the handler puts the server value back rather than clearing the field.
		spinner_chexing.setSelection(0, true);

		final ArrayAdapter<String> adapterChechang = new ArrayAdapter<String>(
				DriverRenzhengInfoActivity.this, android.R.layout.simple_spinner_item, listChechang);
		adapterChechang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_chechang.setAdapter(adapterChechang);
		spinner_chechang.setSelection(0, true);

		final ArrayAdapter<String> adapterZaizhong = new ArrayAdapter<String>(
				DriverRenzhengInfoActivity.this, android.R.layout.simple_spinner_item, listZaizhong);
		adapterZaizhong.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_zaizhong.setAdapter(adapterZaizhong);
		spinner_zaizhong.setSelection(0, true);

		spinner_chexing.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 restores the loaded value. For example, if the server sent "平板车" and
				// the user picks the placeholder, the text shows "平板车" again. Any other position
				// copies that adapter item.
				if(position==0){
					if("".equals(chexing)){
						tv_driverInfo_chexing.setText("");
					}else{
						tv_driverInfo_chexing.setText(chexing);
					}
				}else{
					tv_driverInfo_chexing.setText(adapterChexing.getItem(position));
				}
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Clearing the text here makes the required-type check in the save handler fail.
				tv_driverInfo_chexing.setText("");
				parent.setVisibility(View.VISIBLE);
			}
		});

		spinner_chechang.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The same rule applies to length: position 0 keeps chechang, and position 3 shows
				// "6.2米".
				if(position==0){
					if("".equals(chechang)){
						tv_driverInfo_chechang.setText("");
					}else{
						tv_driverInfo_chechang.setText(chechang);
					}
				}else{
					tv_driverInfo_chechang.setText(adapterChechang.getItem(position));
				}
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				tv_driverInfo_chechang.setText("");
				parent.setVisibility(View.VISIBLE);
			}
		});

		spinner_zaizhong.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The same rule applies to weight: position 0 keeps zaizhong, and position 5 shows
				// "5吨".
				if(position==0){
					if("".equals(zaizhong)){
						tv_driverInfo_zaizhong.setText("");
					}else{
						tv_driverInfo_zaizhong.setText(zaizhong);
					}
				}else{
					tv_driverInfo_zaizhong.setText(adapterZaizhong.getItem(position));
				}
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				tv_driverInfo_zaizhong.setText("");
				parent.setVisibility(View.VISIBLE);
			}
		});

		/**
		 * 设置图片点击事件
		 */
		if("0".equals(isChedui)){
			// Each image passes its own camera and gallery request codes, so the result lands in
			// the matching view and path field.
			img_chetou.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					takePicture(DriverRenzhengInfoActivity.this, TAKE_CheTou_PICTURE, CHOOSE_CheTou_PICTURE);
				}
			});

			img_xingshizheng.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					takePicture(DriverRenzhengInfoActivity.this, TAKE_XingS_PICTURE, CHOOSE_XingS_PICTURE);
				}
			});

			img_jiashizheng.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					takePicture(DriverRenzhengInfoActivity.this, TAKE_JiaShi_PICTURE, CHOOSE_JiaShi_PICTURE);
				}
			});
		}

		//提交数据
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This listener is attached in every mode. In read-only mode the button is simply
				// hidden.
				String driverName = edt_driverInfo_name.getText().toString();
				String driverChexing = tv_driverInfo_chexing.getText().toString();
				String driverChechang = tv_driverInfo_chechang.getText().toString();
				String driverZaizhong = tv_driverInfo_zaizhong.getText().toString();
				String driverChepaihao = edt_driverInfo_chepaihao.getText().toString();
				String dirverJiashizheng = edt_driverInfo_jiashizhenghao.getText().toString();
				//如果没有输入新的姓名、驾驶证、车牌号，则还用旧有的
				if("".equals(driverName)){
					driverName = name;
				}
				if("".equals(driverChepaihao)){
					driverChepaihao = chepaihao;
				}
				if("".equals(dirverJiashizheng)){
					dirverJiashizheng = jiashizhenghao;
				}
				// Each required check shows its own toast and does not return. Only the plate
				// check has an else branch, and submission also needs all three fields filled. For
				// example, an empty name with a filled plate shows the name toast, then the
				// combined check fails and nothing is sent. Length and weight are never required.
				if("".equals(driverName)){
					Toast.makeText(getApplicationContext(),"姓名不能为空！", Toast.LENGTH_LONG).show();
				}
				if("".equals(driverChexing)){
					Toast.makeText(getApplicationContext(),"车型不能为空！", Toast.LENGTH_LONG).show();
				}
				if("".equals(driverChepaihao)){
					Toast.makeText(getApplicationContext(),"车牌号不能为空！", Toast.LENGTH_LONG).show();
				}else{
					if(!"".equals(driverName) && !"".equals(driverChexing) && !"".equals(driverChepaihao)){
						/**
						 * 提交至服务器
						 */
						boolean isNetWork = FUtils.IsNetWorkConnected(DriverRenzhengInfoActivity.this);
						if(isNetWork){
							// The new dialog replaces the field, so the handler's cancel acts on
							// this one.
							dialog = LoadingDialog.createLoadingDialog(DriverRenzhengInfoActivity.this, "正在加载数据...");

							FunctionSubmitRenzhengService service = new FunctionSubmitRenzhengService();
							Map<String, String> addCondition = new HashMap<String, String>();
							addCondition.put("user_name", driverName);
							addCondition.put("car_number", driverChepaihao);
							addCondition.put("che_xing", driverChexing);
							addCondition.put("che_chang", driverChechang);
							addCondition.put("zai_zhong", driverZaizhong);
							addCondition.put("driver_number", dirverJiashizheng);
							// Only photos picked in this session are uploaded. srcXingSPath is
							// sent under "driver_number_picture" and srcJiaShiPath under
							// "car_number_picture".
							HashMap<String, String> upLoasFiles = new HashMap<String, String>();
							if(!"".equals(srcCheTouPath)){
								upLoasFiles.put("car_picture", srcCheTouPath);
							}
							if(!"".equals(srcXingSPath)){
								upLoasFiles.put("driver_number_picture", srcXingSPath);
							}
							if(!"".equals(srcJiaShiPath)){
								upLoasFiles.put("car_number_picture", srcJiaShiPath);
							}

							// The code passed as ReturnCodeSaveDriverInfo is the one handleMessage
							// matches to process this reply.
							service.GetFunctionSubmit(DriverRenzhengInfoActivity.this, Constant.ConstSoftVersion,
									"https://wx.logistics-app.example/app/Weixin/Api/loadbefore",
									"https://wx.logistics-app.example/app/Weixin/Api/loadfile",
									Constant.IsOffLine ,"WEIXIN_APP_ID", Constant.ReturnCodeSaveDriverInfo ,
									addCondition ,upLoasFiles);
						}else{
							Toast.makeText(DriverRenzhengInfoActivity.this, "没有网络连接！", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Sends the load request with an empty condition map. handleMessage routes the reply by the
	 * ReturnCodeGetDriverAllInfo code passed here.
	 */
	private void ReadDataFromServer(){
		GetDetailItemService service = new GetDetailItemService();
		Map<String, String> addCondition = new HashMap<String, String>();
		service.GetDetailItemFunction(this, Constant.ConstSoftVersion, "http://wx.logistics-app.example/app/Weixin/Api/loadbefore" ,
				Constant.IsOffLine ,"WEIXIN_APP_ID", Constant.ReturnCodeGetDriverAllInfo ,
				addCondition);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.ReturnCodeGetDriverAllInfo:
				try {
					HttpReturnData returnData = (HttpReturnData) msg.obj;
					// On success, "ischedui" is read from the nested "data" object. If that object
					// is absent, the flag stays "" and the form opens editable, with no photo
					// clicks.
					if (HttpCommon.IsReturnSuccess(returnData)) {
						System.out.println("司机信息详情：" + returnData.Data.toString());
						rowDetailItem = GetDetailItemService.ConvertResultJsonToDataRow(returnData.Data);
						JSONObject dataJson = returnData.Data.optJSONObject("data");
						String isChedui = "";
						if(dataJson != null){
							// getString throws when the key is missing. The catch below then logs
							// the error and cancels the dialog, and the form is never filled.
							isChedui = dataJson.getString("ischedui");
						}
						SetDataToControl(rowDetailItem,isChedui);
						dialog.cancel();
					} else {
						System.out.println("司机认证错误2:" + returnData.Message);
						dialog.cancel();
					}
				} catch (Exception exp) {
					new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
							"DriverRenzhengInfoActivity/handler/case2",exp.toString());
					dialog.cancel();
				}
				break;
			// A save counts as successful only when the reply's RT value is the string "1". It
			// then resets C15 locally, opens MainActivity with page 2 in the extras, and finishes
			// this screen.
			case Constant.ReturnCodeSaveDriverInfo:
				HttpReturnData returnDataSave = (HttpReturnData)msg.obj;
				JSONObject jsonObj = returnDataSave.Data;
				if(jsonObj != null){
					System.out.println("保存司机信息详情：" + returnDataSave.Data.toString());
					try {
						// A reply without RT throws here. The catch only cancels the dialog and
						// shows no toast.
						String rt = jsonObj.getString("RT");
						System.out.println("rt:"+rt);
						if("1".equals(rt)){
							Toast.makeText(getApplicationContext(),"保存成功！",Toast.LENGTH_LONG).show();
							insertIntoDB(DriverRenzhengInfoActivity.this, Constant.ConstDataBaseFile);
							//跳转到MainActivity
							Intent intent = new Intent(DriverRenzhengInfoActivity.this,MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("page", 2);
							intent.putExtras(bundle);
							startActivity(intent);
							dialog.cancel();
							finish();
						}else{
							dialog.cancel();
							Toast.makeText(getApplicationContext(),"保存失败！",Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.cancel();
					}
				}else{
					dialog.cancel();
					Toast.makeText(getApplicationContext(),"保存失败！",Toast.LENGTH_LONG).show();
				}
				break;
			// Code 1 is the failure code set by Finished whenever the return flag is false,
			// whichever request failed. The reply object's text is logged.
			case 1:
				System.out.println("司机认证错误:" + msg.obj.toString());
				new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
						"DriverRenzhengInfoActivity/handler/case1",msg.obj.toString());
				dialog.cancel();
				break;
			}
			super.handleMessage(msg);
		}
	};

	//拍照事件
	public void takePicture(Context context,final int takeCode,final int chooseCode){
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("图片操作");	
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[] { "拍照", "相册" },new DialogInterface.OnClickListener() {//添加列表
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					//点击拍照，调用自定义的照相Activity
					Intent intent = new Intent(DriverRenzhengInfoActivity.this, UseCameraActivity.class);  
					startActivityForResult(intent, takeCode);  
					break;
				case 1:
					//点击相册，goto 相册，并回调onActivityResult方法
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");
					startActivityForResult(openAlbumIntent, chooseCode);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the previously picked path and image stay.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			//拍照
			case TAKE_CheTou_PICTURE:if(data!=null){
				String pathCT = data.getStringExtra("image_path");
				srcCheTouPath = FImageUtils.setBitMap(img_chetou, pathCT, SCALE);
			}
			break;
			case TAKE_XingS_PICTURE:if(data!=null){
				String pathXS = data.getStringExtra("image_path");
				srcXingSPath = FImageUtils.setBitMap(img_xingshizheng, pathXS, SCALE);
			}
			break;
			case TAKE_JiaShi_PICTURE:if(data!=null){
				String pathJS = data.getStringExtra("image_path");
				srcJiaShiPath = FImageUtils.setBitMap(img_jiashizheng, pathJS, SCALE);
			}
			break;
			//选择照片
			case CHOOSE_CheTou_PICTURE:
				// Gallery results carry a content Uri. chooseImgSetBitMap draws it into the view
				// and returns the path used for upload.
				Uri originalUri = data.getData();
				srcCheTouPath = FImageUtils.chooseImgSetBitMap(this, img_chetou, originalUri, SCALE);
				break;
			case CHOOSE_XingS_PICTURE:
				Uri xingSUri = data.getData();
				srcXingSPath = FImageUtils.chooseImgSetBitMap(this, img_xingshizheng, xingSUri, SCALE);
				break;
			case CHOOSE_JiaShi_PICTURE:
				Uri jiashiUri = data.getData();
				srcJiaShiPath = FImageUtils.chooseImgSetBitMap(this, img_jiashizheng, jiashiUri, SCALE);
				break;
			}
		}
	}

	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		Message msg = new Message();
		if(p_bReturnFlag == false){
			msg.what = 1;
		}else{
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		handler.sendMessage(msg);
	}
}
