/*
 * Checks the home screen: the carousel pictures load and advance on a timer, the login-only tiles
 * refuse a logged-out user, after login the tiles route to MainActivity pages or other screens,
 * back asks before ending the app, and with the server stopped the carousel comes from a stored
 * reply. Native graphics mode gives the decoded pictures real pixels, which colours samples and
 * compares with CAROUSEL.
 */
package com.quameto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageActivityTest extends AppTest {
	/** The colours of the stand-in's carousel pictures lunbo1..3, as a 16-bit picture holds them. */
	private static final Set<Integer> CAROUSEL = new HashSet<Integer>(Arrays.asList(0x2E86DE & 0xF8FCF8, 0xE67E22 & 0xF8FCF8, 0x27AE60 & 0xF8FCF8));
	@Test
	public void theCarouselTurnsAndTheTilesNeedALogin() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity home = AppDriver.next(30000);
		ViewPager carousel = (ViewPager) home.findViewById(R.id.viewPager);
		// Comparing sets ignores page order and how many laid-out pages share a colour, so all
		// three pictures must be in place.
		assertTrue(AppDriver.until(() -> colours(carousel).equals(CAROUSEL), 10000));
		System.out.println(AppDriver.screen(home));
		int shown = carousel.getCurrentItem();
		// Moving the main looper on by 3 s must leave the pager exactly one page further on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown + 1, carousel.getCurrentItem());

		// Logged out, each of these four tiles must toast "请登入" and start LoginActivity, while the
		// goods tile opens MainActivity on page 0.
		for (int tile : new int[] {R.id.ll_home_orders, R.id.ll_home_personal, R.id.ll_home_contactService, R.id.ll_home_fankui}) {
			home.findViewById(tile).performClick();
			assertEquals("请登入", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), AppDriver.started(1000).getComponent().getClassName());
		}
		home.findViewById(R.id.ll_home_goods).performClick();
		assertEquals(0, page(AppDriver.started(1000)));

		// Logged in, orders and personal open MainActivity pages 1 and 2, feedback opens
		// FankuiActivity, and contact service asks in a dialog whose positive button starts
		// ACTION_CALL.
		home = AppDriver.login(server, StubServer.SEED_PHONE);
		home.findViewById(R.id.ll_home_orders).performClick();
		assertEquals(1, page(AppDriver.started(1000)));
		home.findViewById(R.id.ll_home_personal).performClick();
		assertEquals(2, page(AppDriver.started(1000)));
		home.findViewById(R.id.ll_home_fankui).performClick();
		assertEquals(FankuiActivity.class.getName(), AppDriver.started(1000).getComponent().getClassName());
		home.findViewById(R.id.ll_home_contactService).performClick();
		System.out.println(AppDriver.screen(home));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = AppDriver.started(1000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:055501234567", call.getDataString());

		// Back raises a confirm dialog; after confirming and running the looper, the activity must
		// be finishing and ShadowProcess must record this process as killed.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		System.out.println(AppDriver.screen(home));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// with the server gone the carousel still comes up, from the reply stored before
		server.stop();
		ViewPager cached = (ViewPager) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class))
				.findViewById(R.id.viewPager);
		// Offline, the launched screen must still report 5 pages and show the same three colours.
		assertEquals(5, cached.getAdapter().getCount());
		assertTrue(AppDriver.until(() -> colours(cached).equals(CAROUSEL), 10000));
	}

	private static int page(Intent main) {
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// -1 marks an intent with no page extra, which fails any page check above.
		return main.getIntExtra("page", -1);
	}

	/** The colours of the carousel's pages in place (the page shown and its neighbours). */
	private static Set<Integer> colours(ViewPager carousel) {
		Set<Integer> colours = new HashSet<Integer>();
		// Children whose drawable is not yet a BitmapDrawable are skipped, so before loading the
		// set is empty. The centre pixel comes back as ARGB; the mask also drops its alpha byte.
		for (int i = 0; i < carousel.getChildCount(); i++) {
			if (((ImageView) carousel.getChildAt(i)).getDrawable() instanceof BitmapDrawable) {
				Bitmap picture = ((BitmapDrawable) ((ImageView) carousel.getChildAt(i)).getDrawable()).getBitmap();
				colours.add(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) & 0xF8FCF8);
			}
		}
		return colours;
	}
}
