/*
 * Fills one list row per record of the inherited list with a current order's start time, places,
 * weight and volume, latest report and customer name. A button on each row opens
 * TuwenShangbaoActivity and passes the whole record under "source" along with the key "jiedan".
 * Fields are read from DataRow by the short column keys below, and any failure is logged to the
 * local error table instead of being thrown.
 */
package com.quameto.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quameto.activity.R;
import com.quameto.activity.TuwenShangbaoActivity;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.welretia.activity.fragment.SearchAdapter;
import com.welretia.data.DataRow;

/**
 * 
 * @ClassName: MyJiedanAdapter
 * @Description: 我的接单适配器类
 */
public class MyJiedanAdapter extends SearchAdapter {
	public static final String const_liushuihao = "m1";
	public static final String const_start_time = "m2";
	public static final String const_start_shi = "m3";
	public static final String const_end_shi = "m4";
	public static final String const_ti_ji = "m6";

	public static final String const_zhong_liang = "m7";
	/**
	 * The order's most recent report text, shown in the report-type view when not empty.
	 */
	public static final String const_zuixinhuibao = "m13";
	public static final String const_kehuming = "m8";
	public static final String const_tel = "m10";

	public MyJiedanAdapter(Context adapterContext) {
		super(adapterContext);
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public View getView(int position, View handle, ViewGroup parent) {
		// A new view is inflated on every call, and the passed-in view is overwritten, so each row
		// is built from scratch.
		handle = LayoutInflater.from(context).inflate(R.layout.jiedan_my_item, null);
		if (position < getCount()) {
			try {
				// Declared final so the button listener below can capture this record.
				final DataRow datatableSource = list.get(position);
				TextView loadingTime = (TextView) handle.findViewById(R.id.tv_myJiedan_loading_time);
				TextView beginPlace = (TextView) handle.findViewById(R.id.tv_myJiedan_beginPlace);
				TextView endPlace = (TextView) handle.findViewById(R.id.tv_myJiedan_endPlace);
				TextView inform = (TextView) handle.findViewById(R.id.tv_myJiedan_inform);
				TextView huibaoleixing = (TextView) handle.findViewById(R.id.tv_myJiedan_huibaoleixing);
				TextView kehuming = (TextView) handle.findViewById(R.id.tv_myJiedan_kehuming);
				Button tuwenshangbao = (Button) handle.findViewById(R.id.btn_myJiedan_tuwenshangbao);

				String _start_time = datatableSource.GetDataNoNull(const_start_time);
				String _start_place = datatableSource.GetDataNoNull(const_start_shi);
				String _end_place = datatableSource.GetDataNoNull(const_end_shi);
				String _ti_ji = datatableSource.GetDataNoNull(const_ti_ji);
				String _zhong_liang = datatableSource.GetDataNoNull(const_zhong_liang);
				String _zuixinhuibao = datatableSource.GetDataNoNull(const_zuixinhuibao);
				String _kehuming = datatableSource.GetDataNoNull(const_kehuming);
				// An empty value leaves whatever text the layout defines in place.
				if (!"".equals(_zuixinhuibao)) {
					huibaoleixing.setText(_zuixinhuibao);
				}

				loadingTime.setText(_start_time);
				beginPlace.setText(_start_place);
				endPlace.setText(_end_place);
				// For example, weight "3" and volume "8" give "3吨<tab>8m³".
				inform.setText(_zhong_liang + "吨	" + _ti_ji + "m³");
				// GONE removes the name view from the layout entirely, so an empty customer name
				// takes no space.
				if ("".equals(_kehuming)) {
					kehuming.setVisibility(View.GONE);
				} else {
					kehuming.setText(_kehuming);
				}

				tuwenshangbao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent tuwenShangbaoIntent = new Intent(context, TuwenShangbaoActivity.class);
						Bundle bundle = new Bundle();
						// putSerializable requires DataRow to be Serializable; the receiving
						// activity gets the full record rather than just its key.
						bundle.putSerializable("source", datatableSource);
						bundle.putString("key", "jiedan");
						tuwenShangbaoIntent.putExtras(bundle);
						context.startActivity(tuwenShangbaoIntent);

					}
				});
			} catch (Exception ex) {
				// Failures are logged with this tag and the partly built view is still returned.
				ErrorMsgDataBaseCase errorMsgTable = new ErrorMsgDataBaseCase();
				errorMsgTable.insertErrorTable(context, "MyJiedanAdatper/getView", ex.toString());
			}
		} else {
			// Positions at or past getCount() return null.
			handle = null;
		}
		return handle;
	}
}
