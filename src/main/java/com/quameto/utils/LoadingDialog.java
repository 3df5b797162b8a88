/*
 * Static helper that builds, shows and returns a loading dialog whose spinner animation runs from
 * the moment it is created; the caller dismisses it.
 */
package com.quameto.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameto.activity.R;

public class LoadingDialog {

	/**
	 * Builds and shows a spinning loading dialog with the given message. Back cancels it; a touch
	 * outside does not.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View layout = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView image = (ImageView) layout.findViewById(R.id.img_dialog_loading);
		TextView text = (TextView) layout.findViewById(R.id.tv_dialog_loading);

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The animation starts before the dialog is shown, so the image is already spinning when
		// it appears.
		image.startAnimation(animation);
		text.setText(msg);

		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// Match-parent parameters let the loading layout fill the dialog window styled by
		// loading_dialog.
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
		return dialog;
	}
}
