package com.quameto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

public class TuwenShangbaoActivityTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.26);
		fix.setLatitude(23.13);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void reportOnAnOrderWithTwoPhotosShowsInTheOrderDetail() throws Exception {
		AppDriver.login(server, StubServer.SEED_PHONE).findViewById(R.id.ll_home_orders).performClick();
		Activity orders = AppDriver.next(5000);
		assertTrue(AppDriver.until(() -> orders.findViewById(R.id.btn_myJiedan_tuwenshangbao) != null, 10000));
		orders.findViewById(R.id.btn_myJiedan_tuwenshangbao).performClick();
		Activity tuwen = AppDriver.next(2000);

		tuwen.findViewById(R.id.btn_tuwen_baocun).performClick();
		assertEquals("请选择类型！", ShadowToast.getTextOfLatestToast());

		((Spinner) tuwen.findViewById(R.id.spinner_tuwen_leixing)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) tuwen.findViewById(R.id.edt_tuwen_beizhu)).setText("已到仓库，车牌清楚");
		addPhoto(tuwen, R.id.img_tuwen_one, 0);
		addPhoto(tuwen, R.id.img_tuwen_two, 1);
		System.out.println(AppDriver.screen(tuwen));
		assertTrue(tuwen.findViewById(R.id.img_tuwen_three).isShown());

		tuwen.findViewById(R.id.btn_tuwen_baocun).performClick();
		assertTrue(AppDriver.until(() -> "上报成功！".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertTrue(tuwen.isFinishing());
		Activity back = AppDriver.next(2000);
		assertEquals(1, back.getIntent().getIntExtra("page", -1));

		JSONObject report = null;
		synchronized (server.state()) {
			JSONArray all = server.state().getJSONArray("orders");
			for (int i = 0; i < all.length(); i++) {
				JSONArray reports = all.getJSONObject(i).getJSONArray("reports");
				if (reports.length() > 0 && reports.getJSONObject(reports.length() - 1).optString("text").startsWith("已到仓库")) {
					report = reports.getJSONObject(reports.length() - 1);
				}
			}
		}
		assertEquals("DaoKu", report.getString("type"));
		assertEquals(2, report.getJSONArray("pics").length());
		assertEquals("113.26", report.getString("longitude"));

		assertTrue(AppDriver.until(() -> back.findViewById(R.id.btn_myJiedan_tuwenshangbao) != null, 10000));
		View row = back.findViewById(R.id.btn_myJiedan_tuwenshangbao);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Activity detail = AppDriver.next(2000);
		assertTrue(AppDriver.until(() -> AppDriver.screen(detail).contains("已到仓库，车牌清楚"), 10000));
		System.out.println(AppDriver.screen(detail));
	}

	@Test
	public void quickReportFromTheHomePageHasItsTypeFixedAndReturnsHome() throws Exception {
		AppDriver.login(server, StubServer.SEED_PHONE).findViewById(R.id.ll_home_fankui).performClick();
		Activity menu = AppDriver.next(2000);
		System.out.println(AppDriver.screen(menu));
		int[] choices = {R.id.ll_fankui_chufa, R.id.ll_fankui_daoku, R.id.ll_fankui_chuku, R.id.ll_fankui_daozhan,
				R.id.ll_fankui_huidan, R.id.btn_fankui_tuwenhuibao};
		String[] titles = {"出发", "到库", "出库", "到站", "回单", "问题上报"};
		Activity tuwen = null;
		for (int i = 0; i < choices.length; i++) {
			menu.findViewById(choices[i]).performClick();
			tuwen = AppDriver.next(2000);
			assertEquals(titles[i], ((TextView) tuwen.findViewById(R.id.tv_tuwenshangbao_type)).getText().toString());
			assertFalse(tuwen.findViewById(R.id.ll_tuwen_type).isShown());
		}

		((EditText) tuwen.findViewById(R.id.edt_tuwen_beizhu)).setText("高速堵车，预计晚到两小时");
		System.out.println(AppDriver.screen(tuwen));
		tuwen.findViewById(R.id.btn_tuwen_baocun).performClick();
		assertTrue(AppDriver.until(() -> "上报成功！".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertTrue(AppDriver.next(2000) instanceof HomePageActivity);
		synchronized (server.state()) {
			JSONArray reports = server.driver(StubServer.SEED_PHONE).getJSONArray("reports");
			assertEquals("WenTi", reports.getJSONObject(reports.length() - 1).getString("type"));
			assertEquals("高速堵车，预计晚到两小时", reports.getJSONObject(reports.length() - 1).getString("text"));
		}
	}

	/** Taps a picture slot and picks 拍照 (item 0) or 相册 (item 1); the camera or gallery hands a real picture back. */
	private static void addPhoto(Activity tuwen, int slot, int item) throws Exception {
		tuwen.findViewById(slot).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult asked = shadowOf(tuwen).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File photo = new File(tuwen.getCacheDir(), "photo" + slot + ".jpg");
		Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(item == 0 ? Color.RED : Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent result = item == 0 ? new Intent().putExtra("image_path", photo.getPath()) : new Intent().setData(Uri.fromFile(photo));
		shadowOf(tuwen).receiveResult(asked.intent, Activity.RESULT_OK, result);
	}
}
