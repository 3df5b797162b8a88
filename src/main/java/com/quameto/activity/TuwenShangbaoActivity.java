/*
 * Collects a typed transport report (a category, a remark and up to three pictures) and submits it
 * together with the device's current location. The flow runs from the save button, which checks
 * the category and the network and opens a loading dialog, to a one-shot location request. The
 * location listener then reads the remark and calls ReadDataFromServer, which hands fields and
 * image paths to the submit service. The service reports back through Finished, which posts a
 * Message to the handler; the handler closes the dialog, re-enables the button and, on success,
 * navigates and finishes. Image slots fill through a camera-or-album dialog and onActivityResult,
 * which store the returned paths in the srcPath fields.
 */
package com.quameto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quameto.activity.R;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.quameto.utils.SysApplication;
import com.quameto.utils.UseCameraActivity;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.FunctionSubmitRenzhengService;
import com.welretia.data.DataRow;
import com.welretia.function.FImageUtils;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpReturnData;
import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class TuwenShangbaoActivity extends Activity implements ServiceListener {
	//拍照或相册返回
	private static final int TAKE_One_PICTURE = 0;
	/**
	 * Each image slot has one camera code and one album code, and onActivityResult switches on
	 * them to tell both the slot and the source, so all six values must stay distinct.
	 */
	private static final int CHOOSE_One_PICTURE = 1;
	private static final int TAKE_Two_PICTURE = 2;
	private static final int CHOOSE_Two_PICTURE = 3;
	private static final int TAKE_Three_PICTURE = 4;
	private static final int CHOOSE_Three_PICTURE = 5;
	
	/**
	 * After a slot receives an image, onActivityResult makes the next slot visible.
	 */
	private ImageView img_one = null;//加图片1
	private ImageView img_two = null;//加图片2
	private ImageView img_three = null;//加图片3
	private Spinner mSpinner = null;//类型下拉
	/**
	 * Created on each save click that finds a network, and cancelled by the handler on every reply
	 * path.
	 */
	private Dialog dialog = null;//进度条
	
	//图片路径
	private String srcPathOne = "";
	/**
	 * An empty path means the slot has no picture; ReadDataFromServer uploads only non-empty
	 * paths, under keys "0", "1" and "2".
	 */
	private String srcPathTwo = "";
	private String srcPathThree = "";
	/**
	 * Holds the server code (for example "DaoKu"), not the display text; an empty value makes the
	 * save button refuse to submit.
	 */
	private String type = "";//上报类型（出发，到库，出库，到站，回单，问题）
	/**
	 * Preset category code from a "yijian" launch; it stays empty for "jiedan", which leaves the
	 * choice to the spinner.
	 */
	private String keyType = "";
	private String intentKey = "";//页面跳转判断
	private static final int SCALE = 8;//缩放倍数
	
	/**
	 * Sent as field M18; it is "0" for "yijian" launches, which the back button uses to skip
	 * returning to MainActivity.
	 */
	private String itemId = "";
	private Button btn_tuwen_baocun = null;//保存按钮
	
	//定位相关变量
    private LocationClient mLocationClient;//定位类
    public GetMyLocationListener mMyLocationListener;//定位监听类
    public Vibrator mVibrator;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    /**
     * tempMode and tempcoor are applied to each new location client by initLocation.
     */
    private String tempcoor = "gcj02";
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// Finished posts here, and the handler was created on the main thread, so the toasts,
			// dialog and button changes below run on that thread.
			switch (msg.what) {
			default:
				break;
			// Reply for this submit; only a Data object whose RT is "1" counts as success, and any
			// other RT or a missing Data counts as failure.
			case Constant.ReturnCodeTuwenShangbao:
				String rt = "";
				HttpReturnData returnData = (HttpReturnData) msg.obj;
				if (returnData.Data != null) {
					
					System.out.println("图文data："+ returnData.Data.toString());
					
					try {
						//返回状态码（1：成功；0：失败）
						rt = returnData.Data.optString("RT");
						
						//提交成功后
						if ("1".equals(rt)) {

							Toast.makeText(getApplicationContext(), "上报成功！",
									Toast.LENGTH_LONG).show();
							btn_tuwen_baocun.setClickable(true);
							dialog.cancel();
							Log.i("zkd--", "调用finish");
							// Navigation is started before finish() so the next screen opens as
							// this one closes.
							startActivityToPage();
							finish();
						//提交失败后
						}else {
							dialog.cancel();
							btn_tuwen_baocun.setClickable(true);
							Toast.makeText(getApplicationContext(), "上报失败！",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						// A parse or UI failure is recorded under its own tag, and the dialog and
						// button are reset so the user can retry.
						e.printStackTrace();
						
						//错误处理
						new ErrorMsgDataBaseCase()
						.insertErrorTable(getApplicationContext(),
								"TuwenShangbaoActivity/handler/case2",
								e.toString());
						dialog.cancel();
						btn_tuwen_baocun.setClickable(true);
					}
				} else {
					//没有返回数据（如网络错误），提交失败
					dialog.cancel();
					btn_tuwen_baocun.setClickable(true);
					Toast.makeText(getApplicationContext(), "上报失败！",
							Toast.LENGTH_LONG).show();
				}
				break;
			// Finished maps every failed call to 1; the returned parameter is saved as text in the
			// error table and no toast is shown.
			case 1:
				dialog.cancel();
				btn_tuwen_baocun.setClickable(true);
				//错误处理
				new ErrorMsgDataBaseCase()
				.insertErrorTable(getApplicationContext(),
						"TuwenShangbaoActivity/handler/case1",
						msg.obj.toString());
				break;
			}
		}

	};
	
	/**页面跳转*/
	private void startActivityToPage(){
		// "jiedan" returns to MainActivity with page 1 and "yijian" opens HomePageActivity; with
		// any other key no screen is started here.
		if ("jiedan".equals(intentKey)) {
			Intent intent = new Intent(TuwenShangbaoActivity.this ,
					MainActivity.class);
			Bundle bundle =new Bundle();
			//界面切换，切换到第一个（接单页面）
			bundle.putInt("page", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if ("yijian".equals(intentKey)) {
			Intent intent = new Intent(this ,HomePageActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order is
		// fixed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tuwen_shangbao);

		SysApplication.getInstance().addActivity(this);
		
		//类型下拉控件
		mSpinner = (Spinner) findViewById(R.id.spinner_tuwen_leixing);
		LinearLayout ll_tuwen_type = (LinearLayout) findViewById(R.id.ll_tuwen_type);
		
		SysApplication.getInstance().addActivity(this);
		
		try {
			//数据初始化
			DataPool.Read(this, Constant.ConstDataBaseFile);
			
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			
			// The launch key decides both where itemId comes from and whether a category is
			// preset.
			intentKey = bundle.getString("key");
			
			if ("jiedan".equals(intentKey)) {
				// For "jiedan" the order row arrives serialized, and its m1 field becomes the id
				// sent as M18.
				itemId = ((DataRow)bundle.getSerializable("source")).GetDataNoNull("m1");
			}else if ("yijian".equals(intentKey)) {
				itemId = "0";
				keyType = bundle.getString("type");
				
				//类型已确定，隐藏类型选择行
				ll_tuwen_type.setVisibility(View.GONE);
			}
			
			// initData reads keyType, so it must run after the extras above have set it.
			initData();
			
			//顶部状态栏的返回
			LinearLayout back = (LinearLayout) findViewById(R.id.ll_tuwenshangbao_back);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//如果是接单详情页面跳转过来的话，跳转后关闭该页面
					if (!"0".equals(itemId)) {
						Intent intent = new Intent(TuwenShangbaoActivity.this ,MainActivity.class);
						Bundle bundle =new Bundle();
						bundle.putInt("page", 1);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					
					finish();
				}
			});
			
		} catch (Exception e) {
			// Any failure in setup, such as missing extras, is only logged here, and the page
			// stays open with whatever was set up before it.
			new ErrorMsgDataBaseCase()
			.insertErrorTable(getApplicationContext(),
					"TuwenShangbaoActivity/onCreate", e.toString());
		}
		
		
	}
	
	
	/**初始化数据*/
	private void initData(){
		//类型
		final String[] strs = new String[]{"请选择","出发","到库","出库","到站","回单","问题上报"};
		// The three arrays are parallel and indexed by spinner position; for example, position 3
		// gives the label "出库", the code "ChuKu" and the loading-photo hint.
		final String[] strsType = new String[]{"","ChuFa","DaoKu","ChuKu","DaoZhan","HuiDan","WenTi"};
		final String[] strTishi = new String[]{"请选择类型","准备出发时回报（无需照片）","到达仓库后立即回报，需要拍照，把车子和仓库一起拍出来，能看清车牌号","装好货出发前回报，需要拍照，对着车尾拍照，能看清内部装货布局","到达目的地立即回报，需要拍照，把车子和仓库一起拍出来",
													"回单签收后，回单拍照上传","其他异常问题反馈，可以文字形式、拍照图片形式反馈，留存证据。"};
		
		//type控件显示
		final List<String> list = new ArrayList<String>();
		for (int i = 0; i < strs.length; i++) {
			list.add(strs[i]);
		}
		
		//查找TextView
		final TextView tv_tuwenshangbao_type = (TextView) findViewById(R.id.tv_tuwenshangbao_type);
		final TextView tv_tuwen_leixing = (TextView) findViewById(R.id.tv_tuwen_leixing);
		final TextView tv_tuwen_tishi = (TextView) findViewById(R.id.tv_tuwen_tishi);
		
		img_one = (ImageView) findViewById(R.id.img_tuwen_one);//加图片1
		img_two = (ImageView) findViewById(R.id.img_tuwen_two);//加图片2
		img_three = (ImageView) findViewById(R.id.img_tuwen_three);//加图片3
		
		btn_tuwen_baocun = (Button) findViewById(R.id.btn_tuwen_baocun);//保存按钮
		
		// The spinner list is the label array in the same order, so a spinner position is also an
		// index into strsType and strTishi.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this ,android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		
		//根据传入的类型设置显示
		if (keyType.equals("ChuFa")) {
			tv_tuwenshangbao_type.setText("出发");
			tv_tuwen_leixing.setText("出发");
			tv_tuwen_tishi.setText(strTishi[1]);
			type = keyType;
		}else if (keyType.equals("DaoKu")) {
			tv_tuwenshangbao_type.setText("到库");
			tv_tuwen_leixing.setText("到库");
			tv_tuwen_tishi.setText(strTishi[2]);
			type = keyType;
		}else if (keyType.equals("ChuKu")) {
			tv_tuwenshangbao_type.setText("出库");
			tv_tuwen_leixing.setText("出库");
			tv_tuwen_tishi.setText(strTishi[3]);
			type = keyType;
		}else if (keyType.equals("DaoZhan")) {
			tv_tuwenshangbao_type.setText("到站");
			tv_tuwen_leixing.setText("到站");
			tv_tuwen_tishi.setText(strTishi[4]);
			type = keyType;
		}else if (keyType.equals("HuiDan")) {
			tv_tuwenshangbao_type.setText("回单");
			tv_tuwen_leixing.setText("回单");
			tv_tuwen_tishi.setText(strTishi[5]);
			type = keyType;
		}else if (keyType.equals("TuWen")) {
			tv_tuwenshangbao_type.setText("问题上报");
			tv_tuwen_leixing.setText("问题上报");
			tv_tuwen_tishi.setText(strTishi[6]);
			type = "WenTi";
		}else{
			//让spinner默认显示第一项，这样至少可以触发Selected事件
			mSpinner.setSelection(0, true);//设置默认选择项，此处为默认选择第1项
			//提示
			tv_tuwen_tishi.setText(strTishi[0]);
		}
		
		//spinner绑定事件
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String setString = adapter.getItem(position);
				
				// Position 0 yields "" from strsType, so selecting "请选择" again clears the type and
				// blocks the save.
				type = strsType[position];
				tv_tuwenshangbao_type.setText(setString);
				tv_tuwen_leixing.setText(setString);
				
				tv_tuwen_tishi.setText(strTishi[position]);
				
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Clearing type here also makes the next save attempt show the "choose a type"
				// toast.
				tv_tuwen_leixing.setText("");
				type = "";
				parent.setVisibility(View.VISIBLE);
			}
			
		});
		
		//第一张图片的选择
		img_one.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each slot passes its own request-code pair, so the result is routed back to that
				// slot.
				takePicture(TuwenShangbaoActivity.this ,TAKE_One_PICTURE ,CHOOSE_One_PICTURE );
			}
		});
		
		//第二张图片的选择
		img_two.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePicture(TuwenShangbaoActivity.this ,TAKE_Two_PICTURE ,CHOOSE_Two_PICTURE );
			}
		});
		
		//第三张图片的选择
		img_three.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePicture(TuwenShangbaoActivity.this ,TAKE_Three_PICTURE ,CHOOSE_Three_PICTURE );
			}
		});
		
		//保存按钮的事件
		btn_tuwen_baocun.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The button is disabled to block a second submit while one is in progress. It is
				// enabled again on an empty type, on no network, and when the submit ends.
				btn_tuwen_baocun.setClickable(false);
				//type的判断
				if ("".equals(type)) {
					Toast.makeText(getApplicationContext(), "请选择类型！",
							Toast.LENGTH_LONG).show();
					btn_tuwen_baocun.setClickable(true);
				}else{
					//判断网络
					boolean isNetWork = FUtils.IsNetWorkConnected(TuwenShangbaoActivity.this);
					if (isNetWork) {
						// The dialog is created before the location request because the handler
						// cancels it when the reply arrives.
						dialog = LoadingDialog.createLoadingDialog(
								TuwenShangbaoActivity.this, "正在上传...");
						
						//定位
						getLocation();
						
					}else {
						Toast.makeText(TuwenShangbaoActivity.this, "没有网络连接！", Toast.LENGTH_LONG).show();
						btn_tuwen_baocun.setClickable(true);
					}
				}
			}
			
		});
	}
	
	/**选择图片*/
	public void takePicture(Context context ,final int takeCode ,final int chooseCode){
		
		// The dialog offers two items: item 0 opens the camera screen with takeCode, and item 1
		// opens the album with chooseCode.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("图片操作");
		builder.setNegativeButton("取消",null);
		builder.setItems(new String[]{ "拍照", "相册" },new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					// The camera screen returns the saved file path in the "image_path" extra,
					// which onActivityResult reads.
					Intent intent = new Intent(TuwenShangbaoActivity.this ,UseCameraActivity.class);
					//将拍照的图片保存下来，然后在本界面进行显示
				    startActivityForResult(intent, takeCode);
					break;
				case 1:
					// The album returns a content Uri instead of a path, so onActivityResult
					// converts it with chooseImgSetBitMap.
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				    openAlbumIntent.setType("image/*");
				    startActivityForResult(openAlbumIntent, chooseCode);
					break;
				default:
					break;
				}
			}
		});
		
		AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}
	
	/**获取定位信息*/
    private void getLocation(){
    	// 定位初始化
    	mLocationClient = new LocationClient(getApplicationContext()); 
    	//初始化配置
    	initLocation();
        //得到定位信息
    	mLocationClient.start();
    	// initLocation needs mLocationClient to exist, so the client is built first; every save
    	// creates a new client and listener.
    	mLocationClient.requestLocation();
		//得到定位结果
		mMyLocationListener = new GetMyLocationListener();
		mLocationClient.registerLocationListener( mMyLocationListener );    //注册监听函数
	    mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE); 
    }
	
	/**定位配置*/
	public void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType(tempcoor);//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
		int span = 1000;
		try {
			span = 0;
		} catch (Exception e) {
		}
		option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setOpenGps(true);//可选，默认false,设置是否使用gps
		option.setIgnoreKillProcess(true);
		// The options take effect only once they are set on the client, which getLocation does
		// before calling start.
		mLocationClient.setLocOption(option);
	}
	
	/**实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取定位结果*/
    public class GetMyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
        	// The remark is read when the fix arrives, not when save was clicked, so edits made
        	// while waiting are included.
        	EditText edt_tuwen_beizhu = (EditText) findViewById(R.id.edt_tuwen_beizhu);
        	String beizhu = edt_tuwen_beizhu.getText().toString();
        	
            // The img field is sent empty; the pictures travel separately through the upload map
            // built in ReadDataFromServer.
            ReadDataFromServer(itemId ,type, beizhu, "" ,location.getLongitude(),
					location.getLatitude());
            // Stopping after the first fix means a single save leads to a single submit.
            mLocationClient.stop();
        }

    }
    
	/**数据提交*/
	private void ReadDataFromServer(String p_sID ,String type ,String content ,String img ,double longitude,double latitude) {
		Log.i("zkd--", "ReadDataFromServer");
		FunctionSubmitRenzhengService service = new FunctionSubmitRenzhengService();
		try {
			
			Map<String, String> addCondition = new HashMap<String, String>();
			// The map keys are the request field names expected by the server, and the coordinates
			// are sent as decimal strings.
			addCondition.put("M18", p_sID);
			addCondition.put("type", type);
			addCondition.put("content", content);
			addCondition.put("img", img);
			addCondition.put("longitude", String.valueOf(longitude));
			addCondition.put("latitude", String.valueOf(latitude));
			
			HashMap<String, String> upLoasFiles = new HashMap<String, String>();
			
			// Blank slots are skipped, so one picture in slot two uploads only key "1".
			if (!"".equals(srcPathOne) && srcPathOne != null) {
				upLoasFiles.put("0", srcPathOne);
				Log.i("zkd--imgOne", srcPathOne);
			}
			if (!"".equals(srcPathTwo) && srcPathTwo != null) {
				upLoasFiles.put("1", srcPathTwo);
				Log.i("zkd--imgTwo", srcPathTwo);
			}
			if (!"".equals(srcPathThree) && srcPathThree != null) {
				upLoasFiles.put("2", srcPathThree);
				Log.i("zkd--imgThree", srcPathThree);
			}
	
			// Constant.ReturnCodeTuwenShangbao is the code the handler's success branch matches,
			// so the reply reaches that branch only if the service passes this code back to
			// Finished.
			service.GetFunctionSubmit(TuwenShangbaoActivity.this, Constant.ConstSoftVersion,
					"http://wx.example/app/Weixin/Api/loadbefore", "http://wx.example/app/Weixin/Api/loadfile",
					Constant.IsOffLine, "YOUR_SECRET_KEY", Constant.ReturnCodeTuwenShangbao ,addCondition ,upLoasFiles);
		} catch (Exception ex) {
			// Exceptions while building or starting the request are recorded in the error table.
			new ErrorMsgDataBaseCase()
				.insertErrorTable(getApplicationContext(),
						"TuwenShangbaoActivity/ReadFromServer",
						ex.toString());
		}
	}
	
	/**拍照或相册选择之后*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("zkd--", "onActivityResutl");
		// A cancelled camera or album result is ignored, so the slot keeps its earlier picture and
		// path.
		if (resultCode == RESULT_OK) {
			String path = null;
			Uri originalUri;
			
			switch (requestCode) {
			case TAKE_One_PICTURE:
				if(data != null){
					path = data.getStringExtra("image_path");
					// setBitMap shows the scaled picture in the slot and returns the path that is
					// stored for upload.
					srcPathOne =  FImageUtils.setBitMap(img_one, path ,SCALE);
					Log.i("zkd--srcOne", srcPathOne);
					// Filling slot one reveals slot two; likewise, filling slot two reveals slot
					// three below.
					img_two.setVisibility(ImageView.VISIBLE);
				}
				break;
			case CHOOSE_One_PICTURE:
				originalUri= data.getData();
				// The album Uri is resolved and displayed by chooseImgSetBitMap, and its returned
				// path replaces any earlier picture in slot one.
				srcPathOne = FImageUtils.chooseImgSetBitMap(this ,img_one ,originalUri ,SCALE);
				img_two.setVisibility(ImageView.VISIBLE);
				break;
			case TAKE_Two_PICTURE:
				if(data != null){
					String pathTwo = data.getStringExtra("image_path");
					srcPathTwo =  FImageUtils.setBitMap(img_two, pathTwo ,SCALE);
					Log.i("zkd--srcTwo", srcPathTwo);
					img_three.setVisibility(ImageView.VISIBLE);
				}
				break;
			case CHOOSE_Two_PICTURE:
				Uri twoUri = data.getData();
				srcPathTwo = FImageUtils.chooseImgSetBitMap(this,img_two ,twoUri ,SCALE);
				img_three.setVisibility(ImageView.VISIBLE);
				break;
			case TAKE_Three_PICTURE:
				if(data != null){
					String pathThree = data.getStringExtra("image_path");
					srcPathThree =  FImageUtils.setBitMap(img_three, pathThree ,SCALE);
					Log.i("zkd--srcThree", srcPathThree);
				}
				break;
			case CHOOSE_Three_PICTURE:
				Uri threeUri = data.getData();
				srcPathThree = FImageUtils.chooseImgSetBitMap(this,img_three ,threeUri ,SCALE);
				break;
			default:
				break;
			}
			
		}
	}
	
	/**离开页面时停止未完成的定位，不再回调本页面*/
	@Override
	protected void onDestroy() {
		// A pending location request would otherwise call back into this destroyed page and start
		// a submit.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		// A false return flag sends code 1, the handler's failure branch; otherwise the service's
		// id selects the case and the parameter is carried as the message object.
		Message msg = new Message();
		Log.i("zkd--", "Finished");
		if (!p_bReturnFlag) {
			msg.what = 1;
		} else {
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		handler.sendMessage(msg);

	}
}
