/*
 * Fills LoginActivity's phone and password fields, clicks login, and checks toasts, preferences
 * and the next screen against the server at the base URL that StandIn.start returns. Failure tests
 * repoint the yusan.server system property before logging in, at an unserved path, at a closed
 * port, or at a listening socket that never replies. Each case asserts the toast that names its
 * kind of error.
 */
package com.example.yusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yusan.myUtils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private String base;

	@Before
	public void setUp() throws Exception {
		// Kept so otherStatusIsAServerError can build a URL under the same server.
		base = StandIn.start();
	}

	/**
	 * Builds a fresh activity for each call, and clicking login is its last step; callers then
	 * check the outcome through Host.
	 */
	private LoginActivity login(String telephone, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_telephone)).setText(telephone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		return login;
	}

	@Test
	public void loginStoresSessionOpensMainAndIsRemembered() throws Exception {
		// newAccount returns the phone number of an account it created with the given password.
		String telephone = StandIn.newAccount("abc123");
		LoginActivity login = login(telephone, "abc123");
		// Success is only visible once the reply is handled, so the test waits up to 8000 ms for
		// the activity to finish before reading the toast, the intent and the preferences.
		Host.waitUntilFinishing(login, 8000);
		assertTrue(Host.toastShown("登入成功！"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(PrefUtils.getUserBoolean(login, "user_login", false));
		assertEquals(telephone, PrefUtils.getString(login, "telephone", null));
		// For a new account the stored nickname is expected to equal the telephone.
		assertEquals(telephone, PrefUtils.getString(login, "nickname", null));
		assertTrue(PrefUtils.getString(login, "app_key", null).length() > 0);
		assertNull("the password is not kept on the phone", PrefUtils.getString(login, "password", null));

		// A second LoginActivity must prefill the stored telephone and leave the password empty.
		LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(telephone, ((TextView) next.findViewById(R.id.et_telephone)).getText().toString());
		assertEquals("", ((TextView) next.findViewById(R.id.et_password)).getText().toString());
		// The first back press shows the press-again toast and leaves the activity open; the
		// second, sent without advancing time, finishes it.
		next.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Host.toastShown("再按一次推出程序！"));
		assertFalse(next.isFinishing());
		next.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(next.isFinishing());
	}

	@Test
	public void badFormatsGiveHintsAndSendNothing() throws Exception {
		login("12345", "abc123");
		assertTrue(Host.toastShown("手机格式不正确！"));
		login("13912345678", "ab");
		assertTrue(Host.toastShown("密码格式不正确！（6~12位）"));
		// Neither bad format may open a dialog, which is how the test shows no request was
		// started.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		String telephone = StandIn.newAccount("abc123");
		LoginActivity login = login(telephone, "abc124");
		assertTrue(Host.toastShown("账号密码错误！"));
		assertFalse(login.isFinishing());
		assertFalse(PrefUtils.getUserBoolean(login, "user_login", false));
	}

	@Test
	public void otherStatusIsAServerError() throws Exception {
		// A path under the same base that login does not use gets a reply, but not the one login
		// expects; that must be reported as a server error, not a network error.
		System.setProperty("yusan.server", base + "elsewhere/");
		login("13912345678", "abc123");
		assertTrue(Host.toastShown("请求服务器错误！"));
	}

	@Test
	public void unreachableServerIsANetworkError() throws Exception {
		int port;
		// Binding to port 0 picks a free port, and closing the socket before the login leaves
		// nothing listening there, so the connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		System.setProperty("yusan.server", "http://127.0.0.1:" + port + "/umbrella/v1/");
		login("13912345678", "abc123");
		assertTrue(Host.toastShown("网络错误！"));
		// The progress dialog must have been shown and then dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void silentServerTimesOut() throws Exception {
		// The socket stays open through the login, so the connection is accepted but never
		// answered and the request runs into its timeout; try-with-resources closes the socket
		// afterwards.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("yusan.server", "http://127.0.0.1:" + silent.getLocalPort() + "/umbrella/v1/");
			login("13912345678", "abc123");
			assertTrue(Host.toastShown("服务器响应超时！"));
		}
	}
}
