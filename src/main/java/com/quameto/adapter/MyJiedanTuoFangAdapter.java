/*
 * Shows one row per DataRow record, copying fields m14, m15 and m13 into three text views. The
 * list and context come in through the constructor and are read only by the adapter methods.
 * getView has no error handling.
 */
package com.quameto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quameto.activity.R;
import com.welretia.data.DataRow;

import java.util.ArrayList;

/**
 * 
 * @ClassName: MyJiedanTuoFangAdapter
 */
public class MyJiedanTuoFangAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor argument, which must not be null for getCount to work.
	 */
	private ArrayList<DataRow> list = new ArrayList<DataRow>();
	private Context context;

	public MyJiedanTuoFangAdapter(Context context, ArrayList<DataRow> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no bounds check, so an out-of-range position throws IndexOutOfBoundsException
		// to the caller.
		DataRow dataRow = list.get(position);
		// Inflated anew for every row, and convertView is ignored.
		View view = LayoutInflater.from(context).inflate(R.layout.jiedan_tuofang_item, null);
		TextView tv_myJiedanDetail_tuofang = (TextView) view.findViewById(R.id.tv_myJiedanDetail_tuofang);
		TextView tv_myJiedanDetail_content = (TextView) view.findViewById(R.id.tv_myJiedanDetail_content);
		TextView tv_myJiedanDetail_shoufang = (TextView) view.findViewById(R.id.tv_myJiedanDetail_shoufang);

		// The record's m13 field goes into the shoufang view, and m14 goes into the tuofang view.
		String tuofang = dataRow.GetDataNoNull("m14");
		String content = dataRow.GetDataNoNull("m15");
		String shoufang = dataRow.GetDataNoNull("m13");

		tv_myJiedanDetail_tuofang.setText(tuofang);
		tv_myJiedanDetail_content.setText(content);
		tv_myJiedanDetail_shoufang.setText(shoufang);
		return view;
	}
}
