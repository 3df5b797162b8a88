/*
 * Builds banner ImageViews for the cycle pager: it inflates the banner layout and starts loading
 * the URL into it through the shared image loader.
 */
package com.quameto.cycleviewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.quameto.activity.R;
import com.quameto.local.Constant;

/**
 * 创建轮播图的ImageView
 */
public class ViewFactory {

	/** An ImageView that loads url. */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.view_banner, null);
		Constant.IMAGELOADER.displayImage(url, imageView, Constant.OPTIONS);
		return imageView;
	}
}
