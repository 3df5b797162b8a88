/*
 * Lets the user pick a region from a bundled asset file and returns the choice to the calling
 * activity. onCreate reads the asset once into proviceList and cityMap, and both screens are built
 * from them. showProvices and showCities swap the whole content view in place instead of starting
 * new activities, and showingCity records which screen is up so onBackPressed can step back from
 * cities to provinces. Both kinds of choice end in returnArea, which sets RESULT_OK and finishes;
 * the back row on the province screen finishes without setting a result.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quameto.adapter.GetCityAdapter;
import com.quameto.local.ErrorMsgDataBaseCase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择地区: a province, then one of its cities. Returns the String extras "provice" ("all" for
 * every region) and "cityName" ("" for the whole province).
 */
public class GetProviceActivity extends Activity {
	/** Lines of the form 省份:城市1,城市2,... */
	private static final String AREA_FILE = "provice_city.txt";

	/**
	 * Province names in file order; positions on the province screen index straight into this
	 * list.
	 */
	private final ArrayList<String> proviceList = new ArrayList<String>();
	/**
	 * Province name to its cities; a province listed twice keeps the cities of its later line here
	 * but appears twice in proviceList.
	 */
	private final Map<String, String[]> cityMap = new HashMap<String, String[]>();
	/**
	 * True while the city screen is shown; onBackPressed reads it.
	 */
	private boolean showingCity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// If reading fails, the error is logged and the province screen still opens with whatever
		// lines were read before the failure.
		try {
			readAreas();
		} catch (IOException e) {
			new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
					"GetProviceActivity/onCreate", e.toString());
		}
		showProvices();
	}

	private void readAreas() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				getAssets().open(AREA_FILE), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			// Each line splits at ':' into a province and its comma-separated cities, so "A:B,C"
			// gives province A with cities B and C; parts[1] requires the line to contain ':'.
			String[] parts = line.split(":");
			proviceList.add(parts[0]);
			cityMap.put(parts[0], parts[1].split(","));
		}
		reader.close();
	}

	private void showProvices() {
		showingCity = false;
		// setContentView replaces the whole view tree, so every listener is bound again each time
		// this screen is shown.
		setContentView(R.layout.activity_get_provice);
		LinearLayout back = (LinearLayout) findViewById(R.id.ll_get_provice_back);
		LinearLayout ll_all_area = (LinearLayout) findViewById(R.id.ll_all_area);
		ListView lv_get_provice = (ListView) findViewById(R.id.lv_get_provice);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GetProviceActivity.this.finish();
			}
		});
		ll_all_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "all" with an empty city name means every region.
				returnArea("all", "");
			}
		});
		lv_get_provice.setAdapter(new ArrayAdapter<String>(this,
				R.layout.provice_item, R.id.tv_provice, proviceList));
		lv_get_provice.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ArrayAdapter is built on proviceList itself, so the clicked position is the
				// index into it.
				showCities(proviceList.get(position));
			}
		});
	}

	/** Row 0 stands for the whole province; the cities follow. */
	private void showCities(final String provice) {
		showingCity = true;
		setContentView(R.layout.activity_get_city);
		LinearLayout back = (LinearLayout) findViewById(R.id.ll_get_city_back);
		TextView tv_getCity_provice = (TextView) findViewById(R.id.tv_getCity_provice);
		ListView lv_get_city = (ListView) findViewById(R.id.lv_get_city);
		tv_getCity_provice.setText(provice);
		final ArrayList<String> cities = new ArrayList<String>();
		// Row 0 is the localized "all" entry, so city i of the province sits at position i + 1.
		cities.add(getString(R.string.all));
		// provice always comes from proviceList, and every name in it was also put into cityMap.
		cities.addAll(Arrays.asList(cityMap.get(provice)));
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProvices();
			}
		});
		lv_get_city.setAdapter(new GetCityAdapter(this, cities));
		lv_get_city.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 returns an empty city name, meaning the whole province; tapping
				// position 2 returns the province's second city.
				returnArea(provice, position == 0 ? "" : cities.get(position));
			}
		});
	}

	private void returnArea(String provice, String cityName) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("provice", provice);
		bundle.putString("cityName", cityName);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// On the city screen, back returns to the province list instead of closing the activity.
		if (showingCity) {
			showProvices();
		} else {
			super.onBackPressed();
		}
	}
}
