/*
 * Tests the app's background services under Robolectric: location sampling into table T74, upload
 * of fixes and error logs (T76) to the stub server, message polling that raises notifications, the
 * services' start at boot and restart, the error log's first use of the database, and list
 * submission. A test logs in, which makes the app request its services, and startedByTheApp then
 * runs the wanted one with the app's own intent. Time moves only through idle, which advances the
 * main looper's clock so the services' timers fire in test time. Results are read back from the
 * app's tables, the server's state and shadowed system services.
 */
package com.quameto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.quameto.activity.service.GetDataFromServService;
import com.quameto.activity.service.GetLocationService;
import com.quameto.activity.service.UploadLocationService;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.http.service.HttpServiceFunctionSubmitList;
import com.welretia.local.DataBaseFunction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.server.StubServer;

public class BackgroundServicesTest extends AppTest {
	private Application app;
	/**
	 * Every service intent the app has asked for so far. getNextStartedService removes each intent
	 * it returns, so the intents are kept here and a later startedByTheApp call can still find a
	 * service requested before an earlier call.
	 */
	private final List<Intent> asked = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void locationSamplingStoresAFixEveryTenMinutesAndNothingWithoutOne() throws Exception {
		// Sets the fix after login and before the location service runs, so its first sample finds
		// one.
		AppDriver.login(server, StubServer.SEED_PHONE);
		AppDriver.setFix(113.26, 23.13);
		GetLocationService location = startedByTheApp(GetLocationService.class);
		// Five seconds of looper time cover the first sample: one row, longitude in C22 and
		// latitude in C21.
		idle(Duration.ofSeconds(5));
		List<DataRow> rows = AppDriver.table("T74");
		assertEquals(1, rows.size());
		assertEquals("113.26", rows.get(0).GetDataNoNull("C22"));
		assertEquals("23.13", rows.get(0).GetDataNoNull("C21"));
		assertTrue(rows.get(0).GetDataNoNull("C23").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// With the last known fix cleared, the next ten-minute tick must store nothing, so the
		// count stays at 1.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		idle(Duration.ofMinutes(10));
		assertEquals(1, AppDriver.table("T74").size());
		AppDriver.setFix(113.30, 23.20);
		idle(Duration.ofMinutes(10));
		// The stored text is 113.3, not the 113.30 that was written in the test, so the value
		// passes through a number before it is stored.
		assertEquals("113.3", AppDriver.table("T74").get(1).GetDataNoNull("C22"));

		// Once destroyed, the service's timer must stop: ten more minutes add no row.
		location.onDestroy();
		idle(Duration.ofMinutes(10));
		assertEquals(2, AppDriver.table("T74").size());
	}

	@Test
	public void uploadSendsTheFixesAndErrorsAndClearsThemOnlyWhenTheServerTookThem() throws Exception {
		AppDriver.login(server, StubServer.SEED_PHONE);
		AppDriver.setFix(113.26, 23.13);
		startedByTheApp(GetLocationService.class);
		UploadLocationService upload = startedByTheApp(UploadLocationService.class);
		// This error is logged before the upload and must reach the server with the fixes.
		new ErrorMsgDataBaseCase().insertErrorTable(app, "Test/case1", "it's broken");
		// The upload has read its rows before case2 is logged, so clearing must remove only what
		// was sent.
		synchronized (server.state()) { // the server answers only after an error is logged during the upload
			idle(Duration.ofSeconds(10));
			new ErrorMsgDataBaseCase().insertErrorTable(app, "Test/case2", "logged while sending");
		}
		// The fixes are all gone and T76 keeps only the error logged during the upload.
		assertTrue(AppDriver.until(() -> AppDriver.table("T74").isEmpty() && AppDriver.table("T76").size() == 1, 10000));
		assertEquals("Test/case2", AppDriver.table("T76").get(0).GetDataNoNull("C41"));
		synchronized (server.state()) {
			JSONObject fix = server.state().getJSONArray("locations").getJSONObject(0);
			assertEquals("113.26", fix.getString("C22"));
			assertEquals(StubServer.SEED_PHONE, fix.getString("driver"));
			JSONObject error = server.state().getJSONArray("errorlogs").getJSONObject(0);
			assertEquals("Test/case1", error.getString("C41"));
			assertEquals("it's broken", error.getString("C42"));
		}

		// With the server down, the upload fails and the fix sampled in those ten minutes must
		// stay in T74.
		server.stop();
		idle(Duration.ofMinutes(10));
		// until with a condition that is never true runs the looper for two seconds, giving the
		// worker threads time to finish.
		AppDriver.until(() -> false, 2000);
		assertEquals(1, AppDriver.table("T74").size());

		// After the upload service is destroyed, a new server is reachable but nothing is sent:
		// the next sample makes a second row.
		upload.onDestroy();
		server = StubServer.start(0);
		server.useAsProxy();
		idle(Duration.ofMinutes(10));
		AppDriver.until(() -> false, 2000);
		assertEquals(2, AppDriver.table("T74").size());
	}

	@Test
	public void eachNewMessageIsNotifiedOnceWithSoundAndOpensTheOrdersTab() throws Exception {
		List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		// Every media source reports empty info so MediaPlayer can prepare, and each player's
		// shadow is kept to check that the sound started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		AppDriver.login(server, StubServer.SEED_PHONE);
		GetDataFromServService service = startedByTheApp(GetDataFromServService.class);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		idle(Duration.ofSeconds(1));
		assertTrue(AppDriver.until(() -> shadowOf(manager).size() == 1, 10000));
		// All messages share notification id 100, so a later one replaces this one and the count
		// stays at one.
		Notification first = shadowOf(manager).getNotification(100);
		assertEquals("安途-您有一条新的信息", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("您有一条新的订单：YD2004 苏州市→杭州市，请及时确认。", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((first.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());

		// Tapping the notification opens MainActivity on page 1.
		first.contentIntent.send();
		MainActivity tapped = (MainActivity) AppDriver.next(2000);
		assertEquals(1, tapped.getIntent().getIntExtra("page", -1));
		System.out.println(AppDriver.screen(tapped));

		server.addMessage(StubServer.SEED_PHONE, "YD2003 装货时间改为明天06:30");
		// Sixty seconds of looper time cover a poll, which must find the new message and replace
		// the notification object.
		idle(Duration.ofSeconds(60));
		assertTrue(AppDriver.until(() -> shadowOf(manager).getNotification(100) != first, 10000));
		assertEquals(1, shadowOf(manager).size());
		assertEquals("YD2003 装货时间改为明天06:30",
				shadowOf(manager).getNotification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// After onDestroy polling stops: the message added next, the third at index 2, is never
		// marked delivered.
		service.onDestroy();
		server.addMessage(StubServer.SEED_PHONE, "YD2005 已取消");
		idle(Duration.ofSeconds(60));
		AppDriver.until(() -> false, 2000);
		assertTrue(!server.driver(StubServer.SEED_PHONE).getJSONArray("messages").getJSONObject(2).getBoolean("delivered"));
	}

	@Test
	public void bootStartsTheThreeServicesAndADestroyedOneIsRestarted() throws Exception {
		// The boot broadcast must start the three services in this order.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(Duration.ZERO);
		assertEquals(Arrays.asList(GetLocationService.class.getName(), UploadLocationService.class.getName(),
				GetDataFromServService.class.getName()), startedServices());

		// The activity manager lists only the upload and message services as running, so
		// destroying the location service must start that one alone again.
		ActivityManager.RunningServiceInfo upload = new ActivityManager.RunningServiceInfo();
		upload.service = new ComponentName(app, UploadLocationService.class);
		ActivityManager.RunningServiceInfo messages = new ActivityManager.RunningServiceInfo();
		messages.service = new ComponentName(app, GetDataFromServService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(upload, messages));
		ServiceController<GetLocationService> location = Robolectric.buildService(GetLocationService.class).create();
		location.destroy();
		idle(Duration.ZERO);
		// startedServices drained the boot intents above, so only the restart is listed here.
		assertEquals(Arrays.asList(GetLocationService.class.getName()), startedServices());

		// the services run at boot before the app's first start; that start still makes its tables and logs in
		AppDriver.setFix(113.26, 23.13);
		for (Class<? extends Service> type : Arrays.asList(GetDataFromServService.class, GetLocationService.class, UploadLocationService.class)) {
			// Flags 0 and start id 1 run each service as the system would after boot, before the
			// app has ever started.
			Robolectric.buildService(type).create().startCommand(0, 1);
		}
		idle(Duration.ofSeconds(10));
		AppDriver.until(() -> false, 1000);
		AppDriver.login(server, StubServer.SEED_PHONE);
		// Logging in after those runs still works, and T73 holds the value the login stores.
		assertEquals("1", AppDriver.table("T73").get(0).GetDataNoNull("C14"));
	}

	@Test
	public void errorLogCreatesTheDatabaseOnFirstUseAndKeepsAnyText() throws Exception {
		// The database must not exist yet: the error log creates it on first use.
		assertTrue(!DataBaseFunction.IsDBExist(app, "FangXinYun.db"));
		// Quotes and SQL syntax in both fields are stored as plain text, and T76 still exists with
		// one row.
		new ErrorMsgDataBaseCase().insertErrorTable(app, "A/it's", "x'); drop table T76; --");
		List<DataRow> rows = AppDriver.table("T76");
		assertEquals(1, rows.size());
		assertEquals("A/it's", rows.get(0).GetDataNoNull("C41"));
		assertEquals("x'); drop table T76; --", rows.get(0).GetDataNoNull("C42"));

		new ErrorMsgDataBaseCase().deleteDataFromTable(app, "T76");
		assertEquals(0, AppDriver.table("T76").size());
	}

	@Test
	public void submitListSendsEachRowAsAnObjectOfTextsAndSkipsMissingRows() throws Exception {
		AppDriver.login(server, StubServer.SEED_PHONE);
		DataTable fixes = new DataTable();
		DataRow row = new DataRow();
		row.SetData("C22", "113.26");
		row.SetData("C21", "23.13");
		fixes.Rows.add(row);
		// A null row must be skipped, so the server records one location.
		fixes.Rows.add(null);
		// The proxy set by AppTest sends the request to the stub server whatever host the URL
		// names, so the location is filed under the logged-in phone.
		JSONObject reply = HttpServiceFunctionSubmitList.Call(app, "1.0.27", "http://api.example/app/Weixin/Api/loadbefore",
				false, "YOUR_ROOT_KEY", 307, fixes, new DataTable()).Data;
		assertEquals("1", reply.getString("RT"));
		synchronized (server.state()) {
			JSONArray locations = server.state().getJSONArray("locations");
			assertEquals(1, locations.length());
			assertEquals("113.26", locations.getJSONObject(0).getString("C22"));
			assertEquals(StubServer.SEED_PHONE, locations.getJSONObject(0).getString("driver"));
			// The empty second table sends no error logs.
			assertEquals(0, server.state().getJSONArray("errorlogs").length());
		}
	}

	/** Runs the service the app asked to start (at start-up), as the system would. */
	private <T extends Service> T startedByTheApp(Class<T> type) {
		// Drains the newly started service intents into asked before searching it.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			asked.add(started);
		}
		for (Intent started : asked) {
			if (started.getComponent().getClassName().equals(type.getName())) {
				// Builds, creates and starts the service with the intent the app sent, and returns
				// the live service so the test can destroy it.
				return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		// Consumes the intents, so each call lists only the services started since the previous
		// call.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			names.add(started.getComponent().getClassName());
		}
		return names;
	}

	private static void idle(Duration time) {
		// Advances the main looper's clock by time and runs each task due within it; Duration.ZERO
		// runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
