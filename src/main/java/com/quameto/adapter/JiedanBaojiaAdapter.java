/*
 * Shows the driver's quoted orders from the inherited list: start time, start and end place,
 * weight and volume, an optional car type, and the quoted price. Each call to getView inflates a
 * fresh row and fills it using the DataRow keys declared here. handleMessage has an empty body, so
 * messages routed to this adapter have no effect.
 */
package com.quameto.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameto.activity.R;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.welretia.activity.fragment.SearchAdapter;
import com.welretia.data.DataRow;

public class JiedanBaojiaAdapter extends SearchAdapter{
	
	public static final String const_liushuihao="m1";//序号
	public static final String const_start_time="m12";//开始时间
	public static final String const_start_shi="m2";//出发地
	public static final String const_end_shi="m3";// 目的地
	public static final String const_ti_ji="m5";//体积
	public static final String const_zhong_liang="m6";//重量
	public static final String const_chexing="m14";//车型
	/**
	 * m10 holds the driver's own quote; getView shows "面议" in place of "0".
	 */
	public static final String const_baojia="m10";//我的报价
	public static final String const_tel="m8";

	public JiedanBaojiaAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated every time, so the car-type row starts from the layout's own
		// visibility.
		convertView=LayoutInflater.from(context).inflate(R.layout.jiedan_baojia_item, null);
		// A position at or beyond getCount() returns null instead of a row view.
		if (position<this.getCount()) {
			// Binding errors go to the error table under "JiedanBaojiaAdatper/getView", and the
			// partly filled view is still returned.
			try {
				DataRow source=list.get(position);
				TextView tv_jiedanBaojia_loading_time=(TextView)convertView.findViewById(R.id.tv_jiedanBaojia_loading_time);
				TextView tv_jiedanBaojia_beginPlace=(TextView)convertView.findViewById(R.id.tv_jiedanBaojia_beginPlace);
				TextView tv_jiedanBaojia_endPlace=(TextView)convertView.findViewById(R.id.tv_jiedanBaojia_endPlace);
				TextView tv_jiedanBaojia_inform=(TextView)convertView.findViewById(R.id.tv_jiedanBaojia_inform);
				TextView tv_jiedanBaojia_wodebaojia=(TextView)convertView.findViewById(R.id.tv_jiedanBaojia_wodebaojia);//我的报价
				LinearLayout ll_jiedanBaojia_carstyle=(LinearLayout)convertView.findViewById(R.id.ll_jiedanBaojia_carstyle);
				TextView tv_jiedanBaojia_needCarStyle=(TextView)convertView.findViewById(R.id.tv_jiedanBaojia_needCarStyle);
				
				String start_time=source.GetDataNoNull(JiedanBaojiaAdapter.const_start_time);
				String start_shi=source.GetDataNoNull(JiedanBaojiaAdapter.const_start_shi);
				String end_shi=source.GetDataNoNull(JiedanBaojiaAdapter.const_end_shi);
				String ti_ji=source.GetDataNoNull(JiedanBaojiaAdapter.const_ti_ji);
				String zhong_liang=source.GetDataNoNull(JiedanBaojiaAdapter.const_zhong_liang);
				String baojia=source.GetDataNoNull(JiedanBaojiaAdapter.const_baojia);
				String chexing=source.GetDataNoNull(JiedanBaojiaAdapter.const_chexing);
				
				tv_jiedanBaojia_loading_time.setText(start_time);
				tv_jiedanBaojia_beginPlace.setText(start_shi);
				tv_jiedanBaojia_endPlace.setText(end_shi);
				// Weight 8 and volume 20, for example, display as "8吨" and "20m³" separated by
				// whitespace.
				tv_jiedanBaojia_inform.setText(zhong_liang+"吨"+"	"+ti_ji+"m³");
				
				//车型
				if (!"".equals(chexing)) {
					ll_jiedanBaojia_carstyle.setVisibility(View.VISIBLE);
					tv_jiedanBaojia_needCarStyle.setText(chexing);
				}
				// Only exactly "0" becomes "面议"; any other value, empty included, is shown as it
				// is.
				if ("0".equals(baojia)) {
					tv_jiedanBaojia_wodebaojia.setText("面议");
				} else {
					tv_jiedanBaojia_wodebaojia.setText(baojia);
				}
				
			} catch (Exception e) {
				new ErrorMsgDataBaseCase().insertErrorTable(context, "JiedanBaojiaAdatper/getView", e.toString());
			}
		}else {
			convertView=null;
		}
	return convertView;
	}

	/**
	 * The empty body means replies routed to this adapter are dropped.
	 */
	@Override
	public void handleMessage(Message msg) {
		
	}

}
