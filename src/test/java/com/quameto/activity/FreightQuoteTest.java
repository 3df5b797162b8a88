/*
 * Drives the goods list of MainActivity against the test server through AppDriver to check how
 * offer detail and price quoting react to the login, the driver's certification flag and the
 * offer's state on the server. Each test edits server.state() only while holding that object's
 * monitor, then restarts, retaps or resubmits so the app reads the change. tapRow and submitPrice
 * act on the list rows laid out and the latest dialog, so they must follow the step that shows
 * them. quote reads back what the server stored for SEED_PHONE.
 */
package com.quameto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welretia.activity.common.ServiceReturnMessage;
import com.welretia.http.service.EnumHttpReturnType;
import com.welretia.http.service.HttpReturnData;
import com.welretia.pullrefresh.utils.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

public class FreightQuoteTest extends AppTest {
	@Test
	public void offerDetailAsksForALoginThenACertificateThenShowsTheOffer() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity main = AppDriver.goodsTab(AppDriver.next(30000));
		// Logged out, tapping the first offer must toast "请登录" and start LoginActivity instead of
		// the detail.
		tapRow(main, 0);
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), AppDriver.started(1000).getComponent().getClassName());

		// With needcertify set to "1" on the fleet driver's record, the next tap must bring up the
		// certify dialog rather than the detail.
		synchronized (server.state()) {
			server.driver(StubServer.FLEET_PHONE).put("needcertify", "1");
		}
		main = AppDriver.goodsTab(AppDriver.login(server, StubServer.FLEET_PHONE));
		tapRow(main, 0);
		Dialog certify = ShadowDialog.getLatestDialog();
		// Printed only so the screen can be read in the test output; nothing is asserted on it.
		System.out.println(AppDriver.screen(main));
		certify.findViewById(R.id.tv_renzhengDialog_sure).performClick();
		assertFalse(certify.isShowing());
		assertEquals(DriverRenzhengInfoActivity.class.getName(), AppDriver.started(1000).getComponent().getClassName());

		// Clearing the flag and changing HY1001's goods text lets the later check tell fresh
		// server data from anything shown before.
		synchronized (server.state()) {
			server.driver(StubServer.FLEET_PHONE).put("needcertify", "0");
			AppDriver.offer(server, "HY1001").put("goods", "日用百货 200箱");
		}
		// A new start from the splash screen makes the app load the changed driver record and
		// offer list again.
		Robolectric.buildActivity(SplashActivity.class).setup();
		main = AppDriver.goodsTab(AppDriver.next(30000));
		tapRow(main, 0);
		Activity detail = AppDriver.next(3000);
		// The detail fills its fields from a request, so the test waits up to 5000 ms for the new
		// goods text instead of reading at once.
		assertTrue(AppDriver.until(() -> "日用百货 200箱".equals(AppDriver.text(detail, R.id.tv_goodsDetail_goodsStyle)), 5000));
		String screen = AppDriver.screen(detail);
		System.out.println(screen);
		JSONObject offer = AppDriver.offer(server, "HY1001");
		// The screen string lists the detail's views in order; load and created are taken from the
		// server's HY1001 record because the test does not fix them.
		assertTrue(screen, screen.startsWith("HuoyuanDetailActivity: [返回] [广东省 广州市] [湖南省 长沙市] [" + offer.getString("load")
				+ "] [日用百货 200箱] [需厢式车，带尾板] [12 吨] [30 立方米] [厢式车] [9.6米] [" + offer.getString("created")
				+ "] [HY1001] [返回] [picture 24x24] [报价]"));

		// The phone icon must open the dialer with ACTION_DIAL for the offer's contact number, not
		// place a call.
		detail.findViewById(R.id.img_huoyuanDetail_phone).performClick();
		Intent dial = AppDriver.started(1000);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912340001", dial.getDataString());
	}

	@Test
	public void quoteFromTheListAndFromTheDetail() throws Exception {
		Activity main = AppDriver.goodsTab(AppDriver.login(server, StubServer.SEED_PHONE));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_goodsList)).getRefreshableView();
		// A quote from the row's button: once 3300 is accepted, that row's button must stop being
		// clickable and show the checked colour, and the server must hold 3300 for HY1001.
		list.getChildAt(0).findViewById(R.id.btn_goods_discuss).performClick();
		System.out.println(AppDriver.screen(main));
		submitPrice("3300");
		assertTrue(AppDriver.until(() -> "报价成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		View button = list.getChildAt(0).findViewById(R.id.btn_goods_discuss);
		assertFalse(button.isClickable());
		assertEquals(0xFF9E9E9E, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
		assertEquals("3300", quote("HY1001").getString("price"));
		// MainActivity opened with page 1 shows the orders list, which loads from the server,
		// hence the 10 s wait for "[3300]".
		Activity orders = AppDriver.launch(new Intent(main, MainActivity.class).putExtra("page", 1));
		assertTrue(AppDriver.until(() -> AppDriver.screen(orders).contains("[3300]"), 10000));

		// Row 2 is HY1003, already quoted by the seed driver, so the detail's button reads "修改价格"
		// and the dialog's hint carries the stored 1750.
		tapRow(main, 2);
		Activity detail = AppDriver.next(3000);
		assertEquals("HY1003", AppDriver.text(detail, R.id.tv_goodsDetail_serial));
		assertEquals("修改价格", AppDriver.text(detail, R.id.tv_huoyuanDetail_baojia));
		detail.findViewById(R.id.ll_huoyuanDetail_baojia).performClick();
		assertEquals("1750", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_baojia_jiage)).getHint().toString());
		System.out.println(AppDriver.screen(detail));
		// The count is taken first because the latest toast already reads "报价成功！" from the first
		// quote; checking the text alone would pass at once.
		int shown = ShadowToast.shownToastCount();
		submitPrice("1700");
		assertTrue(AppDriver.until(() -> ShadowToast.shownToastCount() > shown && "报价成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("1700", quote("HY1003").getString("price"));

		// A closed HY1003 must draw the closed toast; after removing index 2 of offers, the offer
		// HY1003 tapped as row 2, the reply is the not-exists toast. The stored quote must stay
		// 1700 through both.
		synchronized (server.state()) {
			AppDriver.offer(server, "HY1003").put("closed", true);
		}
		detail.findViewById(R.id.ll_huoyuanDetail_baojia).performClick();
		submitPrice("1600");
		assertTrue(AppDriver.until(() -> "当前单据已关闭！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		synchronized (server.state()) {
			server.state().getJSONArray("offers").remove(2);
		}
		detail.findViewById(R.id.ll_huoyuanDetail_baojia).performClick();
		submitPrice("1600");
		assertTrue(AppDriver.until(() -> "当前单据不存在！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("1700", quote("HY1003").getString("price"));

		// quoting is taken before the submit and loading after it, since submitting makes the
		// loading dialog the latest. With the server stopped, both must close and some new toast
		// appear; its text is not checked.
		server.stop();
		detail.findViewById(R.id.ll_huoyuanDetail_baojia).performClick();
		Dialog quoting = ShadowDialog.getLatestDialog();
		int toasts = ShadowToast.shownToastCount();
		submitPrice("1600");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.until(() -> !loading.isShowing() && !quoting.isShowing() && ShadowToast.shownToastCount() > toasts, 5000));
		// After that failure a quote from the list must still open and close its dialog.
		list.getChildAt(1).findViewById(R.id.btn_goods_discuss).performClick();
		Dialog listQuote = ShadowDialog.getLatestDialog();
		submitPrice("2000");
		assertTrue(AppDriver.until(() -> !listQuote.isShowing(), 5000));
	}

	@Test
	public void failedQuotesShowTheServerTextOrAFallback() {
		// GetMessage is tested without the UI: with type "0" a non-empty server message is
		// returned and an empty one falls back to ServerErrorMessage; with type "101" and an
		// IOException code, Message is returned.
		ServiceReturnMessage message = new ServiceReturnMessage();
		message.ServerErrorMessage = "报价失败";
		HttpReturnData reply = new HttpReturnData();
		reply.ReturnTypeServer = "0";
		reply.ReturnMessageServer = "请输入正确的价格";
		assertEquals("请输入正确的价格", message.GetMessage(reply));
		reply.ReturnMessageServer = "";
		assertEquals("报价失败", message.GetMessage(reply));
		reply.ReturnTypeServer = "101";
		reply.Code = EnumHttpReturnType.IOException;
		reply.Message = "连接失败";
		assertEquals("连接失败", message.GetMessage(reply));
	}

	/**
	 * getChildAt counts only laid-out rows, so just visible rows can be tapped; the position is
	 * also passed as the row id.
	 */
	private static void tapRow(Activity main, int position) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_goodsList)).getRefreshableView();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static void submitPrice(String price) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_baojia_jiage)).setText(price);
		dialog.findViewById(R.id.btn_baojia_tijiao).performClick();
	}

	/**
	 * Returns the seed driver's quote on that offer, read under the state lock; none found fails
	 * the test with the offer id as the message.
	 */
	private JSONObject quote(String offer) throws Exception {
		synchronized (server.state()) {
			JSONArray quotes = server.state().getJSONArray("quotes");
			for (int i = 0; i < quotes.length(); i++) {
				JSONObject q = quotes.getJSONObject(i);
				if (StubServer.SEED_PHONE.equals(q.getString("driver")) && offer.equals(q.getString("offer"))) {
					return q;
				}
			}
		}
		throw new AssertionError(offer);
	}
}
