/*
 * Splash screen that prepares the local database and in-memory data, sends a startup request
 * carrying the phone number and stored location rows, and starts three background services if they
 * are not already running. Replies arrive through Finished, which turns them into Messages for
 * handler, so every reaction runs in handler's switch. A startup reply (what 10) leads to an
 * optional or forced update, the driver-info screen, or the home page. A finished download (what
 * 20) is installed only if its package name and signatures match this app. Failures (what 1) are
 * logged and open the home page.
 */
package com.quameto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quameto.activity.service.GetDataFromServService;
import com.quameto.activity.service.GetLocationService;
import com.quameto.activity.service.UploadLocationService;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.SysApplication;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.SplashActivityService;
import com.welretia.data.DataTable;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpCommon;
import com.welretia.http.service.HttpReturnData;
import com.welretia.local.DataBaseFunction;
import com.welretia.local.DataPool;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements ServiceListener
{
	/**
	 * Spinner for the optional update, created only when the user taps the update button; pBarUp
	 * is the forced-update spinner. downFile shows whichever one exists, and case 20 cancels both.
	 */
	private ProgressDialog pBar = null;
	private ProgressDialog pBarUp = null;
	private ImageView img_StartUpMainImage = null;

	/**
	 * Created on the activity's thread, so every message from Finished is handled there and can
	 * safely touch dialogs and start activities.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				//1：错误信息
				case 1:
				{
					// Failure path: msg.obj holds whatever Finished passed as the parameter, and
					// its text goes to the error table before the home page opens.
					System.out.println("启动页错误1:" + msg.obj.toString());
					Log.i("zkd--Splash", msg.obj.toString());

					ErrorMsgDataBaseCase errorMsgDataBaseCase = new ErrorMsgDataBaseCase();
					errorMsgDataBaseCase.insertErrorTable(getApplicationContext(), "SplashActivity/handler/case1", msg.obj.toString());
					StartMainPage();
					break;
				}
				//10：启动接口返回的数据
				case 10:
					try
					{

						// The cast assumes what 10 always carries an HttpReturnData; anything else
						// throws and is caught by the outer catch, which opens the home page.
						HttpReturnData returnData = (HttpReturnData) msg.obj;
						if (HttpCommon.IsReturnSuccess(returnData))
						{
							// 日志不输出令牌
							JSONObject logged = new JSONObject(returnData.Data.toString());
							// The logged copy is parsed from the text of Data, so removing keys
							// here leaves returnData.Data intact for the branches below.
							logged.remove("M7");
							logged.remove("m22");
							System.out.println("启动详情：" + logged);
							// 删除location表中的数据
							deleteFromDB();

							// 获取data
							JSONObject jsonObj = returnData.Data;
							if (jsonObj != null)
							{
								// getString throws when needupdate, updateurl or guide_picture is
								// missing, which leads to the home page at the catch below.
								// optString returns "" instead, so a missing login_id or user_name
								// counts as empty.
								try
								{
									// 是否需要更新
									String needUpdate = jsonObj.getString("needupdate");
									// 更新地址
									String updateUrl = jsonObj.getString("updateurl");
									// 获取欢迎图
									jsonObj.getString("guide_picture");
									//获取电话号码
									String tel = jsonObj.optString("login_id");
									//获取是否注册用户名
									String name = jsonObj.optString("user_name");

									// Branches are checked in order. Example: needupdate "0", a
									// non-empty login_id and an empty user_name open
									// SettingDriverInfoActivity. With a non-empty user_name, or an
									// empty login_id, the home page opens.
									if ("1".equals(needUpdate))  // 1表示非强制更新
									{
										Dialog dialog = new AlertDialog.Builder(SplashActivity.this)
												.setTitle("软件更新")
												.setMessage("有新的版本，是否需要更新！")
												.setPositiveButton(
														"更新",
														new DialogInterface.OnClickListener()
														{
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which)
															{
																// 更新
																pBar = new ProgressDialog(SplashActivity.this);
																pBar.setTitle("正在下载");
																pBar.setMessage("请稍候...");
																pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
																pBar.setCanceledOnTouchOutside(false);
																downFile(updateUrl);
															}
														})
												.setNegativeButton(
														"暂不更新",
														new DialogInterface.OnClickListener()
														{
															public void onClick(
																	DialogInterface dialog,
																	int whichButton)
															{
																// 点击"暂不更新"按钮之后进入主页
																StartMainPage();
															}
														}).create();
										// Touches outside the dialog do not close it, so the user
										// has to choose one of the two buttons.
										dialog.setCanceledOnTouchOutside(false);
										dialog.show();
									} else if ("2".equals(needUpdate))  // 2 表示强制更新
									{
										// 更新
										pBarUp = new ProgressDialog(SplashActivity.this);
										pBarUp.setTitle("正在更新");
										pBarUp.setMessage("请稍候...");
										pBarUp.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										pBarUp.setCanceledOnTouchOutside(false);
										// A forced update shows no choice and opens no page; the
										// splash stays up until the download reports back as what
										// 20.
										downFile(updateUrl);
									} else if (!"".equals(tel))// 不需要更新，电话号码存在：未设置用户名转入司机信息设置，否则转入主页
									{
										if("".equals(name))
										{
											Intent intent = new Intent(SplashActivity.this,SettingDriverInfoActivity.class);
											startActivity(intent);
											finish();
										}
										else
										{
											StartMainPage();
										}
									} else
									// 不需要更新,转入主页
									{
										StartMainPage();
									}

								} catch (JSONException e)
								{
									e.printStackTrace();
									StartMainPage();
								}
							}
						} else
						{
							System.out.println("启动页错误2:" + returnData.Message);
							StartMainPage();
						}
						break;
					} catch (Exception ex)
					{
						// Exceptions here are logged, then the home page opens as for any other error.
						ErrorMsgDataBaseCase errorMsgDataBaseCase = new ErrorMsgDataBaseCase();
						errorMsgDataBaseCase.insertErrorTable(getApplicationContext(), "SplashActivity/handler/case10", ex.toString());
						StartMainPage();
						break;
					}
				//20：更新APP程序
				case 20:
					// Either spinner may exist depending on which update path ran, so each is
					// cancelled only if it is non-null.
					if (pBar != null)
					{
						pBar.cancel();
					}
					if (pBarUp != null)
					{
						pBarUp.cancel();
					}
					update();
					break;
			}
			// Any what value other than 1, 10 or 20 falls through the switch and reaches only the
			// base handler.
			super.handleMessage(msg);
		}
	};

	// 删除location表中的数据
	private void deleteFromDB()
	{
		// Runs on a successful startup reply, after readDataFromServer has already read this table
		// and sent its rows to the server.
		ErrorMsgDataBaseCase errorMsgDataBaseCase = new ErrorMsgDataBaseCase();
		errorMsgDataBaseCase.deleteDataFromTable(getApplicationContext(), TableNames.TableNameLocationInfo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_splash);

		SysApplication.getInstance().addActivity(this);

		try
		{
			// Without a network the home page is started, but the rest of onCreate still runs,
			// including the startup request and the services.
			boolean isNetWork = FUtils.IsNetWorkConnected(this);

			if (!isNetWork)
			{
				StartMainPage();
			}


			// 初始化数据库
			if (!DataBaseFunction.IsDBExist(this, Constant.ConstDataBaseFile))
			{
				// The database is created only when its file is missing; an existing file is left
				// as it is.
				DataBaseFunction.InitialDataBase(this, Constant.ConstDataBaseFile, Constant.ConstDataBaseVersion, Constant.ConstFolderPath);
			}

			// Constant.Url is static, so this address is visible to any other code that reads it.
			Constant.Url = "http://driver-api.example/app/Weixin/Api/loadbefore";
			// 读取内存数据
			DataPool.Read(this, Constant.ConstDataBaseFile);


			// Called after database setup because it reads the location table from that database.
			readDataFromServer();



			//上传定位信息
			String serviceNameUpload = "com.quameto.activity.service.UploadLocationService";
			// Each service is looked up by its class-name string and started through the
			// application context only if that lookup says it is not running.
			boolean tagUpload = FUtils.isServiceWork(this, serviceNameUpload);
			if (!tagUpload)
			{
				System.out.println("上传位置服务现启动！");
				Intent serviceUpload = new Intent(this, UploadLocationService.class);
				getApplicationContext().startService(serviceUpload);
			}

			//启动定位服务
			String serviceName = "com.quameto.activity.service.GetLocationService";
			boolean tag = FUtils.isServiceWork(this, serviceName);
			if (!tag)
			{
				System.out.println("定位服务现启动！tag:" + tag);
				Intent serviceStart = new Intent(this, GetLocationService.class);
				getApplicationContext().startService(serviceStart);
			}

			//启动接收信息服务
			String serviceNameGetData = "com.quameto.activity.service.GetDataFromServService";
			boolean tagGetData = FUtils.isServiceWork(this, serviceNameGetData);
			if (!tagGetData)
			{
				System.out.println("获取信息服务现启动！tag:" + tagGetData);
				Intent serviceStart = new Intent(this, GetDataFromServService.class);
				getApplicationContext().startService(serviceStart);
			}


		} catch (Exception ex)
		{
			// Any exception during setup is recorded under this tag and the home page opens.
			ErrorMsgDataBaseCase errorMsgDataBaseCase = new ErrorMsgDataBaseCase();
			errorMsgDataBaseCase.insertErrorTable(getApplicationContext(), "SplashActivity/onCreate", ex.toString());

			StartMainPage();
		}
	}

	private void readDataFromServer()
	{
		DataTable dataTable = null;

		// If the database file does not exist, dataTable stays null and is passed on as null.
		if (DataBaseFunction.IsDBExist(this, Constant.ConstDataBaseFile))
		{
			String sSQL = "select * from " + TableNames.TableNameLocationInfo;
			dataTable = DataBase.Read(getApplicationContext(), Constant.ConstDataBaseFile, sSQL);
		}

		//获取当前手机号
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null, which is turned into "". The replace call removes every
		// "+86", so "+86" followed by digits becomes just the digits.
		String tel = tm.getLine1Number();
		if (tel == null)
		{
			tel = "";
		}

		if (!"".equals(tel))
		{
			tel = tel.replace("+86", "");
		}
		Log.i("zkd--tel", tel);

		SplashActivityService service = new SplashActivityService();
		Map<String, String> searchCondition = new HashMap<String, String>();
		searchCondition.put("M12", tel);
		// The reply comes back asynchronously through Finished; handler treats requestId 10 as the
		// startup reply.
		service.StartUpFunction(this, Constant.ConstDataBaseFile, "", "http://driver-api.example/app/Weixin/Api/loadbefore", Constant.IsOffLine, Constant.ConstFolderPath, Constant.ConstSoftVersion, dataTable, searchCondition);
	}

	private void downFile(final String url)
	{

		// downFile is called only after one of the two spinners has been created, so at least one
		// of them is shown.
		if (pBar != null)
		{
			pBar.show();

		}
		if (pBarUp != null)
		{
			pBarUp.show();

		}
		SplashActivityService service = new SplashActivityService();
		// The file name here must match the one update() opens in the external storage root.
		service.UpdataAppDownLoadFile(this, url, "fangxinyun.apk");
	}

	private void update()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(), "fangxinyun.apk");
		// If the check fails, the mismatch is logged and the home page opens without offering the
		// install.
		if (!isSignedLikeThisApp(file))
		{
			ErrorMsgDataBaseCase errorMsgDataBaseCase = new ErrorMsgDataBaseCase();
			errorMsgDataBaseCase.insertErrorTable(getApplicationContext(), "SplashActivity/update", "apk signature mismatch");
			StartMainPage();
			return;
		}
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 校验下载的安装包与当前应用包名及签名一致
	private boolean isSignedLikeThisApp(File file)
	{
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null when the file is missing or cannot be parsed, and the
		// archive's package name must equal this app's.
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element and in order, so
			// the same signers listed in a different order do not match.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	@Override
	public void Finished(int requestId, Object parameter, boolean returnFlag)
	{
		// If returnFlag is false the message becomes what 1 whatever the requestId. Example:
		// requestId 20 with returnFlag true becomes what 20 and reaches the install step.
		Message msg = new Message();
		if (!returnFlag)
		{
			msg.what = 1;
		} else
		{
			msg.what = requestId;
		}
		msg.obj = parameter;
		handler.sendMessage(msg);
	}

	// 启动主页面
	private void StartMainPage()
	{
		Intent intent = new Intent(this, HomePageActivity.class);
		startActivity(intent);
		// finish removes the splash, so Back from the home page does not return here.
		finish();
	}

}
