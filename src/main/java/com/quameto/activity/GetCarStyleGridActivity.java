/*
 * Lets the user pick a vehicle type and hands it back to the calling screen as an activity result.
 * onCreate fills the shared list with fourteen fixed labels, binds it to a grid, and wires three
 * exits: the back area closes with no result, the "all" area returns the extra "car" set to "all",
 * and a grid tap returns the tapped label under the same key.
 */
package com.quameto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quameto.adapter.GetChooseGridviewAdapter;
import com.quameto.fragment.HuoyuanFragment;
import com.quameto.local.ErrorMsgDataBaseCase;

import java.util.ArrayList;

// 选择车辆类型页面操作
public class GetCarStyleGridActivity extends Activity {
	/**
	 * Filled once in onCreate and read by the item listener by grid position, so its order must
	 * match what the adapter shows.
	 */
	private ArrayList<String> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android rejects the request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_get_carstyle_gridview);
		try {
			LinearLayout back = (LinearLayout) findViewById(R.id.ll_get_carstyle_back);
			GridView gv_getCar_style = (GridView) findViewById(R.id.gv_getCar_style);
			LinearLayout ll_getCar_all = (LinearLayout) findViewById(R.id.ll_getCar_all_grid);
			String strs[] = { "厢式车", "平板车", "高低板车", "高栏车", "中栏车", "低栏车","罐式车", "冷藏车", "保温车", "危险品车", "铁笼车",
					"集装箱", "自卸货车", "其他车型" };
			// List positions equal grid positions, e.g. tapping the third cell returns strs[2].
			list = new ArrayList<String>();
			for (int i = 0; i < strs.length; i++) {
				list.add(strs[i]);
			}
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing without setResult leaves the caller with RESULT_CANCELED and no
					// data.
					GetCarStyleGridActivity.this.finish();
				}
			});
			GetChooseGridviewAdapter adapter = new GetChooseGridviewAdapter(
					GetCarStyleGridActivity.this, list);
			gv_getCar_style.setAdapter(adapter);
			ll_getCar_all.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GetCarStyleGridActivity.this,
							HuoyuanFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("car", "all");
					intent.putExtras(bundle);
					// The caller reads RESULT_OK plus the "car" extra; the literal "all" differs
					// from every label in the list.
					setResult(RESULT_OK, intent);
					GetCarStyleGridActivity.this.finish();
				}
			});
			gv_getCar_style.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String car = list.get(position);
					Intent intent = new Intent(GetCarStyleGridActivity.this,
							HuoyuanFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("car", car);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					GetCarStyleGridActivity.this.finish();
				}
			});

		} catch (Exception e) {
			// A failure while building the screen is recorded under this tag instead of crashing,
			// and any listener not yet attached stays unset.
			new ErrorMsgDataBaseCase().insertErrorTable(
					getApplicationContext(), "GetCarStyleActivity/onCreate",
					e.toString());
		}
	}
}
