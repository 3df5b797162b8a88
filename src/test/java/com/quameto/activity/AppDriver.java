package com.quameto.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stub.server.StubServer;

/** Test helper: runs the app under Robolectric as its user would, following the screens it opens. */
public class AppDriver {

	/** Runs the main looper, letting the app's worker threads deliver, until the condition holds. */
	public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the next screen the app starts, and opens it as the system would; null if none. */
	public static Activity next(long millis) throws Exception {
		final Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return started[0] == null ? null : launch(started[0]);
	}

	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Starts the app against the stand-in and logs in through its own screens as a driver would:
	 * home page, 订单 (asks to log in), phone number, 获取验证码, the code the stand-in sent, 登录.
	 * Returns the screen the app arrives at.
	 */
	public static Activity login(StubServer server, String phone) throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		next(30000).findViewById(R.id.ll_home_orders).performClick();
		Activity login = next(2000);
		((EditText) login.findViewById(R.id.edt_phone_number)).setText(phone);
		login.findViewById(R.id.tv_get_yanZhengMa).performClick();
		until(() -> server.lastSmsCode(phone) != null, 10000);
		((EditText) login.findViewById(R.id.edt_yanZhengMa)).setText(server.lastSmsCode(phone));
		login.findViewById(R.id.tv_login).performClick();
		return next(10000);
	}

	/** The screen as a user reads it: the activity's name, its visible texts and pictures, and a dialog on top. */
	public static String screen(Activity activity) {
		StringBuilder text = new StringBuilder(activity.getClass().getSimpleName() + ":");
		texts(activity.getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("\n  dialog:");
			texts(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			Bitmap picture = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			text.append(" [picture ").append(picture.getWidth()).append('x').append(picture.getHeight()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** The visible texts and pictures inside one view (a list, a tab's page), as screen(activity) reads them. */
	public static String screen(View view) {
		StringBuilder text = new StringBuilder();
		texts(view, text);
		return text.toString();
	}

	/** Hands a finished screen's result to the screen that started it for a result, as the system would. */
	public static void returnResult(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Waits for the next screen the app starts and returns its intent without opening it; null if none. */
	public static Intent started(long millis) throws Exception {
		final Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return started[0];
	}
}
