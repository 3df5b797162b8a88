package com.quameto.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quameto.local.Constant;

public class SysApplication extends Application {
	private static SysApplication instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static SysApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// An application created again in the same process (as the test host does) gets a loader of its own.
		if (Constant.IMAGELOADER.isInited()) {
			Constant.IMAGELOADER.destroy();
		}
		Constant.IMAGELOADER.init(ImageLoaderConfiguration.createDefault(this));
	}

	/** Records an activity for exit(); an activity added twice is kept once. */
	public void addActivity(Activity p_Activity) {
		if (!activities.contains(p_Activity)) {
			activities.add(p_Activity);
		}
	}

	/** Finishes every recorded activity, then ends the process. */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		Process.killProcess(Process.myPid());
	}
}
