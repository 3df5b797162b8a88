/*
 * Lists the reports filed for an order, one row each, showing report type, time, optional content,
 * optional location and the report's images. The image URLs come from the "picArr" field, parsed
 * as a JSON array of strings, and are shown in a nested NoScrollListView backed by a new
 * MyJieDanImgAdapter. Errors while building a row are written to the local error table.
 */
package com.quameto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quameto.activity.R;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.view.NoScrollListView;
import com.welretia.data.DataRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * @ClassName: MyJiedanHuibaoAdapter
 * @Description: 我的接单回报适配器
 */
public class MyJiedanHuibaoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This initial empty list is replaced by the list given to the constructor.
	 */
	private ArrayList<DataRow> list = new ArrayList<DataRow>();

	public MyJiedanHuibaoAdapter(Context context, ArrayList<DataRow> list) {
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
		// If list.get throws before inflation, this passed-in convertView, possibly null, is what
		// the method returns.
		View view = convertView;
		try {
			DataRow dataRow = list.get(position);
			view = LayoutInflater.from(context).inflate(R.layout.jiedan_huibao_item, null);
			TextView tv_jiedanHuibao_type = (TextView) view.findViewById(R.id.tv_jiedanHuibao_type);
			TextView tv_jiedanHuibao_time = (TextView) view.findViewById(R.id.tv_jiedanHuibao_time);
			TextView tv_jiedanHuibao_content = (TextView) view.findViewById(R.id.tv_jiedanHuibao_content);
			NoScrollListView lv_myJiedan_huibaoImgs = (NoScrollListView) view.findViewById(R.id.lv_myJiedan_huibaoImgs);
			TextView tv_jiedanHuibao_location = (TextView) view.findViewById(R.id.tv_jiedanHuibao_location);

			String hueibaoType = dataRow.GetDataNoNull("m17");
			String content = dataRow.GetDataNoNull("m16");
			String imgUrl = dataRow.GetDataNoNull("picArr");
			String time = dataRow.GetDataNoNull("m18");
			String location = dataRow.GetDataNoNull("m21");
			// Location and content stay at the layout's default visibility unless they have text.
			if (!"".equals(location)) {
				tv_jiedanHuibao_location.setVisibility(View.VISIBLE);
				tv_jiedanHuibao_location.setText(location);
			}
			// Starts empty, so a picArr that fails to parse yields a row with no images.
			List<String> listImgUrl = new ArrayList<String>();
			try {
				JSONArray jsonArr = new JSONArray(imgUrl);
				for (int i = 0; i < jsonArr.length(); i++) {
					// Each element is cast to String; for example, ["a.jpg","b.jpg"] gives two
					// URLs, while a non-string element throws ClassCastException, which the outer
					// catch logs.
					String imgUrl2 = (String) jsonArr.get(i);
					listImgUrl.add(imgUrl2);
				}

			} catch (JSONException e) {
				// Text that is not a JSON array ends up here, and the row still renders without
				// images.
				e.printStackTrace();
			}
			tv_jiedanHuibao_type.setText(hueibaoType);
			tv_jiedanHuibao_time.setText(time);
			if (!"".equals(content)) {
				tv_jiedanHuibao_content.setVisibility(View.VISIBLE);
				tv_jiedanHuibao_content.setText(content);
			}

			// A fresh image adapter is built for every row from that row's own URL list.
			MyJieDanImgAdapter myJieDanImgAdapter = new MyJieDanImgAdapter(listImgUrl, context);
			lv_myJiedan_huibaoImgs.setAdapter(myJieDanImgAdapter);
		} catch (Exception ex) {
			ErrorMsgDataBaseCase errorMsgTable = new ErrorMsgDataBaseCase();
			errorMsgTable.insertErrorTable(context, "MyJiedanHuibaoAdatper", ex.toString());
		}
		return view;
	}

}
