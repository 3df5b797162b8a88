/*
 * Lists saved routes, each as a start place and an end place with a delete button, and deletes a
 * route on the server after the user confirms. A click stores the row position in deleteNum and,
 * if the network is connected, opens a confirm dialog. Confirming shows a loading dialog and
 * submits the route id through FunctionSubmitService, with the context cast to ServiceListener.
 * handleMessage takes the reply: on RT "1" it removes the row at deleteNum, refreshes the list and
 * lowers CommonRouteActivity.count, and in either case closes both dialogs.
 */
package com.quameto.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.activity.CommonRouteActivity;
import com.quameto.activity.R;
import com.quameto.local.Constant;
import com.quameto.utils.LoadingDialog;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.FunctionSubmitService;
import com.welretia.data.DataRow;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpReturnData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonRouteAdapter extends BaseAdapter{
	/**
	 * Held by reference, so a row removed after a delete is also gone from the caller's list.
	 */
	private ArrayList<DataRow> rows=null;
	private Context context=null;
	/**
	 * Both dialogs are kept in fields so that handleMessage, which runs after the reply arrives,
	 * can close them.
	 */
	private Dialog dialogDelete=null;
	private Dialog loadingDialog=null;
	/**
	 * Stays -1 until a delete button is clicked, then holds the position of the last clicked row.
	 */
	private int deleteNum=-1;
	
	public CommonRouteAdapter(ArrayList<DataRow> rows,Context context){
		this.rows=rows;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every row and convertView is ignored, so no text or listener
		// from an earlier row carries over.
		convertView=LayoutInflater.from(context).inflate(R.layout.common_route_item, null);
		if (position<this.getCount()) {
			DataRow source=rows.get(position);
			TextView start_place=(TextView)convertView.findViewById(R.id.tv_commonItem_startPlace);
			TextView end_place=(TextView)convertView.findViewById(R.id.tv_commonItem_endPlace);
			Button delete=(Button)convertView.findViewById(R.id.btn_commonItem_delete);
			// m1 and m2 give the start place, m3 and m4 the end place, and m5 is the route id that
			// the delete request sends.
			final String startProvice=source.GetDataNoNull("m1");
			final String startCity=source.GetDataNoNull("m2");
			final String endProvice=source.GetDataNoNull("m3");
			final String endCity=source.GetDataNoNull("m4");
			final String id=source.GetDataNoNull("m5");
			// A place is shown only when its first part is non-empty; for example, "A" and "B"
			// display as "A B".
			if (!"".equals(startProvice)) {
				start_place.setText(startProvice+" "+startCity);
			}
			if (!"".equals(endProvice)) {
				end_place.setText(endProvice+" "+endCity);
			}
			
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stored on the adapter so handleMessage knows which row to drop once the
					// server answers.
					deleteNum=position;
					//判断有无网络
					boolean isNetWork=FUtils.IsNetWorkConnected(context);
					if (isNetWork) {
						dialogDelete=new AlertDialog.Builder(context)  
				        .setTitle("删除路线：")  
				        .setMessage("确定删除吗？")  
				        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				              
				            @Override  
				            public void onClick(DialogInterface dialog, int which) {  
				                loadingDialog=LoadingDialog.createLoadingDialog(context, "正在加载数据...");
				                
				                FunctionSubmitService service=new FunctionSubmitService();
								Map<String, String> addCondition=new HashMap<String, String>();
								addCondition.put("m1", id);
								// The route id travels under key "m1", and
								// ReturnCodeDeleteCommonRoute tags the request; a context that
								// does not implement ServiceListener throws ClassCastException
								// here.
								service.GetFunctionSubmit((ServiceListener) context, Constant.ConstSoftVersion, "http://service.example/app/Weixin/Api/loadbefore", Constant.IsOffLine, "ExampleApp", Constant.ReturnCodeDeleteCommonRoute, addCondition);
				            }  
				        })  
				        .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				              
				            @Override  
				            public void onClick(DialogInterface dialog, int which) {  
				                dialog.cancel();  
				            }  
				        }).show();  
					}else {
						Toast.makeText(context, "没有网络连接！", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		return convertView;
	}

	public void handleMessage(Message msg) {
		// msg.obj must be an HttpReturnData; a null reply or one without Data returns early and
		// leaves both dialogs open.
		HttpReturnData returnData=(HttpReturnData) msg.obj;
		if (returnData!=null) {
			JSONObject obj=returnData.Data;
			if (obj!=null) {
				System.out.println("删除路线："+obj.toString());
				String rt=obj.optString("RT");
				// Only RT "1" counts as success; any other value, empty included, shows the
				// failure toast.
				if ("1".equals(rt)) {
					Toast.makeText(context, "删除成功！", 1000).show();
					CommonRouteActivity.count--;
					// The guard skips removal when no delete button has been clicked since the
					// adapter was built.
					if (deleteNum!=-1) {
						this.rows.remove(deleteNum);
						this.notifyDataSetChanged();
					}
					
				}else {
					Toast.makeText(context, "删除失败！", 1000).show();
				}
				dialogDelete.dismiss();
				loadingDialog.cancel();
			}
		}
	}
}
