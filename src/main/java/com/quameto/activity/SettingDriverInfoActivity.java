/*
 * Lets the driver change their name and avatar. onCreate loads DataPool, shows the cached user
 * name as a hint and calls initData; the server reply (ReturnCodeGetDriverInfo) sets the name
 * hint, loads the avatar and syncs DataPool. Tapping the avatar opens a preview, camera or album
 * chooser, and onActivityResult scales the chosen picture and keeps its file path in srcPath. Save
 * checks the network and calls upLoadService, which sends the name and, if a picture was chosen,
 * the "touxiang" file; RT "1" in the reply returns to MainActivity on page 2. All service results
 * come through Finished into the handler, which cancels whichever dialog is current.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.activity.R;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.quameto.utils.UseCameraActivity;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.SettingDriverInfoActivityService;
import com.welretia.function.FImageUtils;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpReturnData;
import com.welretia.local.DataPool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;

import org.json.JSONObject;

//完善个人信息
public class SettingDriverInfoActivity extends Activity implements OnClickListener,ServiceListener {
	
	// 使用照相机拍照
	private static final int TAKE_PICTURE = 0;
	// 从相册中选择
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * Scale divisor passed to FImageUtils for both the camera and the album picture.
	 */
	private static final int SCALE = 8; // 照片缩小比例
	/**
	 * Static, so it is shared by all instances; it holds the avatar URL from the server and is the
	 * image shown by the preview option.
	 */
	private static String imgPreview = "";
	private TextView edt_driverMessage_userName = null;  // 用户姓名
	
	/**
	 * Replaced by a new dialog on each save click; the handler always cancels the one the field
	 * holds at that moment.
	 */
	private Dialog dialog=null;
	
	//头像
	private ImageView img_userImg=null;
	/**
	 * Empty means no new avatar was picked; upLoadService adds a file only when this is non-empty.
	 */
	private String srcPath="";
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The outer catch covers casts and other failures in every case and only closes the
			// dialog.
			try {
			Object p_Parameter = msg.obj;
			String resultData;
			HttpReturnData retData;
			switch (msg.what) {

			
			case Constant.ReturnCodeSettingDriverInfo:
				try {
					retData =(HttpReturnData) p_Parameter;
					
	                JSONObject json=retData.Data;
	                
	                System.out.println("set:"+json);
	                // Success needs the JSON field RT to be exactly the string "1"; null data or
	                // any other RT shows the failure toast.
	                if(json!=null){
	                	String rt = json.optString("RT");
	                	if("1".equals(rt)){
	                		Toast toast1 = Toast.makeText(SettingDriverInfoActivity.this.getApplicationContext(), "修改成功！", Toast.LENGTH_LONG);
							toast1.show();
							
							// 隐藏软键盘
							InputMethodManager imm = (InputMethodManager) getApplicationContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							// Uses the name field's window token to hide the keyboard before
							// leaving the screen.
							imm.hideSoftInputFromWindow(edt_driverMessage_userName.getWindowToken(), 0);
							
							// Returns to MainActivity with page 2 in the extras, the same target
							// as the back button.
							Intent intent = new Intent(SettingDriverInfoActivity.this, MainActivity. class);
								Bundle bundle = new Bundle();
								bundle.putInt("page", 2);
								intent.putExtras(bundle);
							SettingDriverInfoActivity.this.startActivity(intent);
							dialog.cancel();
							finish();
	                	}else{
	                		dialog.cancel();
	                		Toast toast1 = Toast.makeText(SettingDriverInfoActivity.this.getApplicationContext(), "修改失败！", Toast.LENGTH_LONG);
							toast1.show();
	                		
	                	}
	                }else{
	                	dialog.cancel();
	                	Toast.makeText(SettingDriverInfoActivity.this.getApplicationContext(), "修改失败！", Toast.LENGTH_LONG).show();
	                }
				    }  catch (Exception e) {
						dialog.cancel();
						new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
								"SettingDriverInfoActivity/handler/case3",
								e.toString());
				    }
				
				break;

				// Expects a String: "1" runs upLoadService again, "0" shows an upload failure
				// toast, and any other value is ignored.
				case 20:
					resultData = (String) p_Parameter;
					if("1".equals(resultData)){
						 upLoadService();
					}else if("0".equals(resultData)){
						Toast.makeText(SettingDriverInfoActivity.this, "上传失败", Toast.LENGTH_LONG).show();
					}
					break;

				case Constant.ReturnCodeGetDriverInfo:	
					retData = (HttpReturnData) p_Parameter;
					JSONObject json=retData.Data;
					if(json!=null){
				try {
						// getJSONObject and getString throw when a key is missing; the catch below
						// logs that and closes the dialog.
						JSONObject jsonData=json.getJSONObject("data");
						if(jsonData!=null){
							
							System.out.println("获取姓名信息："+jsonData.toString());
							String userName=jsonData.getString("user_name");
							String imgUrl=jsonData.getString("user_picture");
							imgPreview=imgUrl;
							// This local variable hides the field of the same name but looks up
							// the same view.
							TextView  edt_driverMessage_userName=(TextView)findViewById(R.id.edt_driverMessage_userName);
							LinearLayout ll_driverMessage_tishi=(LinearLayout)findViewById(R.id.ll_driverMessage_tishi);
							edt_driverMessage_userName.setHint(userName);
							
							//头像
							if(imgUrl!=null){
								// Uses the shared loader and display options from Constant to put
								// the URL's image into img_userImg.
								com.nostra13.universalimageloader.core.ImageLoader imageLoader = Constant.IMAGELOADER;
								DisplayImageOptions options = Constant.OPTIONS;
								 imageLoader.displayImage(imgUrl,
										 img_userImg, options);
							}
							
							// Keeps the cached DataPool name equal to the server's, so the hint
							// set in onCreate matches it next time.
							if (!DataPool.ParameterClient.UserName.equals(userName)){
								
								DataPool.ParameterClient.UserName=userName;
								
							}
							
							// An empty server name shows the tip layout asking the user to fill it
							// in.
							if("".equals(userName)){
								ll_driverMessage_tishi.setVisibility(View.VISIBLE);
							}
							dialog.cancel();
						}
				    }  catch (Exception e) {
							e.printStackTrace();
							dialog.cancel();
							System.out.println("设置个人信息错误2:" + e.toString());
							new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
																		"SettingDriverInfoActivity/handler/case2",
																		e.toString());
					}
					}else{
						// A reply with no data just closes the dialog and leaves the cached hint
						// in place.
						dialog.cancel();
					}
			    break;
					
			// Failure of any service call, as mapped by Finished; the parameter is printed and
			// stored in the error table.
			case 1:
				dialog.cancel();
				System.out.println("设置个人信息错误：" + p_Parameter.toString());
				new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
															"SettingDriverInfoActivity/handler/case1",
															msg.obj.toString());
				break;
			default:
				break;
			}
			}catch (Exception e) {
				dialog.cancel();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_complete_personal_data);
		dialog = LoadingDialog.createLoadingDialog(this, "正在加载数据...");
		
	try {
			// DataPool must be read first, because ParameterClient.UserName is used just below for
			// the hint.
			DataPool.Read(this,Constant.ConstDataBaseFile);
			
			LinearLayout btn_driverMessage_back = (LinearLayout) findViewById(R.id.ll_driverMessage_back);
			Button btn_driverMessage_save = (Button) findViewById(R.id.btn_driverMessage_save);
			img_userImg=(ImageView)this.findViewById(R.id.img_userImg);
			
			edt_driverMessage_userName= (TextView) findViewById(R.id.edt_driverMessage_userName);
			System.out.println(DataPool.ParameterClient.UserName);
			edt_driverMessage_userName.setHint(DataPool.ParameterClient.UserName);
	
			// Called after img_userImg and the name field are found, because the reply handler
			// writes into those views.
			initData();
			img_userImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The ShowImageActivity instance is used only for its class when the preview
					// intent is built.
					Activity ac=new ShowImageActivity();
					takePicture(SettingDriverInfoActivity.this, ac,TAKE_PICTURE, CHOOSE_PICTURE,"touxiang");
					
					
				}
			});
			
			btn_driverMessage_back.setOnClickListener(this);
			btn_driverMessage_save.setOnClickListener(this);
	}catch (Exception e) {
		new ErrorMsgDataBaseCase().insertErrorTable(this.getApplicationContext(), 
				"SettingDriverInfoActivity/onCreate", e
						.toString());
	}

}
	
	/**
	 * Requests the current profile; the reply arrives through Finished with
	 * ReturnCodeGetDriverInfo.
	 */
	private void initData(){
		
		SettingDriverInfoActivityService contenService = new SettingDriverInfoActivityService();
		contenService.GettingDriverInfoFunction(this, 	
												Constant.ConstSoftVersion,
												"http://wx.cargoapp.example/app/Weixin/Api/loadbefore",
												Constant.IsOffLine,Constant.ConstFolderPath,
												Constant.ReturnCodeGetDriverInfo);
		
	}
	
	/**
	 * 响应点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ll_driverMessage_back:
			Intent intent = new Intent(SettingDriverInfoActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("page", 2);
				intent.putExtras(bundle);
			SettingDriverInfoActivity.this.startActivity(intent);
			finish();
			break;

		case R.id.btn_driverMessage_save:
			//是否有网络连接
			boolean isNetWork =FUtils. IsNetWorkConnected(this);
			if(isNetWork){
				// A new loading dialog is made for each save, and the handler cancels it when the
				// result comes in.
				dialog =LoadingDialog.createLoadingDialog(this, "正在加载数据...");
				upLoadService();
			}else{
				Toast.makeText(this, "没有网络连接！", Toast.LENGTH_LONG).show();
			}
	
			
			break;

		default:
			break;

		}
	}
	//修改信息
	private void upLoadService(){
		// Typed text wins, and the hint (the current name) is the fallback: for an empty field
		// with hint "张三", "张三" is sent. If both are empty, a toast is shown and the method returns
		// without a request.
		String userName= edt_driverMessage_userName.getText().toString();
		
			if("".equals(userName)){
				userName= edt_driverMessage_userName.getHint().toString();
				if("".equals(userName)){
					 Toast.makeText(getApplicationContext(), "请输入姓名！", Toast.LENGTH_LONG).show();
					 dialog.cancel();
					 return;
				}
			}
			
			
			
			SettingDriverInfoActivityService  settingService=new SettingDriverInfoActivityService();
			
			
			// Maps each form field name to a local file path; an empty map sends only the name.
			HashMap<String, String> filesData=new HashMap<String, String>();
			
			if(!"".equals(srcPath)){
				filesData.put("touxiang", srcPath);
			}
			
			// Passes two server URLs, one for the file and one for the fields; the result comes
			// back with ReturnCodeSettingDriverInfo.
			settingService.SettingDriverInfoFunction( this, Constant.ConstSoftVersion,		
														Constant.ConstDataBaseFile,
														"http://wx.cargoapp.example/app/Weixin/Api/loadfile",
														"http://wx.cargoapp.example/app/Weixin/Api/loadbefore",
														Constant.IsOffLine,Constant.ConstFolderPath,
														Constant.ReturnCodeSettingDriverInfo,userName,filesData);
		
	}
	

	
	/****************************************照片处理***********************************/
	/**
	 *  * 获取选中图片的大小压缩并显示 
	 *  *
	 *  @param data  返回的图片数据
	 */


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored, so srcPath keeps its last value.
		if (resultCode == Activity.RESULT_OK) {
			String path = "";
			switch (requestCode) {
			/*
			 * 拍照
			 */
			case TAKE_PICTURE:
				// The camera screen returns the file path in "image_path"; setBitMap shows the
				// scaled image and returns the path that is stored for upload.
				if (null != data) {
					path = data.getStringExtra("image_path");
					srcPath =FImageUtils.setBitMap(img_userImg, path, SCALE);
				}
				break;
			/*
			 * 从相册中选择
			 */
			case CHOOSE_PICTURE:
				// For the album, the picture's Uri is passed to chooseImgSetBitMap, which scales
				// it, shows it and returns the path kept in srcPath.
				Uri originalUri = data.getData(); // 获得图片的uri
				srcPath=FImageUtils.chooseImgSetBitMap(this, img_userImg, originalUri,SCALE);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 相机
	 * 
	 * @param context
	 *            上下文对象
	 * @param takeCode
	 *            拍照编码
	 * @param chooseCode
	 *            相册编码
	 */
	public void takePicture(final Context context, final Activity nextActivity, final int takeCode,
			final int chooseCode, String imgName) {
		// The item index decides the action: 0 preview, 1 camera, 2 album.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] str = { "预览", "拍照", "相册" };
	
		builder.setItems(str, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch (which) {
				//预览
				case 0:
					// Opens the activity of nextActivity's class with the server avatar URL in the
					// "image" extra.
					Intent intent2Image =new Intent(context,nextActivity.getClass());
					  intent2Image.putExtra("image", imgPreview);
					  
					  context.startActivity(intent2Image);
					break;
				//拍照
				case 1:
					// The camera result comes back to this activity's onActivityResult under
					// takeCode.
					Intent intent = new Intent(SettingDriverInfoActivity.this, UseCameraActivity.class);
				
					startActivityForResult(intent, takeCode);
					
					break;
				//相册
				case 2:
					// The album pick is started through context, cast to Activity, under
					// chooseCode; here context is this activity, so the result also comes back to
					// onActivityResult.
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");
					((Activity) context).startActivityForResult(openAlbumIntent, chooseCode);
					break;

				default:
					break;
				}

			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		// Same mapping as the other screen: a false flag becomes what 1, otherwise the request's
		// own code is used, and the message goes to the handler.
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
