package com.welretia.activity.fragment;

import android.content.Context;
import android.os.Message;
import android.widget.BaseAdapter;

import com.welretia.data.DataRow;

import java.util.ArrayList;

/**
 * Base of the adapters behind SearchFragment's list: one row per DataRow in {@link #list}.
 * Subclasses only draw the rows in getView.
 */
public abstract class SearchAdapter extends BaseAdapter {

	protected Context context;

	/**
	 * The rows shown, in order. SearchFragment replaces or appends to it and then calls
	 * notifyDataSetChanged.
	 */
	public ArrayList<DataRow> list = new ArrayList<DataRow>();

	public SearchAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Shows the given rows; the adapter keeps the list itself, not a copy.
	 */
	public void refresh(ArrayList<DataRow> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * A reply the owning fragment forwards to the adapter. Does nothing here.
	 */
	public void handleMessage(Message msg) {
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
		return position;
	}
}
