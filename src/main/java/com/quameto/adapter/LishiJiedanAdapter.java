/*
 * Fills one list row per record of the inherited list with a past order's start and end times,
 * start and end places, weight and volume, and customer name. It reads each field from a DataRow
 * through the short column keys below. The inherited context and list are read by getView.
 */
package com.quameto.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quameto.activity.R;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.welretia.activity.fragment.SearchAdapter;
import com.welretia.data.DataRow;

/** 
* @ClassName: LishiJiedanAdapter 
* @Description: 历史接单适配器 
*/
public class LishiJiedanAdapter extends SearchAdapter
{
	/**
	 * Column keys passed to DataRow.GetDataNoNull; each selects one field of a record.
	 */
	public static final String const_liushuihao = "m1";
	public static final String const_start_time = "m2";
	public static final String const_end_time = "m12";
	public static final String const_start_shi = "m3";
	public static final String const_end_shi = "m4";
	public static final String const_ti_ji = "m6";

	public static final String const_zhong_liang = "m7";
	public static final String const_kehuming = "m8";
	public static final String const_tel = "m10";

	public LishiJiedanAdapter(Context adapterContext)
	{
		super(adapterContext);
	}

	@Override
	public void handleMessage(Message msg)
	{

	}

	@Override
	public View getView(int position, View handle, ViewGroup parent)
	{
		// A new item view is inflated on every call, and the view passed in is only reused as a
		// local variable, so rows are never recycled.
		handle = LayoutInflater.from(context).inflate(R.layout.jiedan_lishi_item, null);
		// A position at or past getCount() gets a null view instead of a filled row.
		if (position < getCount())
		{
			try
			{
				DataRow source = list.get(position);
				TextView loadingTime = (TextView) handle.findViewById(R.id.tv_lishiJiedan_loading_time);
				TextView beginPlace = (TextView) handle.findViewById(R.id.tv_lishiJiedan_beginPlace);
				TextView endPlace = (TextView) handle.findViewById(R.id.tv_lishiJiedan_endPlace);
				TextView inform = (TextView) handle.findViewById(R.id.tv_lishiJiedan_inform);
				TextView kehuming = (TextView) handle.findViewById(R.id.tv_lishiJiedan_kehuming);
				TextView end_time = (TextView) handle.findViewById(R.id.tv_lishiJiedan_end_time);

				String _start_time = source.GetDataNoNull(const_start_time);
				String _end_time = source.GetDataNoNull(const_end_time);
				String _start_place = source.GetDataNoNull(const_start_shi);
				String _end_place = source.GetDataNoNull(const_end_shi);
				String _ti_ji = source.GetDataNoNull(const_ti_ji);
				String _zhong_liang = source.GetDataNoNull(const_zhong_liang);
				String _kehuming = source.GetDataNoNull(const_kehuming);

				loadingTime.setText(_start_time);
				end_time.setText(_end_time);
				beginPlace.setText(_start_place);
				endPlace.setText(_end_place);
				// Weight and volume share one line, separated by a tab; for example, weight "5"
				// and volume "12" display as "5吨<tab>12m³".
				inform.setText(_zhong_liang + "吨	" + _ti_ji + "m³");
				kehuming.setText(_kehuming);
			}
			catch (Exception ex)
			{
				// Any exception while filling the row is written to the local error table under
				// this tag, and the partly filled view is still returned.
				ErrorMsgDataBaseCase errorMsgTable = new ErrorMsgDataBaseCase();
				errorMsgTable.insertErrorTable(context, "LishiJiedanAdatper/getView", ex.toString());
			}
		}
		else
		{
			handle = null;
		}
		return handle;
	}
}
