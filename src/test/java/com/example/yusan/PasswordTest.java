/*
 * Runs the forgotten-password and change-password screens against StandIn accounts and confirms
 * each result by logging in through UserServiceBiz. StandIn.code returns the verification code
 * issued for a number, which the test types into the form.
 */
package com.example.yusan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.example.yusan.myUtils.PrefUtils;
import com.example.yusan.service.UserServiceBiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forgotten password (Login → ForgetPasswordActivity) and changed password (Manage → ChangePasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void forgottenPasswordIsResetWithTheCode() throws Exception {
		String telephone = StandIn.newAccount("abc123");
		ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
		type(forget, R.id.et_forget_password_telephone, telephone);
		forget.findViewById(R.id.bt_forget_password_testgetcode).performClick();
		// The code request for a registered number is confirmed by toast before the code is read
		// back.
		assertTrue(Host.toastShown("验证码已发送！"));
		type(forget, R.id.et_forget_password_password, "new456");
		type(forget, R.id.et_forget_password_authcode, StandIn.code(telephone));
		forget.findViewById(R.id.bt_forget_password_finish).performClick();
		Host.waitUntilFinishing(forget, 8000);
		assertTrue(Host.toastShown("找回密码成功！"));
		UserServiceBiz biz = new UserServiceBiz();
		// The new password must work and the old one fail, which shows the password was replaced.
		assertTrue(biz.UserLogin(telephone, "new456", forget));
		assertFalse(biz.UserLogin(telephone, "abc123", forget));
	}

	@Test
	public void unknownNumberGetsNoCode() throws Exception {
		// newNumber gives a number with no account, so the code request is refused.
		String telephone = StandIn.newNumber();
		ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
		type(forget, R.id.et_forget_password_telephone, telephone);
		forget.findViewById(R.id.bt_forget_password_testgetcode).performClick();
		assertTrue(Host.toastShown("账号不存在！"));
	}

	@Test
	public void changePasswordChecksThenChanges() throws Exception {
		String telephone = StandIn.newAccount("abc123");
		// The telephone preference is written before the activity is built, because the change is
		// made for the stored number.
		PrefUtils.setString(RuntimeEnvironment.getApplication(), "telephone", telephone);
		ChangePasswordActivity change = Robolectric.setupActivity(ChangePasswordActivity.class);
		type(change, R.id.et_change_password_password, "abc123");
		type(change, R.id.et_change_new_password1, "new456");
		// "new4" is too short and gives the format toast; "new457" has a valid format but does not
		// match the first entry and gives the mismatch toast.
		type(change, R.id.et_change_new_password2, "new4");
		change.findViewById(R.id.bt_change_password_finish).performClick();
		assertTrue(Host.toastShown("密码格式不正确！"));
		type(change, R.id.et_change_new_password2, "new457");
		change.findViewById(R.id.bt_change_password_finish).performClick();
		assertTrue(Host.toastShown("请确认新密码一致！"));

		// The new passwords match but the current one is wrong, so the change fails and the screen
		// stays open.
		type(change, R.id.et_change_password_password, "wrong1");
		type(change, R.id.et_change_new_password2, "new456");
		change.findViewById(R.id.bt_change_password_finish).performClick();
		assertTrue(Host.toastShown("修改密码失败！"));
		assertFalse(change.isFinishing());

		// With the right current password the screen finishes, and logging in with new456 then
		// works.
		type(change, R.id.et_change_password_password, "abc123");
		change.findViewById(R.id.bt_change_password_finish).performClick();
		Host.waitUntilFinishing(change, 8000);
		assertTrue(Host.toastShown("修改密码成功！"));
		assertTrue(new UserServiceBiz().UserLogin(telephone, "new456", change));
	}
}
