/*
 * Shows the app's own version name from the package manager, with a back row that finishes the
 * screen.
 */
package com.quameto.activity;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 版本号: shows the versionName of the installed package.
 */
public class VersionNumberActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_version_number);
		LinearLayout ll_versionNum_back = (LinearLayout) findViewById(R.id.ll_versionNum_back);
		TextView tv_versionNum_banbenhao = (TextView) findViewById(R.id.tv_versionNum_banbenhao);
		// Stays empty if the package lookup fails, so the text view then shows nothing.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_versionNum_banbenhao.setText(versionName);
		ll_versionNum_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VersionNumberActivity.this.finish();
			}
		});
	}
}
