/*
 * Robolectric tests of start-up through SplashActivity against the StubServer in the inherited
 * server field. With no server reachable, the local database is still created and the home page
 * opens. With the server reachable, the device data and stored GPS rows are sent and the T73
 * client row is filled in; the background services start, and a fixed token of a driver with no
 * name leads to the driver-info screen. An update offer is declined, accepted or forced, and the
 * downloaded file and T76 entries are checked.
 */
package com.quameto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.quameto.activity.service.GetDataFromServService;
import com.quameto.activity.service.GetLocationService;
import com.quameto.activity.service.UploadLocationService;
import com.welretia.activity.service.SplashActivityService;
import com.welretia.data.DataRow;
import com.welretia.db.DataBase;
import com.welretia.local.DataBaseFunction;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.server.StubServer;

public class SplashActivityTest extends AppTest {
	/**
	 * proxyHost and proxyPort send http requests to a closed port on 127.0.0.1. The database file
	 * must exist right after setup, and the home page must still open within 20 s.
	 */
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

	@Test
	public void startUpSendsTheDeviceAndItsGpsRowsStoresTheTokenAndStartsTheServices() throws Exception {
		// Start-up runs twice. The first run, on an empty database, checks the services started.
		// The second, after rows are written, checks what was sent and stored.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity home = AppDriver.next(30000);
		System.out.println(AppDriver.screen(home));
		assertTrue(home instanceof HomePageActivity);
		Application app = RuntimeEnvironment.getApplication();
		Set<String> services = new HashSet<String>();
		// Drains every service start Robolectric recorded; the set ignores duplicates and order.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			services.add(started.getComponent().getClassName());
		}
		assertEquals(new HashSet<String>(Arrays.asList(UploadLocationService.class.getName(), GetLocationService.class.getName(),
				GetDataFromServService.class.getName())), services);

		// a stored GPS fix, and the fixed token of a driver the server knows but has no name for
		String fixToken;
		synchronized (server.state()) {
			// put returns the same JSONObject, so the name is blanked in the server state and the
			// fixtoken is read in one step under the lock.
			fixToken = server.driver(StubServer.SEED_PHONE).put("name", "").getString("fixtoken");
		}
		SQLiteDatabase db = DataBase.CreateDB(app, "FangXinYun.db");
		// One GPS row goes into T74, and the token goes into C5 of every T73 row (no where
		// clause), so the second start-up finds both.
		db.execSQL("insert into T74 (C21, C22, C23) values (?, ?, ?)", new Object[] {"31.82", "117.23", "2026-12-16 08:00:00"});
		db.execSQL("update T73 set C5 = ?", new Object[] {fixToken});
		db.close();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(SettingDriverInfoActivity.class.getName(), AppDriver.started(30000).getComponent().getClassName());

		DataRow client = AppDriver.table("T73").get(0);
		assertEquals("1", client.GetDataNoNull("C14"));
		assertEquals(StubServer.SEED_PHONE, client.GetDataNoNull("C11"));
		// The GPS row does not stay in T74 after start-up.
		assertEquals(0, AppDriver.table("T74").size());
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			// No message under the zkd--Splash or zkd--startup tags may contain the fixed token or
			// the C6 value. The message is the assertion text, so a failure shows that line.
			assertFalse(log.msg, log.tag.matches("zkd--(Splash|startup)") && (log.msg.contains(fixToken) || log.msg.contains(client.GetDataNoNull("C6"))));
		}
		synchronized (server.state()) {
			// The server records each start-up request under the C6 key. M4 must be Build.MODEL,
			// M2 the screen height in pixels, M9 the app version, and gpslist must carry the
			// stored row.
			JSONObject request = server.state().getJSONObject("sessions").getJSONObject(client.GetDataNoNull("C6")).getJSONObject("startup");
			assertEquals(Build.MODEL, request.getString("M4"));
			assertEquals(splash.getResources().getDisplayMetrics().heightPixels, request.getInt("M2"));
			assertEquals("1.0.27", request.getString("M9"));
			assertEquals("117.23", request.getJSONArray("gpslist").getJSONObject(0).getString("C22"));
		}
	}

	@Test
	public void aNewerVersionIsDownloadedAndOnASignatureMismatchLoggedBeforeTheHomePage() throws Exception {
		// These bytes are not a real archive. After the offer is accepted, the home page still
		// opens and T76 gets an entry whose C41 is SplashActivity/update.
		byte[] apk = "an archive signed by someone else".getBytes("UTF-8");
		// With the last argument false, the update is offered in a dialog the driver can decline;
		// declining goes straight to the home page.
		server.setUpdate("1.0.28", apk, false);

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog offer = updateDialog();
		System.out.println(AppDriver.screen(splash));
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppDriver.next(5000) instanceof HomePageActivity);

		Robolectric.buildActivity(SplashActivity.class).setup();
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity home = AppDriver.next(20000);
		System.out.println(AppDriver.screen(home));
		assertTrue(home instanceof HomePageActivity);
		assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "fangxinyun.apk").toPath()));
		assertEquals("SplashActivity/update", AppDriver.table("T76").get(0).GetDataNoNull("C41"));

		// With true, no choice is offered: start-up shows the progress dialog titled 正在更新, adds a
		// second T76 entry and still reaches the home page.
		server.setUpdate("1.0.28", apk, true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(AppDriver.next(20000) instanceof HomePageActivity);
		assertEquals("正在更新", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(2, AppDriver.table("T76").size());

		// a download that finds no server is reported under the download's own code
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// The download is called directly with a URL on a closed port. The callback stores the id
		// when ok is false and 0 otherwise, so failed equals ReturnCodeDownLoadFile only if the
		// failure was reported under that code.
		AtomicInteger failed = new AtomicInteger();
		new SplashActivityService().UpdataAppDownLoadFile((id, result, ok) -> failed.set(ok ? 0 : id),
				"http://127.0.0.1:" + closed.getLocalPort() + "/fangxinyun.apk", "fangxinyun.apk");
		assertTrue(AppDriver.until(() -> failed.get() == SplashActivityService.ReturnCodeDownLoadFile, 10000));
	}

	private static AlertDialog updateDialog() throws Exception {
		// The wait's result is not asserted; if no update dialog appears, the cast or title check
		// below fails instead.
		AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 30000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle());
		return dialog;
	}
}
