/*
 * Shows the personal page: it inflates the layout, fills it first from a JSON row cached in the
 * local database, then asks the server for fresh data and fills it again when the reply arrives.
 * The server request reports to the host activity as a ServiceListener. Finished turns a reply
 * into a Message for the handler, which does the conversion and display on the handler's thread.
 * Both paths feed SetDataToControl, which sets texts, visibility and click listeners that open
 * other activities. Errors go to the local error table through ErrorMsgDataBaseCase instead of
 * being shown to the user.
 */
package com.quameto.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.activity.CommonRouteActivity;
import com.quameto.activity.DriverRenzhengInfoActivity;
import com.quameto.activity.LoginActivity;
import com.quameto.activity.R;
import com.quameto.activity.SettingDriverInfoActivity;
import com.quameto.activity.UploadPictureActivity;
import com.quameto.activity.VersionNumberActivity;
import com.quameto.activity.YijianFankuiActivity;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.quameto.view.RoundImageView;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.GetDetailItemService;
import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.http.service.HttpCommon;
import com.welretia.http.service.HttpReturnData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
	/**
	 * Last row shown; the cache path and the server path each overwrite it before display.
	 */
	private DataRow rowDetailItem = null;
	/**
	 * Inflated root kept so SetDataToControl can find controls when the handler calls it later; it
	 * stays null until onCreateView runs.
	 */
	private View view = null;
	/**
	 * Loading dialog created in onCreateView and cancelled by whichever path ends it: the cache
	 * check, a server success, a server error or a failed request.
	 */
	private Dialog dialog = null;
	/**
	 * Fragments need a public no-argument constructor so the system can re-create them.
	 */
	public SettingFragment(){
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.activity_personal_message, null);
		 
		// Must exist before readFromDB runs, because that method cancels it without a null check.
		dialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载数据...");
		// The cache is read first so something shows at once; if readFromDB throws anything other
		// than a JSONException, the catch below logs it and the server request is never sent.
		try{
			readFromDB();
			ReadDataFromServer();
		}catch(Exception e){
			new ErrorMsgDataBaseCase().insertErrorTable(this.getActivity(), "SettingFragment/onCreate", e.toString());
		}
		return view;
	}
	/**
	 * 从本地数据库读取缓存的个人主页数据并显示。
	 */
	private void readFromDB() {
		// The cache row for this page is picked by the fixed C32 and C31 values; its JSON text
		// sits in C33.
		String sSQL=  "select * from " + TableNames.TableNameSaveLocalJson+ " where C32 = 'gerenzhuye' and C31 = '0'" ;
		DataTable  dataTableLocal = DataBase.Read(getActivity(), Constant.ConstDataBaseFile, sSQL);
		try {
			// Only the first matching row is used; with no row, the view keeps its layout defaults
			// until the server answers.
			if(dataTableLocal.Rows.size()>0){
				String dataLocal =  dataTableLocal.Rows.get(0).GetDataNoNull("C33");
				JSONObject jsonLocal  =new JSONObject(dataLocal);
				// A malformed cached string throws JSONException, which is only printed, so
				// nothing is displayed from the cache.
				rowDetailItem = GetDetailItemService.ConvertResultJsonToDataRow(jsonLocal);
				SetDataToControl(rowDetailItem);
				dialog.cancel();	
			}else{
				dialog.cancel();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	private void ReadDataFromServer() {
		GetDetailItemService service = new GetDetailItemService();
		Map<String, String> p_AddCondition = new HashMap<String, String>();
		// The host activity must implement ServiceListener, otherwise the cast throws and
		// onCreateView logs it. The empty map adds no conditions, and ReturnCodeGetPersonalInfo
		// tags the reply so the handler can pick it out.
		service.GetDetailItemFunction((ServiceListener)getActivity(), Constant.ConstSoftVersion, Constant.UrlServer, Constant.IsOffLine,
				Constant.ConstFolderPath, Constant.ReturnCodeGetPersonalInfo, p_AddCondition);
	}
	/**
	 * 请求结束后执行函数
	 * 
	 * @param p_nID
	 *            返回代码
	 * @param p_Parameter
	 *            返回数据
	 * @param p_bReturnFlag
	 *            返回是否成功
	 */
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {

		// Any failed request becomes what = 1 whatever its id, so all failures share one branch; a
		// success keeps its id, e.g. 205 for the personal info reply. Sending to the handler moves
		// the work onto the handler's Looper thread.
		Message msg = new Message();
		if (p_bReturnFlag == false) {
			msg.what = 1;
		} else {
			msg.what = p_nID;
		}
		msg.obj = p_Parameter;
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			final HttpReturnData returnData;
			switch (msg.what) {
			case Constant.ReturnCodeGetPersonalInfo:
				try {
					returnData = (HttpReturnData) msg.obj;
					// Only a reply that HttpCommon accepts replaces the shown data; otherwise the
					// message is printed and the cached view stays.
					if (HttpCommon.IsReturnSuccess(returnData)) {

						System.out.println("个人主页详情:"+returnData.Data.toString());
						
						rowDetailItem = GetDetailItemService
								.ConvertResultJsonToDataRow(returnData.Data);
						SetDataToControl(rowDetailItem);
						if(dialog!=null)
							dialog.cancel();
					} else {
						dialog.cancel();
						System.out.println("个人主页错误2:"+returnData.Message);
					}
				} catch (Exception e) {
					// A bad cast, or an error in conversion or display, lands here and is logged
					// under case2; the dialog is not cancelled on this path.
					new ErrorMsgDataBaseCase().insertErrorTable(SettingFragment.this.getActivity(), "SettingFragment/handler/case2", e.toString());
					
				}
				break;
			// Failure path from Finished: p_Parameter is printed and also stored in the error
			// table.
			case 1:
				dialog.cancel();
				System.out.println("个人主页错误:"+msg.obj.toString());
				new ErrorMsgDataBaseCase().insertErrorTable(SettingFragment.this.getActivity(), "SettingFragment/handler/case1", msg.obj.toString());
				break;
			}

			// Handler's base method does nothing, so this call only keeps the usual chain.
			super.handleMessage(msg);
		};
	};
	private int leftDefault;
	private int rightDefault;
	private int topDefault;
	private int bottomDefault;
	/**
	 * Called once for the cache and again for the server reply. setOnClickListener replaces the
	 * earlier listener, so repeat calls do not stack handlers. What is shown or hidden follows the
	 * row's string flags.
	 */
	private void SetDataToControl(final DataRow p_DataRow) {

		
		// Guard for calls made before onCreateView has inflated the layout.
		if(view!=null){
		 //加载控件
		 LinearLayout ll_personal_message = (LinearLayout)view. findViewById(R.id.ll_personal_message);
		 LinearLayout ll_personal_commonRoute = (LinearLayout)view. findViewById(R.id.ll_personal_commonRoute);
		 LinearLayout ll_personal_yijianfankui = (LinearLayout)view. findViewById(R.id.ll_personal_yijianfankui);
		 LinearLayout ll_personal_banbenhao = (LinearLayout)view. findViewById(R.id.ll_personal_banbenhao);
		 LinearLayout ll_personal_company = (LinearLayout)view.findViewById(R.id.ll_personal_company);
		 LinearLayout ll_personal_carMessage = (LinearLayout)view. findViewById(R.id.ll_personal_carMessage);
		 LinearLayout ll_personal_reBindtel = (LinearLayout)view. findViewById(R.id.ll_personal_reBindtel);
		 LinearLayout layout = (LinearLayout)view. findViewById(R.id.ll_personal_layout);
		 TextView tv_personal_company = (TextView)view. findViewById(R.id.tv_personal_company);
		 TextView tv_personal_name = (TextView)view. findViewById(R.id.tv_personal_name);
		 TextView tv_personal_tel = (TextView)view. findViewById(R.id.tv_personal_tel);
		 RoundImageView img_personal_pic = (RoundImageView)view. findViewById(R.id.img_personal_pic);
		 Button renzheng = (Button)view. findViewById(R.id.btn_personal_renzheng);
		 Button uploadTupian = (Button)view. findViewById(R.id.btn_personal_shangchuanTupian);
		 
		 
		 
		// Empty strings count as absent below; m1, m2, m3 and m12 feed the phone, name, picture
		// address and company, while m13 and m14 are flags.
		String tel=p_DataRow.GetDataNoNull("m1");
		String userName=p_DataRow.GetDataNoNull("m2");
		String userImg=p_DataRow.GetDataNoNull("m3");
		String company=p_DataRow.GetDataNoNull("m12");
		String yanzheng=p_DataRow.GetDataNoNull("m13");
		String isShangchuanPic=p_DataRow.GetDataNoNull("m14");
		
		// Only exactly "1" shows the upload button; any other value, empty included, hides it.
		if("1".equals(isShangchuanPic)){
			uploadTupian.setVisibility(View.VISIBLE);
			uploadTupian.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intentUploadPic = new Intent(SettingFragment.this.getActivity(), UploadPictureActivity.class);
					startActivity(intentUploadPic);
				}
			});
			
		}else{
			uploadTupian.setVisibility(View.GONE);
		}
		
		if(!"".equals(userName)){
			tv_personal_name.setVisibility(View.VISIBLE);
			tv_personal_name.setText(userName);
		}else{
			tv_personal_name.setVisibility(View.GONE);
		}
		// An empty phone leaves whatever text the view already has, e.g. from the cache pass.
		if(!"".equals(tel)){
			tv_personal_tel.setText(tel);
		}
		// An empty company hides only the text and leaves the container's visibility as the layout
		// or an earlier call set it.
		if(!"".equals(company)){
			ll_personal_company.setVisibility(View.VISIBLE);
			tv_personal_company.setVisibility(View.VISIBLE);
			tv_personal_company.setText(company);
		}else{
			tv_personal_company.setVisibility(View.GONE);
		}
		// With no picture address the image view keeps its previous content; otherwise the shared
		// loader and options from Constant fetch it.
		if(!"".equals(userImg)){
			//把图片加载出来
			ImageLoader imageLoader = Constant.IMAGELOADER;
			DisplayImageOptions options = Constant.OPTIONS;
			

			imageLoader.displayImage(userImg, img_personal_pic, options);
		}
		
		// "1" shows the certification button and hides the vehicle entry, and "0" does the
		// reverse; any other value changes neither. Both entries open DriverRenzhengInfoActivity,
		// and the button also shows a toast.
		if("1".equals(yanzheng)){//显示认证按钮
			renzheng.setVisibility(View.VISIBLE);
			ll_personal_carMessage.setVisibility(View.GONE);
				
			renzheng.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "认证", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getActivity(),
							DriverRenzhengInfoActivity.class);
					startActivity(intent);
					
				}
			});
		}else if("0".equals(yanzheng)){//显示车辆信息入口
			ll_personal_carMessage.setVisibility(View.VISIBLE);
			renzheng.setVisibility(View.GONE);
			ll_personal_carMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DriverRenzhengInfoActivity.class);
					startActivity(intent);
					
				}
			});
		}
			        //1.个人信息页面
					ll_personal_message.setOnClickListener(new View.OnClickListener() {
								
								
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											SettingDriverInfoActivity.class);
									startActivity(intent);
									
								}
							});
					// Rebinding the phone opens LoginActivity.
					ll_personal_reBindtel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
							
						}
					});
					
					//2.常用路线
					ll_personal_commonRoute.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									CommonRouteActivity.class);
							startActivity(intent);
							
						}
					});
					//3.意见反馈
					ll_personal_yijianfankui.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									YijianFankuiActivity.class);
							startActivity(intent);
							
						}
					});
					//4.版本号
					ll_personal_banbenhao.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									VersionNumberActivity.class);
							startActivity(intent);
							
						}
					});
		}
			
						
		
	}

}
