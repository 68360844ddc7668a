/*
 * Drives RegisterActivity: asking for a code checks that the number is free and sends a code, and
 * the code read back from StandIn then completes registration. Outcomes are confirmed through
 * UserServiceBiz, by logging in or by checkPhone.
 */
package com.example.yusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.example.yusan.service.UserServiceBiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/**
	 * Only fills the fields; tests click either the code button or finish themselves.
	 */
	private RegisterActivity register(String telephone, String password) {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		((EditText) register.findViewById(R.id.et_register_telephone)).setText(telephone);
		((EditText) register.findViewById(R.id.et_register_password)).setText(password);
		return register;
	}

	@Test
	public void codeFromServerRegistersAndOpensLogin() throws Exception {
		String telephone = StandIn.newNumber();
		RegisterActivity register = register(telephone, "abc123");
		Button getCode = (Button) register.findViewById(R.id.bt_register_testgetcode);
		// One click must give two toasts, number available and then code sent, after which the
		// button shows a countdown and ignores clicks.
		getCode.performClick();
		assertTrue(Host.toastShown("此手机号可用！"));
		assertTrue(Host.toastShown("验证码已发送！"));
		assertTrue(getCode.getText().toString().endsWith("后重新发送"));
		assertFalse(getCode.isClickable());
		// 61 seconds of looper time is enough for the countdown to run out, after which the
		// original label and clickability are back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isClickable());

		((EditText) register.findViewById(R.id.et_authcode)).setText(StandIn.code(telephone));
		register.findViewById(R.id.bt_finish).performClick();
		Host.waitUntilFinishing(register, 8000);
		assertTrue(Host.toastShown("注册成功！"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new UserServiceBiz().UserLogin(telephone, "abc123", register));
	}

	@Test
	public void takenNumberGetsNoCode() throws Exception {
		String telephone = StandIn.newAccount("abc123");
		register(telephone, "abc123").findViewById(R.id.bt_register_testgetcode).performClick();
		assertTrue(Host.toastShown("用户已存在！"));
		// No code may have been issued for an existing number.
		assertNull(StandIn.code(telephone));
	}

	@Test
	public void wrongCodeDoesNotRegister() throws Exception {
		String telephone = StandIn.newNumber();
		RegisterActivity register = register(telephone, "abc123");
		register.findViewById(R.id.bt_register_testgetcode).performClick();
		assertTrue(Host.toastShown("验证码已发送！"));
		String code = StandIn.code(telephone);
		((EditText) register.findViewById(R.id.et_authcode)).setText(code.equals("000000") ? "000001" : "000000");
		register.findViewById(R.id.bt_finish).performClick();
		assertTrue(Host.toastShown("验证码无效！"));
		assertFalse(register.isFinishing());
		// checkPhone returning false for the number is the test's evidence that no account was
		// created.
		assertFalse(new UserServiceBiz().checkPhone(telephone));
	}
}
