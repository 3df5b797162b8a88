/*
 * Checks the bottom tabs of MainActivity: logged out, the orders and personal tabs toast and start
 * LoginActivity while the goods tab stays selected; logged in, each tab switches the pager, and
 * the home tab starts HomePageActivity. highlighted ties each check to the label colour, the icon
 * resource and the pager's page together.
 */
package com.quameto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

public class MainActivityTest extends AppTest {
	/**
	 * One row per tab: its container, icon, label and the drawable its icon must come from when it
	 * is the blue tab.
	 */
	private static final int[][] TABS = {{R.id.ll_main_home, R.id.img_main_home, R.id.tv_main_home, R.drawable.home_no},
			{R.id.ll_main_huoyuan, R.id.img_main_huoyuan, R.id.tv_main_huoyuan, R.drawable.folder_on},
			{R.id.ll_main_dingdan, R.id.img_main_dingdan, R.id.tv_main_dingdan, R.drawable.order_on},
			{R.id.ll_main_personal, R.id.img_main_personal, R.id.tv_main_personal, R.drawable.person_on}};
	@Test
	public void theTabsSwitchPagesAndTheOrdersAndPersonalTabsNeedALogin() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.next(30000).findViewById(R.id.ll_home_goods).performClick();
		Activity main = AppDriver.next(5000);
		assertEquals(1, highlighted(main));
		// Tabs 2 and 3 are refused while logged out, and tab 1 must stay selected after each
		// refusal.
		for (int tab = 2; tab <= 3; tab++) {
			main.findViewById(TABS[tab][0]).performClick();
			assertEquals("请登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), AppDriver.started(1000).getComponent().getClassName());
			assertEquals(1, highlighted(main));
		}

		Activity home = AppDriver.login(server, StubServer.SEED_PHONE);
		home.findViewById(R.id.ll_home_orders).performClick();
		main = AppDriver.next(5000);
		assertEquals(2, highlighted(main));
		main.findViewById(R.id.ll_main_personal).performClick();
		assertEquals(3, highlighted(main));
		// main is reassigned above, so the lambda needs this copy that never changes; the wait for
		// the personal page's data is not asserted.
		Activity shown = main;
		AppDriver.until(() -> AppDriver.screen(shown).contains("张建国"), 10000);
		System.out.println(AppDriver.screen(main));
		main.findViewById(R.id.ll_main_huoyuan).performClick();
		assertEquals(1, highlighted(main));
		// The home tab starts HomePageActivity instead of switching the pager.
		main.findViewById(R.id.ll_main_home).performClick();
		assertEquals(HomePageActivity.class.getName(), AppDriver.started(1000).getComponent().getClassName());
	}

	/** The one tab shown in blue with its picture on, checked against the page the pager shows (tab = page + 1). */
	private static int highlighted(Activity main) {
		int blue = main.getResources().getColor(R.color.main_blue);
		int selected = -1;
		for (int tab = 0; tab < TABS.length; tab++) {
			if (((TextView) main.findViewById(TABS[tab][2])).getCurrentTextColor() == blue) {
				// A second blue tab fails here; no blue tab leaves -1 and the pager check below
				// fails, so exactly one must be blue. Example: tab 2 blue needs pager item 1.
				assertEquals(-1, selected);
				selected = tab;
				ImageView picture = (ImageView) main.findViewById(TABS[tab][1]);
				assertEquals(TABS[tab][3], shadowOf(picture.getDrawable()).getCreatedFromResId());
			}
		}
		assertEquals(selected - 1, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
		return selected;
	}
}
