/*
 * Tests the goods list screen end to end against the stub server: paging by scrolling, pull-down
 * refresh, the cached list when the network is off, the filters chosen on the area, time and
 * vehicle screens, and the parsing and page caching of search replies. Lists are compared by the
 * offer ids their adapter holds, read through AppDriver.ids, and screens by their visible texts.
 * openGoodsTab starts from the splash screen and waits for the first page of eight offers.
 * Expected texts take the load and created values from the offers stored on the server.
 */
package com.quameto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welretia.activity.fragment.SearchFragment;
import com.welretia.activity.service.GetDetailItemService;
import com.welretia.activity.service.GetSearchListService;
import com.welretia.db.DataBase;
import com.welretia.http.service.HttpCommon;
import com.welretia.http.service.HttpServiceGetSearchList;
import com.welretia.local.DataBaseFunction;
import com.welretia.pullrefresh.utils.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;


public class FreightOffersTest extends AppTest {
	@Test
	public void browseOffersPagesToTheEndRefreshesAndShowsTheCacheOffline() throws Exception {
		Activity main = openGoodsTab();
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_goodsList);
		String screen = AppDriver.screen(main);
		System.out.println(screen);
		// The row text is built from the server's own load and created values, so it matches
		// whatever dates the offers were seeded with.
		assertTrue(screen, screen.contains("[广东省 广州市] [湖南省 长沙市] [12吨\t30m³] [厢式车] [" + load("HY1001")
				+ "] [最高限价：] [3500] [元] [" + created("HY1001") + "] [报价]"));
		// HY1002 shows a different label in place of a price.
		assertTrue(screen, screen.contains("[湖北省 武汉市] [8吨\t25m³] [厢式车] [" + load("HY1002") + "] [价格面议] ["));

		// Each scroll to the end loads the next page of eight, taking the list from 8 to 16 and
		// then 24.
		AppDriver.scrollToEnd(pull);
		assertTrue(AppDriver.until(() -> AppDriver.ids(pull).size() == 16, 10000));
		AppDriver.scrollToEnd(pull);
		assertTrue(AppDriver.until(() -> AppDriver.ids(pull).size() == 24, 10000));
		// No offer is listed twice across the pages, and the order runs from HY1001 to HY1024.
		assertEquals(24, new HashSet<String>(AppDriver.ids(pull)).size());
		assertEquals("HY1001", AppDriver.ids(pull).get(0));
		assertEquals("HY1024", AppDriver.ids(pull).get(23));
		// After the last page the footer hint shows the no-more-data text.
		assertEquals("没有更多数据了", AppDriver.text(main, R.id.pull_to_load_footer_hint_textview));
		System.out.println(AppDriver.screen(main));

		// The new offer is created now, which makes it the newest, and it is added under the
		// server state's lock.
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		synchronized (server.state()) {
			server.state().getJSONArray("offers").put(new JSONObject().put("id", "HY1100").put("from", "广东省/广州市")
					.put("to", "广西壮族自治区/南宁市").put("goods", "纸箱").put("weight", "4").put("volume", "16")
					.put("price", "800").put("tel", "13912341100").put("type", "厢式车").put("length", "4.2米")
					.put("need", "").put("load", now.substring(0, 10) + " 10:00").put("created", now).put("closed", false));
		}
		AppDriver.pullDown(pull);
		// The refresh must list the new offer first and cut the list back to one page of eight.
		assertTrue(AppDriver.until(() -> AppDriver.ids(pull).size() == 8 && "HY1100".equals(AppDriver.ids(pull).get(0)), 10000));
		System.out.println(AppDriver.screen(main));

		// With no active network, a new MainActivity on page 0 must list eight cached offers
		// starting with HY1001, and scrolling must bring up a second cached page.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = AppDriver.launch(new Intent(main, MainActivity.class).putExtra("page", 0));
		PullToRefreshListView cached = (PullToRefreshListView) offline.findViewById(R.id.pullToRefreshListView_goodsList);
		assertTrue(AppDriver.until(() -> AppDriver.ids(cached).size() == 8, 5000));
		assertEquals("HY1001", AppDriver.ids(cached).get(0));
		System.out.println(AppDriver.screen(offline));
		AppDriver.scrollToEnd(cached);
		assertTrue(AppDriver.until(() -> AppDriver.ids(cached).size() == 16, 10000));
	}

	@Test
	public void filterOffersByPlaceTimeAndVehicleType() throws Exception {
		Activity main = openGoodsTab();
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_goodsList);

		main.findViewById(R.id.ll_area_begin).performClick();
		Activity area = AppDriver.next(3000);
		// Picking a start province and city leaves only HY1001, and the start label shows the
		// city.
		AppDriver.clickItem((ListView) area.findViewById(R.id.lv_get_provice), "广东省");
		AppDriver.clickItem((ListView) area.findViewById(R.id.lv_get_city), "广州市");
		AppDriver.returnResult(area, main);
		assertTrue(AppDriver.until(() -> AppDriver.ids(pull).equals(list("HY1001")), 5000));
		assertEquals("广州市", AppDriver.text(main, R.id.tv_area_begin));

		main.findViewById(R.id.ll_getGoods_time).performClick();
		Activity time = AppDriver.next(3000);
		// Adding tomorrow as the load time leaves nothing: the no-data view shows and the list's
		// view is hidden.
		AppDriver.clickItem((AdapterView<?>) time.findViewById(R.id.gv_getTime_time), "明天");
		AppDriver.returnResult(time, main);
		assertTrue(AppDriver.until(() -> main.findViewById(R.id.ll_huoyuan_nodata).isShown(), 5000));
		assertFalse(main.findViewById(R.id.ll_huoyuan_rtf).isShown());
		System.out.println(AppDriver.screen(main));

		main.findViewById(R.id.ll_area_begin).performClick();
		area = AppDriver.next(3000);
		// Resetting the start to all areas keeps the time filter, and five offers remain.
		area.findViewById(R.id.ll_all_area).performClick();
		AppDriver.returnResult(area, main);
		assertTrue(AppDriver.until(() -> AppDriver.ids(pull).equals(list("HY1003", "HY1004", "HY1010", "HY1014", "HY1020")), 5000));
		assertEquals("所有地区", AppDriver.text(main, R.id.tv_area_begin));
		assertEquals("明天", AppDriver.text(main, R.id.tv_getGoods_time));

		main.findViewById(R.id.ll_need_carStyle).performClick();
		Activity car = AppDriver.next(3000);
		// Adding a vehicle type narrows the five to HY1003.
		AppDriver.clickItem((AdapterView<?>) car.findViewById(R.id.gv_getCar_style), "高栏车");
		AppDriver.returnResult(car, main);
		assertTrue(AppDriver.until(() -> AppDriver.ids(pull).equals(list("HY1003")), 5000));
		System.out.println(AppDriver.screen(main));

		main.findViewById(R.id.ll_area_end).performClick();
		area = AppDriver.next(3000);
		AppDriver.clickItem((ListView) area.findViewById(R.id.lv_get_provice), "上海市");
		// An end area chosen as a whole province still keeps HY1003.
		AppDriver.clickItem((ListView) area.findViewById(R.id.lv_get_city), "全部");
		AppDriver.returnResult(area, main);
		assertTrue(AppDriver.until(() -> AppDriver.ids(pull).equals(list("HY1003")), 5000));
		assertEquals("上海市", AppDriver.text(main, R.id.tv_area_end));

		// The time list and the vehicle screen's all button are checked on their own: their
		// results are the picked date text, trailing space included, and "all".
		Activity timeList = Robolectric.buildActivity(GetTimeActivity.class).setup().get();
		AppDriver.clickItem((AdapterView<?>) timeList.findViewById(R.id.lv_get_zhuangHuoTime), day(3));
		assertEquals(day(3), shadowOf(timeList).getResultIntent().getStringExtra("time"));
		Activity carList = Robolectric.buildActivity(GetCarStyleActivity.class).setup().get();
		carList.findViewById(R.id.ll_getCar_all).performClick();
		assertEquals("all", shadowOf(carList).getResultIntent().getStringExtra("car"));
	}

	@Test
	public void searchRepliesAreReadAndTheirPagesCached() throws Exception {
		// A reply whose otherdata has type up and isnone 1 reads as an up-paging reply with no
		// more data, and the number in m6 is read as the text "12".
		JSONObject reply = new JSONObject("{\"RT\":\"1\",\"data\":{\"returndata\":[{\"m1\":\"HY1\",\"m6\":12}],"
				+ "\"otherdata\":{\"type\":\"up\",\"isnone\":\"1\"}}}");
		assertTrue(SearchFragment.ServerReturnDataUpDownType(reply));
		assertTrue(SearchFragment.ServerReturnUpHaveNoMoreData(reply));
		assertEquals("12", GetSearchListService.ConvertSearchResultJsonToDataRows(reply).get(0).GetDataNoNull("m6"));
		// A reply with empty data reads as neither, gives no rows, and gives a detail row whose
		// fields read as empty.
		JSONObject bare = new JSONObject("{\"RT\":\"1\",\"data\":{}}");
		assertFalse(SearchFragment.ServerReturnDataUpDownType(bare));
		assertFalse(SearchFragment.ServerReturnUpHaveNoMoreData(bare));
		assertEquals(0, GetSearchListService.ConvertSearchResultJsonToDataRows(bare).size());
		assertEquals("", GetDetailItemService.ConvertResultJsonToDataRow(bare).GetDataNoNull("m1"));
		assertEquals("12", GetDetailItemService.ConvertResultJsonToDataRow(
				new JSONObject("{\"data\":{\"returndata\":{\"m6\":12}}}")).GetDataNoNull("m6"));

		// A bare activity gives the context, and the database is set up directly, without the
		// app's start-up.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DataBaseFunction.InitialDataBase(activity, "FangXinYun.db", "001.001", "FangXinYun");
		// Pages 0, 1, 2, -1 and 10 are requested for huoyuan and page 3 for baojia. Page -1 is not
		// cached, and pages sort as text, so 10 comes before 2.
		for (String page : new String[] {"0", "1", "2", "-1", "10"}) {
			search(activity, "huoyuan", page);
		}
		search(activity, "baojia", "3");
		assertEquals(list("0", "1", "10", "2"), cachedPages(activity, "huoyuan"));
		// Fetching a page again drops the cached pages numbered above it: 2 drops 10, 1 drops 2,
		// and 0 leaves only 0. The baojia pages stay.
		search(activity, "huoyuan", "2");
		assertEquals(list("0", "1", "2"), cachedPages(activity, "huoyuan"));
		search(activity, "huoyuan", "1");
		assertEquals(list("0", "1"), cachedPages(activity, "huoyuan"));
		search(activity, "huoyuan", "0");
		assertEquals(list("0"), cachedPages(activity, "huoyuan"));
		assertEquals(list("3"), cachedPages(activity, "baojia"));
	}

	/**
	 * Runs one search through the app's HTTP layer, with Type and searchtype as the extra
	 * parameters, and requires a successful reply.
	 */
	private static void search(Activity activity, String type, String page) {
		Map<String, String> other = new HashMap<String, String>();
		other.put("Type", type);
		other.put("searchtype", page);
		assertTrue(HttpCommon.IsReturnSuccess(HttpServiceGetSearchList.Call(activity, "1.0.27",
				"http://wx.example/Weixin/Api/loadbefore", false, "FangXinYun", "FangXinYun.db", 101,
				new HashMap<String, String>(), other)));
	}

	/**
	 * Reads the cached page numbers of one type from T75, where C32 holds the type and C31 the
	 * page, in text order.
	 */
	private static List<String> cachedPages(Activity activity, String type) {
		List<String> pages = new ArrayList<String>();
		SQLiteDatabase db = DataBase.CreateDB(activity, "FangXinYun.db");
		Cursor rows = db.rawQuery("select C31 from T75 where C32 = ? order by C31", new String[] {type});
		while (rows.moveToNext()) {
			pages.add(rows.getString(0));
		}
		rows.close();
		db.close();
		return pages;
	}

	/**
	 * The splash screen opens the home page within 30 seconds, and the goods tab is opened from
	 * there.
	 */
	private Activity openGoodsTab() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return AppDriver.goodsTab(AppDriver.next(30000));
	}

	private static List<String> list(String... ids) {
		return Arrays.asList(ids);
	}

	/**
	 * The date offset days from today in yyyy-MM-dd form followed by a space, matching the items
	 * of the time list.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat("yyyy-MM-dd ").format(c.getTime());
	}

	/**
	 * The load time the server stores for that offer.
	 */
	private String load(String id) throws Exception {
		return AppDriver.offer(server, id).getString("load");
	}

	/**
	 * The created time the server stores for that offer.
	 */
	private String created(String id) throws Exception {
		return AppDriver.offer(server, id).getString("created");
	}
}
