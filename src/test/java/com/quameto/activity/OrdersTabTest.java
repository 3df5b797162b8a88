/*
 * Exercises the orders tab's three sub-pages (my orders, my quotes, history) and their detail
 * screens against the server: paging, pull-down refresh, closing an order, changing and deleting a
 * quote, the server's refusals, the offline lists and an account with nothing on it. page finds a
 * sub-page's view among OrderJiedanFragment's child fragments, showing waits for text and returns
 * the screen string, openRow starts a row's detail with a touch tap, and row reads the server's
 * stored rows. Server edits happen under the monitor of server.state(), and the app sees them only
 * after a reload, a tab switch or a new request.
 */
package com.quameto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quameto.fragment.MyBaojiaFragment;
import com.quameto.fragment.MyJiedanFragment;
import com.quameto.fragment.MyLishiJiedanFragment;
import com.quameto.fragment.OrderJiedanFragment;
import com.welretia.pullrefresh.utils.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The 订单 tab (MainActivity page 1): my orders, my quotes, history, their detail screens. */
// A tall screen, so that every row of a page is laid out and can be read and tapped.
@Config(qualifiers = "h1600dp")
public class OrdersTabTest extends AppTest {
	/**
	 * Set by openOrders or by the history test; the offline steps use it to reach the
	 * ConnectivityManager and to reopen the orders tab.
	 */
	private Activity home;

	@Test
	public void myOrdersPageRefreshOpenTheDetailWithPhotosDialAndClose() throws Exception {
		// With a page size of 2 the first load stops before 长沙丰收粮油, and the footer must change
		// from "上拉加载更多" to "没有更多数据了" once scrolling has loaded the rest.
		server.setPageSize(2);
		FragmentActivity main = openOrders(StubServer.SEED_PHONE);
		View mine = page(main, MyJiedanFragment.class);
		String first = showing(mine, "上拉加载更多");
		assertTrue(first, first.contains("深圳顺达电子") && first.contains("[到站]") && !first.contains("长沙丰收粮油"));
		AppDriver.scrollToEnd(pull(mine));
		String all = showing(mine, "没有更多数据了");
		assertTrue(all, all.contains("长沙丰收粮油") && all.contains("苏州锦绣纺织"));
		// After YD2002's customer is renamed, a pull-down must show the new name and drop the row
		// that only scrolling had loaded, so the refresh starts again from page one.
		synchronized (server.state()) {
			row("orders", "id", "YD2002").put("customer", "广州美家家具城");
		}
		AppDriver.pullDown(pull(mine));
		String refreshed = showing(mine, "广州美家家具城");
		System.out.println(refreshed);
		assertFalse(refreshed, refreshed.contains("长沙丰收粮油"));
		// The first row's report button must start TuwenShangbaoActivity with key "jiedan".
		list(mine).getChildAt(0).findViewById(R.id.btn_myJiedan_tuwenshangbao).performClick();
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TuwenShangbaoActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("jiedan", report.getStringExtra("key"));

		Activity detail = openRow(mine, 0);
		// Three pictures split the text into four parts because a closing bracket follows the last
		// one; example: "[a] [picture 96x54] [picture 96x54] [picture 96x54]" gives 4.
		AppDriver.until(() -> AppDriver.screen(detail).split("picture 96x54").length == 4, 10000);
		String shown = AppDriver.screen(detail);
		System.out.println(shown);
		assertTrue(shown, shown.contains("[已装车出发]") && shown.contains("[到达南昌中转站]") && shown.contains("[南昌华联商贸]")
				&& shown.split("picture 96x54").length == 4);
		detail.findViewById(R.id.ll_myJiedanDetail_phone).performClick();
		assertEquals("tel:13600001111", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.img_jiedanHuibao).performClick();
		Activity photo = AppDriver.next(2000);
		System.out.println(showing(photo.getWindow().getDecorView(), "[picture 320x180]"));

		// Closing asks in an alert whose positive button sends the request; on success the detail
		// finishes, and once its result reaches main the list must drop 深圳顺达电子, which history then
		// shows.
		assertEquals("结案成功！", toastAfter(() -> {
			detail.findViewById(R.id.ll_myJiedanDetail_jiean).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}));
		assertTrue(detail.isFinishing());
		AppDriver.returnResult(detail, main);
		assertTrue(AppDriver.until(() -> !AppDriver.screen(mine).contains("深圳顺达电子"), 10000));
		System.out.println(AppDriver.screen(mine));
		main.findViewById(R.id.ll_jiedan_lishi).performClick();
		System.out.println(showing(page(main, MyLishiJiedanFragment.class), "深圳顺达电子"));
	}

	@Test
	public void myQuotesOpenChangeThePriceAndDelete() throws Exception {
		FragmentActivity main = openOrders(StubServer.SEED_PHONE);
		main.findViewById(R.id.ll_jiedan_myBaojia).performClick();
		View quotes = page(main, MyBaojiaFragment.class);
		System.out.println(showing(quotes, "2400"));
		// Row 0 holds the HY1003 quote, so the new 1800 must land on that server row.
		Activity detail = openRow(quotes, 0);
		System.out.println(showing(detail.getWindow().getDecorView(), "服装"));
		assertEquals("报价成功！", quote(detail, "1800"));
		assertEquals("1800", row("quotes", "offer", "HY1003").getString("price"));
		detail.findViewById(R.id.ll_myJiedanBaojiaDetail_back).performClick();

		// Clicking the sub-tab again reloads the list, which must show 1800 before the row is
		// reopened and deleted.
		main.findViewById(R.id.ll_jiedan_myBaojia).performClick();
		showing(quotes, "1800");
		Activity again = openRow(quotes, 0);
		assertEquals("删除成功！", toastAfter(() -> {
			again.findViewById(R.id.ll_myJiedanBaojiaDetail_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}));
		AppDriver.returnResult(again, main);
		// Waiting for another quote's 4600 confirms the reloaded list; 1800 must be gone and the
		// server must hold no HY1003 quote.
		String left = showing(quotes, "4600");
		System.out.println(left);
		assertFalse(left, left.contains("1800"));
		assertNull(row("quotes", "offer", "HY1003"));
	}

	@Test
	public void historyListsClosedOrdersAndOpensTheirDetail() throws Exception {
		home = AppDriver.login(server, StubServer.SEED_PHONE);
		home.findViewById(R.id.ll_home_orders).performClick();
		// the phone is turned: the recreated tab's pages still get their lists
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class, AppDriver.started(5000)).setup().recreate().get();
		main.findViewById(R.id.ll_jiedan_lishi).performClick();
		View history = page(main, MyLishiJiedanFragment.class);
		String rows = showing(history, "北京燕京建材");
		System.out.println(rows);
		assertTrue(rows, rows.contains("上海华强电器") && rows.contains("杭州西子食品"));
		Activity detail = openRow(history, 0);
		String shown = showing(detail.getWindow().getDecorView(), "picture 96x54");
		System.out.println(AppDriver.screen(detail));
		assertTrue(shown, shown.contains("[回单已签收]") && shown.contains("[南京苏宁仓]") && shown.contains("[WB800001]"));
		detail.findViewById(R.id.ll_myLishiJiedanDetail_phone).performClick();
		assertEquals("tel:13700001111", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void subTabsReloadTheirListsAndOfflineTheCachedPagesShow() throws Exception {
		FragmentActivity main = openOrders(StubServer.SEED_PHONE);
		// Each page is loaded once before the server edits, so all three have shown their original
		// data.
		showing(page(main, MyBaojiaFragment.class), "1750");
		showing(page(main, MyLishiJiedanFragment.class), "北京燕京建材");
		showing(page(main, MyJiedanFragment.class), "苏州锦绣纺织");
		// Closing YD2004 must move 苏州锦绣纺织 from my orders to history, and the new 1700 must show
		// when the quotes tab reloads.
		synchronized (server.state()) {
			row("orders", "id", "YD2004").put("closed", "2000-01-01 00:00:00");
			row("quotes", "offer", "HY1003").put("price", "1700");
		}
		main.findViewById(R.id.ll_jiedan_lishi).performClick();
		showing(page(main, MyLishiJiedanFragment.class), "苏州锦绣纺织");
		main.findViewById(R.id.ll_jiedan_myBaojia).performClick();
		showing(page(main, MyBaojiaFragment.class), "1700");
		main.findViewById(R.id.ll_jiedan_mine).performClick();
		View mine = page(main, MyJiedanFragment.class);
		assertTrue(AppDriver.until(() -> !AppDriver.screen(mine).contains("苏州锦绣纺织"), 10000));

		// With no active network the reopened tab must still show the data from before the edits:
		// 苏州锦绣纺织 in my orders, 1750 in quotes and not in history. Closing an order offline must
		// toast "没有网络连接！".
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.ll_home_orders).performClick();
		FragmentActivity offline = (FragmentActivity) AppDriver.next(5000);
		System.out.println(AppDriver.screen(offline));
		showing(page(offline, MyJiedanFragment.class), "苏州锦绣纺织");
		showing(page(offline, MyBaojiaFragment.class), "1750");
		assertFalse(AppDriver.screen(page(offline, MyLishiJiedanFragment.class)).contains("苏州锦绣纺织"));
		Activity detail = openRow(page(offline, MyJiedanFragment.class), 0);
		assertTrue(AppDriver.screen(detail), AppDriver.screen(detail).contains("[YD2001]"));
		assertEquals("没有网络连接！", toastAfter(() -> detail.findViewById(R.id.ll_myJiedanDetail_jiean).performClick()));
	}

	@Test
	public void detailsShowTheServersRefusals() throws Exception {
		FragmentActivity main = openOrders(StubServer.SEED_PHONE);
		showing(page(main, MyJiedanFragment.class), "深圳顺达电子");
		Activity order = openRow(page(main, MyJiedanFragment.class), 0);
		// Waiting for the loading dialog to close lets the detail's data arrive before the server
		// row changes under it.
		settle();
		synchronized (server.state()) {
			row("orders", "id", "YD2001").put("closed", "2000-01-01 00:00:00");
		}
		// The order was closed on the server behind the open detail, so closing it must be refused
		// and the detail must stay open.
		assertEquals("结案失败！", toastAfter(() -> {
			order.findViewById(R.id.ll_myJiedanDetail_jiean).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}));
		assertFalse(order.isFinishing());

		main.findViewById(R.id.ll_jiedan_myBaojia).performClick();
		View quotes = page(main, MyBaojiaFragment.class);
		showing(quotes, "2400");
		// Row 3 is a quote on a closed offer, so a new price draws the closed toast; row 0 with an
		// empty price draws "请输入正确的价格".
		Activity closed = openRow(quotes, 3);
		settle();
		assertEquals("当前单据已关闭！", quote(closed, "2300"));
		Activity open = openRow(quotes, 0);
		settle();
		assertEquals("请输入正确的价格", quote(open, ""));
		synchronized (server.state()) {
			server.state().getJSONArray("quotes").remove(0); // the seed's first quote: HY1003's, open here
		}
		// Confirms index 0 was HY1003's quote; deleting it from the open detail must then be
		// refused and leave the detail open.
		assertNull(row("quotes", "offer", "HY1003"));
		assertEquals("删除失败！", toastAfter(() -> {
			open.findViewById(R.id.ll_myJiedanBaojiaDetail_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}));
		assertFalse(open.isFinishing());
	}

	@Test
	public void aDriverWithoutOrdersSeesNoDataOnEachTab() throws Exception {
		FragmentActivity main = openOrders(StubServer.FLEET_PHONE);
		for (Class<? extends Fragment> tab : new Class[] {MyJiedanFragment.class, MyBaojiaFragment.class, MyLishiJiedanFragment.class}) {
			// The exact text means each page shows only the empty marker; FLEET_PHONE has no
			// orders or quotes.
			assertEquals(" [暂无数据]", showing(page(main, tab), "暂无数据"));
		}
	}

	/** Logs in through the app's screens and opens 订单 from the home page. */
	private FragmentActivity openOrders(String phone) throws Exception {
		// Kept in the field so later steps can reach the home screen and its system services.
		home = AppDriver.login(server, phone);
		home.findViewById(R.id.ll_home_orders).performClick();
		return (FragmentActivity) AppDriver.next(5000);
	}

	/** The page of the 订单 tab's own pager (its fragment's child fragments) that shows that tab. */
	private static View page(FragmentActivity main, Class<? extends Fragment> tab) {
		// Searches the activity's fragments for OrderJiedanFragment and returns the view of its
		// child of that class; a page the pager has not created fails the test.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof OrderJiedanFragment) {
				for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
					if (tab.isInstance(child)) {
						return child.getView();
					}
				}
			}
		}
		throw new AssertionError(tab);
	}

	private static PullToRefreshListView pull(View page) {
		return (PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView_myJiedanList);
	}

	private static ListView list(View page) {
		return pull(page).getRefreshableView();
	}

	/** Waits until the view shows the text, and returns what it shows. */
	private static String showing(View view, String text) throws Exception {
		// The result of the wait is not used; the assertion below fails with the whole screen text
		// as its message.
		AppDriver.until(() -> AppDriver.screen(view).contains(text), 10000);
		String shown = AppDriver.screen(view);
		assertTrue(shown, shown.contains(text));
		return shown;
	}

	/** Taps the row's left side (away from any button in it) and opens the screen it starts. */
	private static Activity openRow(View page, int row) throws Exception {
		ListView list = list(page);
		// getChildAt counts from the first visible row, so the adapter position is made relative;
		// the row must be laid out, which the tall screen gives.
		View child = list.getChildAt(row - list.getFirstVisiblePosition());
		long now = SystemClock.uptimeMillis();
		float y = child.getTop() + child.getHeight() / 2f;
		// DOWN and UP at x 5 on the row's middle, 50 ms apart, make a tap rather than a long
		// press; 500 ms of looper time then lets the click start the detail.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return AppDriver.next(5000);
	}

	/** Waits until the loading dialog is gone. */
	private static void settle() throws Exception {
		AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
	}

	private static String toastAfter(Runnable taps) throws Exception {
		// Counting toasts makes the wait need a new one even if its text repeats the last; if none
		// comes within 10 s, the older latest toast is returned.
		int before = ShadowToast.shownToastCount();
		taps.run();
		AppDriver.until(() -> ShadowToast.shownToastCount() > before, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types a price into the quote detail's 报价 dialog and submits it; returns the toast. */
	private static String quote(Activity detail, String price) throws Exception {
		detail.findViewById(R.id.ll_myJiedanBaojiaDetail_baojia).performClick();
		// The 报价 button's dialog is an AlertDialog holding the price field and the submit button.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_baojia_jiage)).setText(price);
		return toastAfter(() -> dialog.findViewById(R.id.btn_baojia_tijiao).performClick());
	}

	/** The stand-in's stored row of that list whose key has that value, or null. */
	private JSONObject row(String list, String key, String value) throws Exception {
		synchronized (server.state()) {
			JSONArray rows = server.state().getJSONArray(list);
			for (int i = 0; i < rows.length(); i++) {
				// optString gives an empty string for a missing key, so rows without it match only
				// an empty value; the stored object itself is returned, so edits to it change the
				// server's state.
				if (value.equals(rows.getJSONObject(i).optString(key))) {
					return rows.getJSONObject(i);
				}
			}
			return null;
		}
	}
}
