package com.quameto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quameto.utils.UseCameraActivity;
import com.welretia.activity.fragment.SearchAdapter;
import com.welretia.data.DataRow;
import com.welretia.db.DataBase;
import com.welretia.pullrefresh.utils.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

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
		Intent started = started(millis);
		return started == null ? null : launch(started);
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

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the item showing that text in a list or grid. */
	public static void clickItem(AdapterView<?> view, String text) {
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (text.equals(view.getAdapter().getItem(i))) {
				view.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/** Scrolls the list to its last row and lets it come to rest. */
	public static void scrollToEnd(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls the list back to its top, drags a finger down it and lets go. */
	public static void pullDown(PullToRefreshListView pull) {
		pull.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long now = SystemClock.uptimeMillis();
		int[][] moves = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
		for (int[] move : moves) {
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 100, move[1], 0));
		}
	}

	/** The goods tab as the home page's 货源 opens it, once its first page is listed. */
	public static Activity goodsTab(Activity home) throws Exception {
		home.findViewById(R.id.ll_home_goods).performClick();
		Activity main = next(3000);
		final PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_goodsList);
		assertTrue(until(() -> ids(pull).size() == 8, 10000));
		return main;
	}

	/** The offer ids the goods list holds, in order. */
	public static List<String> ids(PullToRefreshListView pull) {
		List<String> ids = new ArrayList<String>();
		Object adapter = pull.getRefreshableView().getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			for (DataRow row : ((SearchAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).list) {
				ids.add(row.GetDataNoNull("m1"));
			}
		}
		return ids;
	}

	/** The stand-in's stored offer with that id. */
	public static JSONObject offer(StubServer server, String id) throws Exception {
		synchronized (server.state()) {
			JSONArray offers = server.state().getJSONArray("offers");
			for (int i = 0; i < offers.length(); i++) {
				if (id.equals(offers.getJSONObject(i).getString("id"))) {
					return offers.getJSONObject(i);
				}
			}
		}
		throw new AssertionError(id);
	}

	/** The rows of one table of the app's database. */
	public static List<DataRow> table(String name) {
		return DataBase.Read(RuntimeEnvironment.getApplication(), "FangXinYun.db", "select * from " + name).Rows;
	}

	/** Gives the device a GPS fix taken now. */
	public static void setFix(double longitude, double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** A PNG photo file of the given size (pictures are told apart by their shape). */
	public static File photo(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * Taps the picture, picks the camera item and opens the UseCameraActivity the screen starts; plays the
	 * camera app's part (writes the photo into the asked output Uri, or cancels when photo is null) and hands
	 * UseCameraActivity's result back to the screen. Returns that result's code.
	 */
	public static int camera(Activity activity, int picture, int item, File photo) throws Exception {
		activity.findViewById(picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(UseCameraActivity.class.getName(), asked.getComponent().getClassName());
		Activity camera = launch(asked);
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		if (photo != null) {
			Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			assertEquals("content", output.getScheme());
			try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
				out.write(Files.readAllBytes(photo.toPath()));
			}
		}
		shadowOf(camera).receiveResult(capture, photo != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
		returnResult(camera, activity);
		return shadowOf(camera).getResultCode();
	}

	/** Taps the picture, picks 相册, and returns a picture as the gallery does. */
	public static void gallery(Activity activity, int picture, File photo) {
		activity.findViewById(picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}
}
