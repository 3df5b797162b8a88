/*
 * Walks the login screen reached from the home orders tile: local checks on the phone number, the
 * code request with its countdown, a wrong code, both requests failing with no route to the
 * server, and a login with the code the server issued, checked against the first row of the local
 * table T73.
 */
package com.quameto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.welretia.data.DataRow;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

public class LoginActivityTest extends AppTest {
	@Test
	public void aDriverLogsInWithTheCodeTheServerSent() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.next(30000).findViewById(R.id.ll_home_orders).performClick();
		Activity login = AppDriver.next(2000);
		EditText phone = (EditText) login.findViewById(R.id.edt_phone_number);
		EditText code = (EditText) login.findViewById(R.id.edt_yanZhengMa);
		TextView getCode = (TextView) login.findViewById(R.id.tv_get_yanZhengMa);

		// An empty number and a 10-digit one are refused with their own toasts.
		assertEquals("请输入您的手机号！", toastAfterClick(getCode));
		phone.setText("1380013800");
		assertEquals("手机号码位数不正确！", toastAfterClick(getCode));
		phone.setText(StubServer.SEED_PHONE);
		getCode.performClick();
		// Right after the code is sent, the button must count down in the "5x 秒" form (50 to 59)
		// and stay unclickable.
		assertTrue(AppDriver.until(() -> server.lastSmsCode(StubServer.SEED_PHONE) != null
				&& getCode.getText().toString().matches("5\\d 秒"), 10000));
		assertFalse(getCode.isClickable());
		System.out.println(AppDriver.screen(login));

		TextView submit = (TextView) login.findViewById(R.id.tv_login);
		assertEquals("请输入验证码！", toastAfterClick(submit));
		code.setText("wrong");
		submit.performClick();
		assertTrue(AppDriver.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));

		// no way through to the server: both requests say they failed, and the login dialog closes
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		getCode.performClick();
		assertTrue(AppDriver.until(() -> "获取失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		submit.performClick();
		assertTrue(AppDriver.until(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// useAsProxy routes requests to the server again, and the code it last issued for
		// SEED_PHONE is typed in.
		server.useAsProxy();
		code.setText(server.lastSmsCode(StubServer.SEED_PHONE));
		submit.performClick();
		Activity home = AppDriver.next(10000);
		System.out.println(AppDriver.screen(home));
		assertTrue(home instanceof HomePageActivity);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		// The saved row must hold "1" in C14, the phone in C11 and the server's fixtoken for that
		// driver in C5.
		DataRow client = AppDriver.table("T73").get(0);
		assertEquals("1", client.GetDataNoNull("C14"));
		assertEquals(StubServer.SEED_PHONE, client.GetDataNoNull("C11"));
		assertEquals(server.driver(StubServer.SEED_PHONE).getString("fixtoken"), client.GetDataNoNull("C5"));
	}

	private static String toastAfterClick(TextView button) {
		// Resetting first means a toast shown before this click can't be returned as its result.
		ShadowToast.reset();
		button.performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
