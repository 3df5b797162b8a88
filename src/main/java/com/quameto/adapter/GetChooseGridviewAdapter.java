package com.quameto.adapter;

import android.content.Context;

import com.quameto.activity.R;

import java.util.ArrayList;

/**
 * Shows each string of the list as one grid cell, in list order.
 */
public class GetChooseGridviewAdapter extends GetCityAdapter {

	public GetChooseGridviewAdapter(Context context, ArrayList<String> list) {
		super(context, list, R.layout.carstyle_item, R.id.tv_carstyle_item);
	}
}
