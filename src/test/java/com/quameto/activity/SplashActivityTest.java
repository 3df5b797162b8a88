package com.quameto.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welretia.local.DataBaseFunction;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startWithNoServerCreatesTheDatabaseAndOpensTheHomePage() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(DataBaseFunction.IsDBExist(splash, "FangXinYun.db"));
		assertTrue(AppDriver.next(20000) instanceof HomePageActivity);
	}
}
