/* Stand-in for a class missing from the first commit. */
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
	private ArrayList<String> list;

	public GetCityAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_item, parent, false);
		}
		TextView tv_city = (TextView) convertView.findViewById(R.id.tv_city);
		tv_city.setText(list.get(position));
		return convertView;
	}
}
