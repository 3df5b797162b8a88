/*
 * Binds a list of strings to single-text rows. The public constructor uses the city row layout,
 * and subclasses pass their own layout and text view id. getView reuses a recycled row when it
 * gets one and only resets its text.
 */
package com.quameto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quameto.activity.R;

import java.util.ArrayList;

/**
 * Shows each string of the list as one row, in list order.
 */
public class GetCityAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes made to the caller's list show after notifyDataSetChanged.
	 */
	private ArrayList<String> list;
	private int layout;
	private int textId;

	public GetCityAdapter(Context context, ArrayList<String> list) {
		this(context, list, R.layout.city_item, R.id.tv_city);
	}

	/** Shows the strings in the text view textId of the given item layout. */
	protected GetCityAdapter(Context context, ArrayList<String> list, int layout, int textId) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.textId = textId;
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
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching applies the item layout's parameters,
			// while the list view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(textId)).setText(list.get(position));
		return convertView;
	}
}
