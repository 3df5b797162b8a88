/*
 * Lets the user pick a picture with the camera or from the gallery, previews it scaled in an image
 * view, and uploads its path through a settings service. Tapping the image opens a two-item
 * chooser, and onActivityResult stores the returned path in srcPath and shows it in the preview.
 * The save button checks the network and shows a loading dialog; it calls upLoadService only when
 * srcPath is non-empty. The service replies through Finished, which posts a Message to handler.
 * The handler then dismisses the dialog and, when RT is "1", returns to MainActivity with page 2.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.quameto.utils.UseCameraActivity;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.SettingDriverInfoActivityService;
import com.welretia.function.FImageUtils;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpReturnData;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadPictureActivity extends Activity implements
		ServiceListener {
	private ImageView pic = null;
	private Dialog dialog = null;
	/**
	 * Empty until a picture has been chosen; the save button treats the empty string as "no
	 * picture" and will not upload.
	 */
	private String srcPath = "";
	/**
	 * Request codes passed to takePicture and matched again in onActivityResult to tell a camera
	 * result from a gallery result.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * Passed unchanged as the last argument of both FImageUtils preview calls.
	 */
	private static final int SCALE = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_picture);
		initView();
	}

	private void initView() {
		LinearLayout back = (LinearLayout) this
				.findViewById(R.id.ll_uploadPic_back);
		Button save = (Button) this.findViewById(R.id.btn_uploadPic_save);
		pic = (ImageView) this.findViewById(R.id.img_uploadPic);

		pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture(UploadPictureActivity.this, TAKE_PICTURE,
						CHOOSE_PICTURE);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isNetWork = FUtils
						.IsNetWorkConnected(UploadPictureActivity.this);
				if (isNetWork) {
					// The dialog is created before the srcPath check so that both branches can
					// cancel it; on the upload path it stays up until handler receives the service
					// reply.
					dialog = LoadingDialog.createLoadingDialog(
							UploadPictureActivity.this, "正在加载数据...");
					if (!"".equals(srcPath)) {
						upLoadService();
					} else {
						Toast.makeText(getApplicationContext(), "请添加图片", Toast.LENGTH_LONG)
								.show();
						dialog.cancel();
					}
				} else {
					// Here dialog is either one left from an earlier save tap or still null if
					// save was never pressed, hence the null check.
					if (dialog != null) {
						dialog.cancel();
					}
					Toast.makeText(UploadPictureActivity.this, "没有网络连接！", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the same page=2 extra to MainActivity that a successful upload sends, so
				// both exits land on the same page.
				Intent intent = new Intent(UploadPictureActivity.this,
						MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("page", 2);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 上传图片的服务
	 */
	private void upLoadService() {
		// Only the local file path under key "picture" is sent. The result code given to the
		// service comes back as p_nID in Finished and selects the handler case.
		HashMap<String, String> addCondition = new HashMap<String, String>();
		addCondition.put("picture", srcPath);

		SettingDriverInfoActivityService service = new SettingDriverInfoActivityService();
		service.SettingDriverInfoFunction(this, Constant.ConstSoftVersion,
				"AppData.db", "http://wx.app.example/Weixin/Api/loadfile",
				"http://wx.app.example/Weixin/Api/loadbefore", Constant.IsOffLine,
				"YOUR_DES_KEY", Constant.ReturnCodeShangChuanPicture, "", addCondition);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Object result = msg.obj;
				// what is 1 for a failed request or the service's result code, as set by Finished.
				switch (msg.what) {
				case 1: // 请求错误。
					dialog.cancel();
					System.out.println("上传图片错误：" + result.toString());
					new ErrorMsgDataBaseCase().insertErrorTable(
							getApplicationContext(),
							"UploadPictureActivity/handler/case1",
							msg.obj.toString());
					break;
				case Constant.ReturnCodeShangChuanPicture:// 修改司机信息反馈
					try {
						JSONObject setData = ((HttpReturnData) result).Data;
						if (setData != null) {
							System.out.println("上传图片：" + setData.toString());
							String rt = setData.getString("RT");
							// Only RT equal to "1" counts as success and leaves this screen; any
							// other value cancels the dialog and keeps the user here.
							if ("1".equals(rt)) {
								Toast.makeText(getApplicationContext(),
										"上传成功！", Toast.LENGTH_LONG).show();

								Intent intent = new Intent(
										UploadPictureActivity.this,
										MainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("page", 2);
								intent.putExtras(bundle);
								startActivity(intent);
								dialog.cancel();
								finish();
							} else {
								dialog.cancel();
								Toast.makeText(getApplicationContext(),
										"修改失败！", Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception e) {
						// JSON or cast errors while reading the reply are written to the error
						// table under their own tag.
						new ErrorMsgDataBaseCase()
								.insertErrorTable(
										getApplicationContext(),
										"SettingDriverInfoActivity/handler/case3",
										e.toString());
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				dialog.cancel();
				new ErrorMsgDataBaseCase().insertErrorTable(
						getApplicationContext(),
						"UploadPictureActivity/handler/case2", e.toString());
			}
		}
	};

	/**
	 * 点击图片，选择获取图片方式
	 */
	public void takePicture(final Context context, final int takeCode,
			final int chooseCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("图片操作");
		builder.setNegativeButton("取消", null);
		// Item index 0 opens the camera screen and index 1 opens the gallery, matching the which
		// values in the switch below.
		builder.setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // 拍照
							Intent intent = new Intent(
									UploadPictureActivity.this,
									UseCameraActivity.class);
							// UseCameraActivity is expected to return the saved file path in the
							// "image_path" extra read in onActivityResult.
							startActivityForResult(intent, takeCode);
							break;
						case 1: // 相册选择图片
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							openAlbumIntent.setType("image/*");
							((Activity) context).startActivityForResult(
									openAlbumIntent, chooseCode);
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
		// A cancelled pick leaves the previous srcPath and preview untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) { // 判断请求码
			case TAKE_PICTURE:
				if (data != null) {
					String path = data.getStringExtra("image_path");
					// setBitMap both draws the preview and returns the path that becomes srcPath.
					srcPath = FImageUtils.setBitMap(pic, path, SCALE);
				}
				break;
			case CHOOSE_PICTURE:
				Uri originalUri = data.getData();
				srcPath = FImageUtils.chooseImgSetBitMap(this, pic,
						originalUri, SCALE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		Message msg = new Message();
		// A failure flag overrides the id with 1, so every failed request lands in handler case 1
		// whatever service call produced it.
		if (!p_bReturnFlag) {
			msg.what = 1;
		} else {
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		handler.sendMessage(msg);
	}
}
