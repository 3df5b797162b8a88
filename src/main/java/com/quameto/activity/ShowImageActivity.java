/*
 * Displays one image full screen through the shared image loader, taking its URL from the
 * launching intent's "image" extra, and finishes on any tap on the picture.
 */
package com.quameto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.quameto.local.Constant;

/**
 * Shows the picture at the URL of the String extra "image" full screen; a tap closes it.
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which is why it comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_item_image);
		ImageView img_show_item_image = (ImageView) findViewById(R.id.img_show_item_image);
		Constant.IMAGELOADER.displayImage(getIntent().getStringExtra("image"), img_show_item_image,
				Constant.OPTIONS);
		img_show_item_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowImageActivity.this.finish();
			}
		});
	}
}
