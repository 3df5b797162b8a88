/*
 * Lets the user pick a loading day from a list and hands it back to the calling screen as an
 * activity result. onCreate builds eleven entries: three relative-day labels, then eight dates
 * from three to ten days ahead. It binds them to a list view and wires three exits: back closes
 * with no result, the "all" area returns the extra "time" as "all", and a row tap returns that
 * row's string under the same key.
 */
package com.quameto.activity;

import android.annotation.SuppressLint;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

// 选择装卸时间页面操作
public class GetTimeActivity extends Activity {
	/**
	 * Shared between onCreate and the item listener; each list index maps one to one to a row
	 * position.
	 */
	ArrayList<String> list = null;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_get_time);
		try {
			ListView lv_get_zhuangHuoTime = (ListView) findViewById(R.id.lv_get_zhuangHuoTime);
			Button back = (Button) findViewById(R.id.btn_get_time);
			LinearLayout ll_getTime_all = (LinearLayout) findViewById(R.id.ll_getTime_all);
			list = new ArrayList<String>();
			// The pattern ends with a space, so every returned date string carries a trailing
			// space.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd ");
			Calendar ca = Calendar.getInstance();
			list.add("今天");
			list.add("明天");
			list.add("后天");
			// i runs 3 to 10, so after the three labels, row 3 holds today plus three days and row
			// 10 today plus ten.
			for (int i = 3; i <= 10; i++) {
				// Resetting to now on each pass makes every offset count from today rather than
				// pile up; add rolls over month and year, e.g. the 30th of a 30-day month plus 3
				// gives the 3rd of the next month.
				ca.setTime(new Date());
				ca.add(Calendar.DAY_OF_YEAR, i);
				String time = df.format(ca.getTime());
				list.add(time);
			}
			System.out.println("时间list:" + list.toString());
			GetCityAdapter adapter = new GetCityAdapter(GetTimeActivity.this,
					list);
			lv_get_zhuangHuoTime.setAdapter(adapter);

			ll_getTime_all.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GetTimeActivity.this,
							HuoyuanFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("time", "all");
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					GetTimeActivity.this.finish();
				}
			});
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// No setResult here, so the caller receives RESULT_CANCELED.
					GetTimeActivity.this.finish();
				}
			});
			lv_get_zhuangHuoTime.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String time = list.get(position);
					Intent intent = new Intent(GetTimeActivity.this,
							HuoyuanFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("time", time);
					intent.putExtras(bundle);
					// The caller gets either one of the three labels or a formatted date, never
					// "all" from this path.
					setResult(RESULT_OK, intent);
					GetTimeActivity.this.finish();
				}
			});
		} catch (Exception e) {
			// Errors while building the screen are stored under this tag, and listeners not yet
			// attached stay unset.
			new ErrorMsgDataBaseCase().insertErrorTable(
					getApplicationContext(), "GetTimeActivity/onCreate",
					e.toString());
		}
	}
}
