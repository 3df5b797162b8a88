/*
 * Offers the same loading-day choice in a grid instead of a list and returns it to the calling
 * screen as an activity result. onCreate builds eleven entries: three relative-day labels, then
 * dates three to ten days ahead. It binds them through the grid adapter and wires three exits:
 * back closes with no result, the "all" area returns "time" as "all", and a cell tap returns that
 * cell's string under the same key.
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
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quameto.adapter.GetChooseGridviewAdapter;
import com.quameto.fragment.HuoyuanFragment;
import com.quameto.local.ErrorMsgDataBaseCase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

// 选择装卸时间页面操作
public class GetTimeGridActivity extends Activity {
	/**
	 * Read by the item listener by grid position, so it must keep the order the adapter was given.
	 */
	ArrayList<String> list = null;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_get_time_grid);
		try {
			GridView gv_getTime_time = (GridView) findViewById(R.id.gv_getTime_time);
			LinearLayout back = (LinearLayout) findViewById(R.id.ll_get_time_back);
			LinearLayout ll_getTime_all = (LinearLayout) findViewById(R.id.ll_getTime_all_grid);
			list = new ArrayList<String>();
			// The trailing space in the pattern is carried into every date string returned.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd ");
			Calendar ca = Calendar.getInstance();
			list.add("今天");
			list.add("明天");
			list.add("后天");
			// Eight iterations add cells 3 to 10; cell 3 is today plus three days.
			for (int i = 3; i <= 10; i++) {
				// Reset to now each time so offsets do not accumulate; add crosses month and year
				// ends, e.g. the 30th of a 30-day month plus 3 gives the 3rd of the next month.
				ca.setTime(new Date());
				ca.add(Calendar.DAY_OF_YEAR, i);
				String time = df.format(ca.getTime());
				list.add(time);
			}
			System.out.println("时间list:" + list.toString());
			GetChooseGridviewAdapter adapter = new GetChooseGridviewAdapter(
					GetTimeGridActivity.this, list);
			gv_getTime_time.setAdapter(adapter);

			ll_getTime_all.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GetTimeGridActivity.this,
							HuoyuanFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("time", "all");
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					GetTimeGridActivity.this.finish();
				}
			});
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishing without setResult gives the caller RESULT_CANCELED.
					GetTimeGridActivity.this.finish();
				}
			});
			gv_getTime_time.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String time = list.get(position);
					Intent intent = new Intent(GetTimeGridActivity.this,
							HuoyuanFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("time", time);
					intent.putExtras(bundle);
					// The caller reads RESULT_OK and the "time" extra, a label or a formatted
					// date.
					setResult(RESULT_OK, intent);
					GetTimeGridActivity.this.finish();
				}
			});
		} catch (Exception e) {
			// Failures during setup are stored with this tag instead of crashing; later listeners
			// stay unset.
			new ErrorMsgDataBaseCase().insertErrorTable(
					getApplicationContext(), "GetTimeActivity/onCreate",
					e.toString());
		}
	}
}
