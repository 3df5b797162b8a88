/*
 * Robolectric tests that drive the photo-and-text report screen through AppDriver against the
 * StubServer held in the server field from AppTest. Before each test a location fix is set, so the
 * report sent carries coordinates. The first test opens the screen from an order, checks the
 * missing-type toast, attaches two photos, forces one failed save by hiding the server's orders,
 * and then saves again. It then checks the stored report and the order detail. The second test
 * walks each quick-report entry on the home page, saves one report, and then saves again with the
 * server stopped.
 */
package com.quameto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

public class TuwenShangbaoActivityTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.setFix(113.26, 23.13);
	}

	@Test
	public void reportOnAnOrderWithTwoPhotosShowsInTheOrderDetail() throws Exception {
		AppDriver.login(server, StubServer.SEED_PHONE).findViewById(R.id.ll_home_orders).performClick();
		Activity orders = AppDriver.next(5000);
		assertTrue(AppDriver.until(() -> orders.findViewById(R.id.btn_myJiedan_tuwenshangbao) != null, 10000));
		orders.findViewById(R.id.btn_myJiedan_tuwenshangbao).performClick();
		Activity tuwen = AppDriver.next(2000);

		// With no type chosen, the save must stop at the toast below.
		tuwen.findViewById(R.id.btn_tuwen_baocun).performClick();
		assertEquals("请选择类型！", ShadowToast.getTextOfLatestToast());

		((Spinner) tuwen.findViewById(R.id.spinner_tuwen_leixing)).setSelection(2);
		// Idling the main looper runs the spinner's queued selection callback before the note and
		// photos are entered.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) tuwen.findViewById(R.id.edt_tuwen_beizhu)).setText("已到仓库，车牌清楚");
		AppDriver.camera(tuwen, R.id.img_tuwen_one, 0, AppDriver.photo("one.png", 160, 120));
		AppDriver.gallery(tuwen, R.id.img_tuwen_two, AppDriver.photo("two.png", 120, 160));
		System.out.println(AppDriver.screen(tuwen));
		// With two photos attached, the third photo slot must become visible.
		assertTrue(tuwen.findViewById(R.id.img_tuwen_three).isShown());

		JSONArray kept;
		// The list is swapped under the state's own lock, so the server cannot read it halfway
		// through. With no orders, the server cannot find this order and the save fails; kept
		// holds the list so it can be put back.
		synchronized (server.state()) {
			kept = server.state().getJSONArray("orders");
			server.state().put("orders", new JSONArray());
		}
		tuwen.findViewById(R.id.btn_tuwen_baocun).performClick();
		assertTrue(AppDriver.until(() -> "上报失败！".equals(ShadowToast.getTextOfLatestToast()), 15000));
		// After a failure the save button must be clickable again, or the retry below could not
		// happen.
		assertTrue(tuwen.findViewById(R.id.btn_tuwen_baocun).isClickable());
		synchronized (server.state()) {
			server.state().put("orders", kept);
		}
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
				// The order's id is not known here, so the report is found as the last entry whose
				// text starts with the note typed above.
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
		// Climb from the button to the row that is a direct child of the ListView, because
		// performItemClick needs that row.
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
		// choices and titles are parallel arrays: entry i is clicked and must show title i.
		int[] choices = {R.id.ll_fankui_chufa, R.id.ll_fankui_daoku, R.id.ll_fankui_chuku, R.id.ll_fankui_daozhan,
				R.id.ll_fankui_huidan, R.id.btn_fankui_tuwenhuibao};
		String[] titles = {"出发", "到库", "出库", "到站", "回单", "问题上报"};
		Activity tuwen = null;
		for (int i = 0; i < choices.length; i++) {
			menu.findViewById(choices[i]).performClick();
			tuwen = AppDriver.next(2000);
			assertEquals(titles[i], ((TextView) tuwen.findViewById(R.id.tv_tuwenshangbao_type)).getText().toString());
			// A quick report has a fixed type, so the type picker must be hidden.
			assertFalse(tuwen.findViewById(R.id.ll_tuwen_type).isShown());
		}

		((EditText) tuwen.findViewById(R.id.edt_tuwen_beizhu)).setText("高速堵车，预计晚到两小时");
		System.out.println(AppDriver.screen(tuwen));
		tuwen.findViewById(R.id.btn_tuwen_baocun).performClick();
		assertTrue(AppDriver.until(() -> "上报成功！".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertTrue(AppDriver.next(2000) instanceof HomePageActivity);
		synchronized (server.state()) {
			// A report not tied to an order is stored in the driver's own reports list.
			JSONArray reports = server.driver(StubServer.SEED_PHONE).getJSONArray("reports");
			assertEquals("WenTi", reports.getJSONObject(reports.length() - 1).getString("type"));
			assertEquals("高速堵车，预计晚到两小时", reports.getJSONObject(reports.length() - 1).getString("text"));
		}

		menu.findViewById(R.id.ll_fankui_chufa).performClick();
		Activity offline = AppDriver.next(2000);
		// The server stops after the screen is open, so only the save call meets a refused
		// connection.
		server.stop();
		offline.findViewById(R.id.btn_tuwen_baocun).performClick();
		assertTrue(AppDriver.until(() -> "上报失败！".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertTrue(offline.findViewById(R.id.btn_tuwen_baocun).isClickable());
	}
}
