package com.quameto.activity;

import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.welretia.local.DataPool;
import com.welretia.local.ParameterClient;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * Base of the app's screen tests: each test gets a fresh server stand-in that the app reaches through
 * the proxy setting, and leaves no login, proxy setting or open window behind for the next one (the
 * login screen's countdown goes on posting after a test, and must find no window to lay out).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		server.useAsProxy();
	}

	@After
	public void closeApp() throws Exception {
		server.stop();
		for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
			System.clearProperty(key);
		}
		DataPool.ParameterClient = new ParameterClient();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (View window : windows.getWindowViews()) {
			windows.removeView(window, true);
		}
		// FileProvider keeps the photo folder it read in a static cache; each test has its own external storage
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}
}
