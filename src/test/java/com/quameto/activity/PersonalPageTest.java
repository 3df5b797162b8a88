/*
 * Robolectric tests that log a driver in against the StubServer held in the inherited server
 * field. They open the personal page (MainActivity page 2) and each screen its rows start, then
 * check both the views and what the server stored. A network failure is made by cutOff, which
 * points http.proxyPort or https.proxyPort at a freshly closed local port. Each test calls
 * server.useAsProxy() before the next request that must succeed. AppDriver supplies login,
 * launching, polling with until (condition plus timeout), camera and gallery results, and screen
 * dumps printed for inspection.
 */
package com.quameto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welretia.local.DataPool;
import com.welretia.pullrefresh.utils.PullToRefreshListView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The personal page and the screens it opens, driven as a driver uses them against the stand-in. */
public class PersonalPageTest extends AppTest {
	/**
	 * A driver who still needs certification. The personal page shows the certify button for this
	 * number and hides the car, picture, name and company rows, unlike StubServer.SEED_PHONE.
	 */
	private static final String NEW_PHONE = "13700137000";
	/** The stand-in's seed pictures are 96x54. */
	private static final double SEED_RATIO = 1.8;

	/**
	 * The seeded driver is certified, so the car row shows and the certify button is hidden. The
	 * loop clicks the seven rows in turn, so rows and screens must keep the same length and order.
	 */
	@Test
	public void personalPageShowsTheDriverAndEachRowOpensItsScreen() throws Exception {
		Activity main = personalPage(StubServer.SEED_PHONE);
		System.out.println(AppDriver.screen(main));

		assertEquals("张建国", AppDriver.text(main, R.id.tv_personal_name));
		assertEquals("安顺物流", AppDriver.text(main, R.id.tv_personal_company));
		// The picture arrives asynchronously, so the test polls up to 10 s until the ImageView
		// holds a bitmap with the seed's ratio.
		assertTrue(AppDriver.until(() -> ratio(main.findViewById(R.id.img_personal_pic)) == SEED_RATIO, 10000));
		assertTrue(shown(main, R.id.ll_personal_carMessage));
		assertFalse(shown(main, R.id.btn_personal_renzheng));
		int[] rows = {R.id.ll_personal_message, R.id.ll_personal_carMessage, R.id.btn_personal_shangchuanTupian,
				R.id.ll_personal_commonRoute, R.id.ll_personal_reBindtel, R.id.ll_personal_yijianfankui, R.id.ll_personal_banbenhao};
		Class<?>[] screens = {SettingDriverInfoActivity.class, DriverRenzhengInfoActivity.class, UploadPictureActivity.class,
				CommonRouteActivity.class, LoginActivity.class, YijianFankuiActivity.class, VersionNumberActivity.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// Robolectric records each start without creating the activity, so main stays current
			// and every click is checked before the next.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * After checking the uncertified layout, the page is relaunched from the same intent with http
	 * cut off. It must still show the phone number and certify button from what the app kept
	 * earlier.
	 */
	@Test
	public void personalPageFollowsTheServerVerdictAndKeepsItsCachedCopyOffline() throws Exception {
		Activity main = personalPage(NEW_PHONE);
		assertTrue(shown(main, R.id.btn_personal_renzheng));
		assertFalse(shown(main, R.id.ll_personal_carMessage));
		assertFalse(shown(main, R.id.btn_personal_shangchuanTupian));
		assertFalse(shown(main, R.id.tv_personal_name));
		assertFalse(shown(main, R.id.ll_personal_company));
		main.findViewById(R.id.btn_personal_renzheng).performClick();
		assertEquals(DriverRenzhengInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Same as cutOff("http.proxyPort"). Port 0 takes a free port, and closing it leaves
		// nothing listening, so connections are refused at once.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		Activity offline = AppDriver.launch(main.getIntent());
		// The condition is never true, so this simply waits the full 1.5 s for the failed refresh
		// to finish before the screen is read.
		AppDriver.until(() -> false, 1500);
		System.out.println(AppDriver.screen(offline));
		assertEquals(NEW_PHONE, AppDriver.text(offline, R.id.tv_personal_tel));
		assertTrue(shown(offline, R.id.btn_personal_renzheng));
	}

	/**
	 * Logging in as NEW_PHONE lands on SettingDriverInfoActivity. A save with no name is refused
	 * with a toast. A save with http cut must fail and close its progress dialog. A save after
	 * useAsProxy must store the name and the exact photo bytes.
	 */
	@Test
	public void driverNameAndPictureAreSavedAndPreviewed() throws Exception {
		Activity info = AppDriver.login(server, NEW_PHONE);
		assertTrue(info instanceof SettingDriverInfoActivity);
		assertTrue(AppDriver.until(() -> shown(info, R.id.ll_driverMessage_tishi), 10000));
		info.findViewById(R.id.btn_driverMessage_save).performClick();
		assertTrue(ShadowToast.showedToast("请输入姓名！"));

		// 160x40 gives ratio 4.0, which the personal page and the preview are later polled for;
		// this tells the new picture apart from the 1.8 seed picture.
		File photo = AppDriver.photo("avatar.png", 160, 40);
		AppDriver.camera(info, R.id.img_userImg, 1, photo);
		((EditText) info.findViewById(R.id.edt_driverMessage_userName)).setText("王建军");
		System.out.println(AppDriver.screen(info));
		cutOff("http.proxyPort");
		info.findViewById(R.id.btn_driverMessage_save).performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("修改失败！") && !ShadowDialog.getLatestDialog().isShowing(), 10000));
		// A fresh instance launched from the same intent must settle with no dialog showing; the
		// clicks that follow still go to info.
		AppDriver.launch(info.getIntent());
		assertTrue(AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		server.useAsProxy();
		info.findViewById(R.id.btn_driverMessage_save).performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("修改成功！"), 10000));
		// The server keeps the upload under the key in avatar, and file(avatar) returns its bytes
		// for a byte-for-byte comparison.
		String avatar = server.driver(NEW_PHONE).optString("avatar");
		assertEquals("王建军", server.driver(NEW_PHONE).optString("name"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.file(avatar));

		// A successful save starts MainActivity with extra page 2, the personal page.
		Activity main = AppDriver.next(5000);
		assertEquals(2, main.getIntent().getExtras().getInt("page"));
		assertTrue(AppDriver.until(() -> "王建军".equals(AppDriver.text(main, R.id.tv_personal_name)), 10000));
		assertTrue(AppDriver.until(() -> ratio(main.findViewById(R.id.img_personal_pic)) == 4, 10000));
		main.findViewById(R.id.ll_personal_message).performClick();
		Activity again = AppDriver.next(5000);
		// The saved name comes back as the hint of the name field, not as its text.
		assertTrue(AppDriver.until(() -> "王建军".equals(((TextView) again.findViewById(R.id.edt_driverMessage_userName)).getHint().toString()), 10000));
		again.findViewById(R.id.img_userImg).performClick();
		// Item 0 of the picture dialog opens the preview, which gets the stored avatar key as its
		// image extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity preview = AppDriver.next(5000);
		assertEquals(avatar, preview.getIntent().getStringExtra("image"));
		assertTrue(AppDriver.until(() -> ratio(preview.findViewById(R.id.img_show_item_image)) == 4, 10000));
		System.out.println(AppDriver.screen(preview));
	}

	/**
	 * The goods tab follows the certification flag. Before certifying, a click on a goods row
	 * shows the certify dialog; afterwards it starts HuoyuanDetailActivity.
	 */
	@Test
	public void certificationIsSentAndTheGoodsTabStopsAskingToCertify() throws Exception {
		Activity main = personalPage(NEW_PHONE);
		// Waits for at least one goods row; the wait's result is not asserted.
		AppDriver.until(() -> goods(main).getAdapter() != null && goods(main).getAdapter().getCount() > 0, 10000);
		goods(main).performItemClick(null, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_renzhengDialog_sure).isShown());
		ShadowDialog.getLatestDialog().dismiss();
		main.findViewById(R.id.btn_personal_renzheng).performClick();
		Activity form = AppDriver.next(5000);
		assertTrue(AppDriver.until(() -> shown(form, R.id.spinner_driverInfo_chexing)
				&& ((Spinner) form.findViewById(R.id.spinner_driverInfo_chexing)).getAdapter() != null, 10000));
		// One click on the empty form must raise all three missing-field toasts, so every field is
		// checked, not just the first.
		form.findViewById(R.id.btn_driverInfo_save).performClick();
		assertTrue(ShadowToast.showedToast("姓名不能为空！"));
		assertTrue(ShadowToast.showedToast("车型不能为空！"));
		assertTrue(ShadowToast.showedToast("车牌号不能为空！"));

		((EditText) form.findViewById(R.id.edt_driverInfo_name)).setText("赵大海");
		((Spinner) form.findViewById(R.id.spinner_driverInfo_chexing)).setSelection(1);
		((Spinner) form.findViewById(R.id.spinner_driverInfo_chechang)).setSelection(4);
		((Spinner) form.findViewById(R.id.spinner_driverInfo_zaizhong)).setSelection(10);
		((EditText) form.findViewById(R.id.edt_driverInfo_chepaihao)).setText("粤B88888");
		((EditText) form.findViewById(R.id.edt_driverInfo_jiashizhenghao)).setText("440101199001011234");
		// Sizes 120x40, 120x60 and 80x80 (ratios 3, 2 and 1) keep the files distinct. The server
		// stores them as cert fields m5, m6 and m7 in this order.
		File[] photos = {AppDriver.photo("car.png", 120, 40), AppDriver.photo("xsz.png", 120, 60), AppDriver.photo("jsz.png", 80, 80)};
		AppDriver.camera(form, R.id.img_driverInfo_chetou, 0, photos[0]);
		// The middle photo goes through the gallery result instead of the camera, so both ways of
		// picking are covered.
		AppDriver.gallery(form, R.id.img_driverInfo_xingshizheng, photos[1]);
		AppDriver.camera(form, R.id.img_driverInfo_jiashizheng, 0, photos[2]);
		// The label beside the vehicle-type spinner updates from the selection; waiting for it
		// confirms the spinner indexes took effect before saving.
		assertTrue(AppDriver.until(() -> "厢式车".equals(AppDriver.text(form, R.id.tv_driverInfo_chexing)), 2000));
		System.out.println(AppDriver.screen(form));
		// Only https is cut here, so the save must fail and close its dialog.
		cutOff("https.proxyPort");
		form.findViewById(R.id.btn_driverInfo_save).performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("保存失败！") && !ShadowDialog.getLatestDialog().isShowing(), 15000));
		// useAsProxy puts https back on the server before http is cut.
		server.useAsProxy();
		// the identity data and photos go over TLS alone
		cutOff("http.proxyPort");
		form.findViewById(R.id.btn_driverInfo_save).performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("保存成功！"), 15000));
		// Restores http before the screens that follow make their requests.
		server.useAsProxy();

		JSONObject driver = server.driver(NEW_PHONE);
		JSONObject cert = driver.getJSONObject("cert");
		// needcertify turns "0" after the save. The cert fields are joined with | so one
		// comparison shows any mismatch; in order they are m9 name, m1 vehicle type, m2 length, m8
		// load, m3 plate and m4 licence number.
		assertEquals("0", driver.optString("needcertify"));
		assertEquals("赵大海|厢式车|6.8米|10吨|粤B88888|440101199001011234", cert.optString("m9") + "|" + cert.optString("m1")
				+ "|" + cert.optString("m2") + "|" + cert.optString("m8") + "|" + cert.optString("m3") + "|" + cert.optString("m4"));
		for (int i = 0; i < photos.length; i++) {
			// For i = 0..2 this reads m5, m6 and m7 and compares each stored file with the photo
			// attached in that position.
			assertArrayEquals(Files.readAllBytes(photos[i].toPath()), server.file(cert.optString("m" + (5 + i))));
		}

		Activity after = AppDriver.next(5000);
		// The app's own DataPool copy of the flag must also read "0" once the page is shown again.
		assertEquals("0", DataPool.ParameterClient.NeedCertify);
		assertTrue(AppDriver.until(() -> shown(after, R.id.ll_personal_carMessage), 10000));
		AppDriver.until(() -> goods(after).getAdapter() != null && goods(after).getAdapter().getCount() > 0, 10000);
		goods(after).performItemClick(null, 0, 0);
		assertEquals(HuoyuanDetailActivity.class.getName(), shadowOf(after).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The certification seeded for the fleet driver is shown filled in but locked. Fields are
	 * disabled, save and spinner are hidden, the photo takes no clicks, and the plate appears as a
	 * hint.
	 */
	@Test
	public void fleetDriverSeesTheCertificationReadOnly() throws Exception {
		Activity form = loggedIn(StubServer.FLEET_PHONE, DriverRenzhengInfoActivity.class);
		assertTrue(AppDriver.until(() -> "平板车".equals(AppDriver.text(form, R.id.tv_driverInfo_chexing)), 10000));
		System.out.println(AppDriver.screen(form));
		assertEquals("苏B67890", ((EditText) form.findViewById(R.id.edt_driverInfo_chepaihao)).getHint().toString());
		assertFalse(form.findViewById(R.id.edt_driverInfo_name).isEnabled());
		assertFalse(form.findViewById(R.id.edt_driverInfo_chepaihao).isEnabled());
		assertFalse(shown(form, R.id.btn_driverInfo_save));
		assertFalse(shown(form, R.id.spinner_driverInfo_chexing));
		assertFalse(form.findViewById(R.id.img_driverInfo_chetou).hasOnClickListeners());
		assertTrue(AppDriver.until(() -> ratio(form.findViewById(R.id.img_driverInfo_chetou)) == SEED_RATIO, 10000));
	}

	@Test
	public void pictureIsUploadedAndSaved() throws Exception {
		Activity upload = loggedIn(StubServer.SEED_PHONE, UploadPictureActivity.class);
		// With a null file, camera reports RESULT_CANCELED and the image stays empty, so saving
		// asks for a picture.
		assertEquals(Activity.RESULT_CANCELED, AppDriver.camera(upload, R.id.img_uploadPic, 0, null));
		upload.findViewById(R.id.btn_uploadPic_save).performClick();
		assertTrue(ShadowToast.showedToast("请添加图片"));

		File photo = AppDriver.photo("picture.png", 64, 32);
		assertEquals(Activity.RESULT_OK, AppDriver.camera(upload, R.id.img_uploadPic, 0, photo));
		System.out.println(AppDriver.screen(upload));
		upload.findViewById(R.id.btn_uploadPic_save).performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("上传成功！"), 10000));
		// One upload leaves one key in pictures, and the file under that key must match the photo.
		JSONArray pictures = server.driver(StubServer.SEED_PHONE).getJSONArray("pictures");
		assertEquals(1, pictures.length());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.file(pictures.getString(0)));
		Intent back = shadowOf(upload).getNextStartedActivity();
		// Class name and page extra are joined so one assertion checks both: back to MainActivity
		// on page 2.
		assertEquals(MainActivity.class.getName() + " 2", back.getComponent().getClassName() + " " + back.getExtras().getInt("page"));
		assertTrue(upload.isFinishing());
	}

	@Test
	public void commonRoutesAreListedAddedAndDeleted() throws Exception {
		Activity routes = loggedIn(StubServer.SEED_PHONE, CommonRouteActivity.class);
		ListView list = routes.findViewById(R.id.lv_commonRoute_route);
		assertTrue(AppDriver.until(() -> list.getAdapter() != null, 10000));
		System.out.println(AppDriver.screen(routes));
		assertEquals(2, list.getAdapter().getCount());

		place(routes, R.id.tv_commonRoute_start, "河北省", "保定市");
		place(routes, R.id.tv_commonRoute_end, "北京市", "朝阳区");
		// The picker's province and city are joined with one space in the field.
		assertEquals("北京市 朝阳区", AppDriver.text(routes, R.id.tv_commonRoute_end));
		cutOff("http.proxyPort");
		routes.findViewById(R.id.btn_commonRoute_add).performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("添加失败！") && !ShadowDialog.getLatestDialog().isShowing(), 10000));
		AppDriver.launch(routes.getIntent());
		assertTrue(AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		server.useAsProxy();
		routes.findViewById(R.id.btn_commonRoute_add).performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("添加成功！") && list.getAdapter().getCount() == 3, 10000));
		System.out.println(AppDriver.screen(routes));
		assertEquals(3, server.driver(StubServer.SEED_PHONE).getJSONArray("routes").length());

		// getView builds a fresh view for row 0 from the list's own adapter to reach that row's
		// delete button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_commonItem_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("删除成功！") && list.getAdapter().getCount() == 2, 10000));
		JSONArray left = server.driver(StubServer.SEED_PHONE).getJSONArray("routes");
		assertEquals(2, left.length());
		// Checks which route remains first on the server after the delete.
		assertEquals("浙江省", left.getJSONObject(0).optString("m1"));
	}

	@Test
	public void routeAddRefusesMissingPlacesDuplicatesAndASixthRoute() throws Exception {
		Activity routes = loggedIn(StubServer.SEED_PHONE, CommonRouteActivity.class);
		ListView list = routes.findViewById(R.id.lv_commonRoute_route);
		assertTrue(AppDriver.until(() -> list.getAdapter() != null, 10000));
		View add = routes.findViewById(R.id.btn_commonRoute_add);
		add.performClick();
		assertEquals("请输入出发地！", ShadowToast.getTextOfLatestToast());
		place(routes, R.id.tv_commonRoute_start, "广东省", "广州市");
		add.performClick();
		assertEquals("请输入目的地！", ShadowToast.getTextOfLatestToast());
		place(routes, R.id.tv_commonRoute_end, "湖南省", "长沙市");
		add.performClick();
		assertEquals("该路线已存在！", ShadowToast.getTextOfLatestToast());

		for (String city : new String[] {"深圳市", "珠海市", "汕头市", "佛山市"}) {
			place(routes, R.id.tv_commonRoute_start, "广东省", city);
			add.performClick();
			int before = list.getAdapter().getCount();
			// Each wait ends when the list grows past the count read after the click or the limit
			// toast shows; the checks after the loop decide the outcome.
			AppDriver.until(() -> list.getAdapter().getCount() > before || "常用路线最多只能添加5条！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		}
		assertEquals("常用路线最多只能添加5条！", ShadowToast.getTextOfLatestToast());
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(5, server.driver(StubServer.SEED_PHONE).getJSONArray("routes").length());
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		Activity feedback = loggedIn(StubServer.SEED_PHONE, YijianFankuiActivity.class);
		feedback.findViewById(R.id.btn_fankui_tijiao).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.edt_homeFankui)).setText("装货点不好找");
		System.out.println(AppDriver.screen(feedback));
		assertEquals("6/200", AppDriver.text(feedback, R.id.tv_fankui_jilu));
		cutOff("http.proxyPort");
		feedback.findViewById(R.id.btn_fankui_tijiao).performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("反馈失败！") && !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertTrue(feedback.findViewById(R.id.btn_fankui_tijiao).isClickable());
		server.useAsProxy();
		feedback.findViewById(R.id.btn_fankui_tijiao).performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("感谢您的反馈！"), 10000));
		assertTrue(feedback.isFinishing());
		// The server writes feedback into state() while serving requests, so the test reads it
		// under that object's lock, as the other tests do.
		synchronized (server.state()) {
			JSONObject sent = server.state().getJSONArray("feedback").getJSONObject(0);
			assertEquals(StubServer.SEED_PHONE + " 装货点不好找", sent.optString("driver") + " " + sent.optString("content"));
		}
	}

	@Test
	public void versionPageShowsTheVersionAndBackReturns() throws Exception {
		Activity version = loggedIn(StubServer.SEED_PHONE, VersionNumberActivity.class);
		System.out.println(AppDriver.screen(version));
		assertEquals("1.0.27", AppDriver.text(version, R.id.tv_versionNum_banbenhao));
		version.findViewById(R.id.ll_versionNum_back).performClick();
		assertTrue(version.isFinishing());
	}

	/** Logs in and opens 我的 (MainActivity page 2) as the driver would, once the stand-in's data is shown. */
	private Activity personalPage(String phone) throws Exception {
		Activity arrived = AppDriver.login(server, phone);
		arrived.findViewById(arrived instanceof HomePageActivity ? R.id.ll_home_personal : R.id.ll_driverMessage_back).performClick();
		Activity main = AppDriver.next(5000);
		assertTrue(AppDriver.until(() -> phone.equals(AppDriver.text(main, R.id.tv_personal_tel)), 10000));
		return main;
	}

	/** Logs in and opens a screen the personal page leads to (that each row opens it is shown above). */
	private Activity loggedIn(String phone, Class<? extends Activity> screen) throws Exception {
		// The screen is launched with a bare intent, so it gets no extras from the personal page.
		AppDriver.login(server, phone);
		return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Picks a province and one of its cities in GetProviceActivity and hands its result back. */
	private static void place(Activity routes, int field, String provice, String city) throws Exception {
		// Opens GetProviceActivity from the field, picks the province, then the city from the list
		// that follows, and delivers the picker's result to routes.
		routes.findViewById(field).performClick();
		Activity picker = AppDriver.next(5000);
		AppDriver.clickItem((ListView) picker.findViewById(R.id.lv_get_provice), provice);
		AppDriver.clickItem((ListView) picker.findViewById(R.id.lv_get_city), city);
		AppDriver.returnResult(picker, routes);
	}

	/** Points the app's http or https requests at a closed port, as when the network is down. */
	private static void cutOff(String proxyPort) throws Exception {
		// Connections to a port just freed are refused, so the request fails at once instead of
		// timing out. Only the named property changes.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty(proxyPort, String.valueOf(closed.getLocalPort()));
	}

	private static ListView goods(Activity main) {
		// The goods list sits inside a pull-to-refresh wrapper; getRefreshableView gives the inner
		// ListView whose adapter and clicks the tests use.
		return ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_goodsList)).getRefreshableView();
	}

	private static boolean shown(Activity activity, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Width / height of the picture an ImageView shows, rounded to tenths; 0 for none. */
	private static double ratio(View view) {
		// A missing or non-bitmap drawable yields 0, which matches none of the ratios waited for,
		// so until keeps polling.
		if (!(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		// Example: 96x54 gives round(17.78) = 18, so 1.8; 160x40 gives 40 / 10.0 = 4.0.
		return Math.round(10.0 * bitmap.getWidth() / bitmap.getHeight()) / 10.0;
	}
}
