/*
 * Lets the user pick a vehicle type from a fixed list of fourteen names, or choose "all". The
 * choice is returned to the calling screen as the "car" extra with RESULT_OK, and then the screen
 * closes. Any exception during setup is logged to the error table instead of ending the screen.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quameto.adapter.GetCityAdapter;
import com.quameto.fragment.HuoyuanFragment;
import com.quameto.local.ErrorMsgDataBaseCase;

import java.util.ArrayList;

/**
 * 获取车辆类型
 */
public class GetCarStyleActivity extends Activity {
	private ArrayList<String> list = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_carstyle);
		try {
			Button back = (Button) findViewById(R.id.btn_get_carstyle);
			ListView lv_get_carStyle = (ListView) findViewById(R.id.lv_get_carStyle);
			LinearLayout ll_getCar_all = (LinearLayout) findViewById(R.id.ll_getCar_all);

			// List order sets the item positions, so position 0 returns the first name in this
			// array.
			String[] strs = { "厢式车", "平板车", "高低板车", "高栏车", "中栏车", "低栏车",
					"罐式车", "冷藏车", "保温车", "危险品车", "铁笼车", "集装箱", "自卸货车",
					"其他车型" };

			list = new ArrayList<String>();
			for (int i = 0; i < strs.length; i++) {
				list.add(strs[i]);
			}

			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
			// GetCityAdapter renders this plain string list.
			GetCityAdapter adapter = new GetCityAdapter(this, list);
			lv_get_carStyle.setAdapter(adapter);
			ll_getCar_all.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The intent only carries the "car" extra back through setResult and is never
					// started, so its target class does not matter to the caller.
					Intent intent = new Intent(GetCarStyleActivity.this,
							HuoyuanFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("car", "all");
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			lv_get_carStyle.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked position indexes the same list given to the adapter, so the
					// returned name matches the row shown.
					String car = list.get(position);
					Intent intent = new Intent(GetCarStyleActivity.this,
							HuoyuanFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("car", car);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

		} catch (Exception e) {
			// The exception text is stored under a tag naming this class and onCreate. The screen
			// stays open with whatever views were set up before the failure.
			ErrorMsgDataBaseCase s = new ErrorMsgDataBaseCase();
			s.insertErrorTable(getApplicationContext(),
					"GetCarStyleActivity" + "/" + "onCreate", e.toString());
		}

	}
}
