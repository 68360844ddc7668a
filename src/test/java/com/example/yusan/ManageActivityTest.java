/*
 * Checks nickname editing and the manage screen for an account logged in through UserServiceBiz.
 * loggedIn logs in on the server and also writes the guide, login and telephone preferences the
 * screens read, then calls Host.phoneOn. The nickname test shows the change reached the server by
 * overwriting the local nickname and logging in again.
 */
package com.example.yusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yusan.myUtils.PrefUtils;
import com.example.yusan.service.UserServiceBiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nickname (Manage → NickNameActivity), manage and logout (Main → ManageActivity). */
@RunWith(RobolectricTestRunner.class)
public class ManageActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private String telephone;

	@Before
	public void loggedIn() throws Exception {
		StandIn.start();
		telephone = StandIn.newAccount("abc123");
		// Must succeed before anything else runs; every test here assumes a working session for
		// this number.
		assertTrue(new UserServiceBiz().UserLogin(telephone, "abc123", context));
		PrefUtils.setGuideBoolean(context, "user_guide", true);
		PrefUtils.setUserBoolean(context, "user_login", true);
		PrefUtils.setString(context, "telephone", telephone);
		Host.phoneOn();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void nicknameChangesOnServerAndOnThePhone() throws Exception {
		NickNameActivity nickName = Robolectric.setupActivity(NickNameActivity.class);
		((EditText) nickName.findViewById(R.id.et_nickname)).setText("小雨伞");
		nickName.findViewById(R.id.bt_nickname_finish).performClick();
		Host.waitUntilFinishing(nickName, 8000);
		assertTrue(Host.toastShown("修改成功！"));
		assertEquals("小雨伞", PrefUtils.getString(context, "nickname", null));

		// The local copy is overwritten with "-" and the user logs in again; reading back the new
		// nickname proves UserLogin took it from the server, not from the old preference.
		PrefUtils.setString(context, "nickname", "-");
		assertTrue(new UserServiceBiz().UserLogin(telephone, "abc123", context));
		assertEquals("小雨伞", PrefUtils.getString(context, "nickname", null));
		// The manage screen and the left menu of a new MainActivity must both show the new
		// nickname.
		assertEquals("小雨伞", text(Robolectric.setupActivity(ManageActivity.class), R.id.tv_manage_user));
		assertEquals("小雨伞", text(Robolectric.setupActivity(MainActivity.class), R.id.tv_leftmenu_name));
	}

	@Test
	public void manageShowsUserAndLogoutClearsTheSession() throws Exception {
		// MainActivity is built first so the test can show that logout finishes it as well as the
		// manage screen.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ManageActivity manage = Robolectric.setupActivity(ManageActivity.class);
		assertEquals(telephone, text(manage, R.id.tv_manage_user));
		assertEquals(telephone, text(manage, R.id.manage_ll_tv_telephone));
		manage.findViewById(R.id.ll_manage_user).performClick();
		assertEquals(NickNameActivity.class.getName(),
				shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
		manage.findViewById(R.id.ll_change_password).performClick();
		assertEquals(ChangePasswordActivity.class.getName(),
				shadowOf(manage).getNextStartedActivity().getComponent().getClassName());

		// Exit must start LoginActivity, finish both screens, clear the login flag and the
		// telephone, and keep user_guide set so the guide is not shown again.
		manage.findViewById(R.id.iv_exit_manage).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
		assertTrue(manage.isFinishing());
		assertTrue(main.isFinishing());
		assertFalse(PrefUtils.getUserBoolean(context, "user_login", false));
		assertNull(PrefUtils.getString(context, "telephone", null));
		assertTrue("the guide stays seen", PrefUtils.getGuideBoolean(context, "user_guide", false));
	}
}
