package com.quameto.activity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * The start command (README): starts the server stand-in, launches the app from SplashActivity with
 * the proxy setting pointing at it, follows the screens it opens and prints the one it arrives at.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		server.useAsProxy();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (Activity next; (next = AppDriver.next(screen instanceof SplashActivity ? 30000 : 3000)) != null; ) {
			screen = next;
		}
		System.out.println(AppDriver.screen(screen));
		server.stop();
	}
}
