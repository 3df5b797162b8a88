/*
 * Shows a list of image URLs with one ImageView per URL, loaded through the shared
 * Constant.IMAGELOADER with Constant.OPTIONS. Tapping an image opens ShowImageActivity with that
 * URL in the "image" extra. MyJiedanHuibaoAdapter builds one of these for each report row.
 */
package com.quameto.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quameto.activity.R;
import com.quameto.activity.ShowImageActivity;
import com.quameto.local.Constant;

import java.util.List;

class MyJieDanImgAdapter extends BaseAdapter {

	
	private Context contextImg;
	/**
	 * Held by reference from the constructor; getCount and getItem dereference it, so a null list
	 * would throw.
	 */
	private List<String> imgList=null;
	
	 public MyJieDanImgAdapter(List<String> imgList,Context context) {
	
		 this.imgList = imgList;
		 this.contextImg = context;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int item) {
		return imgList.get(item);
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as the item id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String imgUrl = imgList.get(position);
		View view = LayoutInflater.from(contextImg).inflate(R.layout.jiedan_imgs_item, null);
		ImageView img_jiedanHuibao = (ImageView) view.findViewById(R.id.img_jiedanHuibao);
		Constant.IMAGELOADER.displayImage(imgUrl, img_jiedanHuibao, Constant.OPTIONS);
		// The listener captures the final imgUrl, so each image opens its own URL.
		img_jiedanHuibao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(contextImg,ShowImageActivity.class);
				intent.putExtra("image", imgUrl);
				contextImg.startActivity(intent);
			}
		});
		return view;
	}

}
