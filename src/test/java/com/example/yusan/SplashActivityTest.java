/*
 * Checks which screen SplashActivity opens after its delay, chosen by the user_guide and
 * user_login preferences: the guide with neither set, login once the guide is seen, main with both
 * set. Each test writes its preferences before nextScreen builds the activity.
 */
package com.example.yusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.example.yusan.myUtils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Nothing may start right after setup; peekNextStartedActivity leaves the queue intact, so
	 * after waiting up to 4000 ms for the activity to finish, getNextStartedActivity still returns
	 * the one intent it started.
	 */
	private String nextScreen() throws InterruptedException {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertNull("nothing opens before 2 s", shadowOf(splash).peekNextStartedActivity());
		Host.waitUntilFinishing(splash, 4000);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartOpensGuide() throws Exception {
		assertEquals(GuideActivity.class.getName(), nextScreen());
	}

	@Test
	public void guideSeenOpensLogin() throws Exception {
		PrefUtils.setGuideBoolean(context, "user_guide", true);
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}

	@Test
	public void loggedInOpensMain() throws Exception {
		PrefUtils.setGuideBoolean(context, "user_guide", true);
		PrefUtils.setUserBoolean(context, "user_login", true);
		assertEquals(MainActivity.class.getName(), nextScreen());
	}
}
