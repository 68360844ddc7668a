/*
 * Drives the home screen's left menu under Robolectric and checks what each entry starts. Each
 * test begins in setUp, which starts StandIn, writes the user_login preference and calls
 * Host.phoneOn before MainActivity is built, so the activity comes up with that flag already set.
 * A menu click either starts an activity, which started() reads back, or opens a popup whose
 * buttons popupView() finds.
 */
package com.example.yusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.example.yusan.myUtils.PrefUtils;
import com.example.yusan.myUtils.UMShareUtil;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The left menu of the home screen (job 18). */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

	/**
	 * The application context, which is used for preference writes and for the shadowed package
	 * manager that install() registers share targets on.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// Written before setupActivity on purpose, so the flag is already stored when MainActivity
		// is created and reads it.
		PrefUtils.setUserBoolean(context, "user_login", true);
		Host.phoneOn();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Takes the oldest intent the activity started and removes it from Robolectric's queue, so
	 * each call returns the next one; tests click entries and read intents in the same order.
	 */
	private Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Reaches into the most recently shown popup only, so it must follow the click that opens that
	 * popup; views of earlier popups are no longer found this way.
	 */
	private View popupView(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** An app on the phone that takes shared text. */
	private void install(String packageName, String className) {
		// Adds the component, then an ACTION_SEND filter with the DEFAULT category and a
		// text/plain type, so a plain-text share intent resolves to this package.
		ComponentName share = new ComponentName(packageName, className);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// "text/plain" is a well-formed MIME type, so this branch is not expected to run;
			// wrapping the checked exception keeps callers free of a throws clause.
			throw new AssertionError(e);
		}
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(share, filter);
	}

	@Test
	public void menuIconOpensTheDrawer() {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
		main.findViewById(R.id.iv_slidingmenu).performClick();
		// Sixty 16 ms steps advance about 960 ms of looper time; computeScroll is called by hand
		// at each step because no real frames are drawn in the test, and it is what moves the
		// drawer's slide forward.
		for (int frame = 0; frame < 60; frame++) { // the frames the phone would draw while the drawer slides
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
	}

	@Test
	public void shareAimsAtEachAppOrSaysItIsMissing() {
		// Nothing is installed yet, so the Weibo button must show the not-installed toast instead
		// of starting a share.
		main.findViewById(R.id.ll_leftmenu_share).performClick();
		popupView(R.id.ib_sina_share).performClick();
		assertTrue(ShadowToast.showedToast("未安装微博！"));

		install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		install("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
		install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		// Each row holds the button name used as the assertion message, the expected target
		// package and an expected class, or null when only the package is checked. Only the
		// timeline row pins a class, because two activities in com.tencent.mm are installed and
		// the package alone would not tell them apart.
		String[][] expected = { { "ib_qq_share", "com.tencent.mobileqq", null },
				{ "ib_sina_share", "com.sina.weibo", null }, { "ib_wx_share", "com.tencent.mm", null },
				{ "ib_wxcircle_share", "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI" } };
		int[] ids = { R.id.ib_qq_share, R.id.ib_sina_share, R.id.ib_wx_share, R.id.ib_wxcircle_share };
		for (int i = 0; i < ids.length; i++) {
			popupView(ids[i]).performClick();
			Intent share = started();
			assertEquals(expected[i][0], Intent.ACTION_SEND, share.getAction());
			assertEquals(UMShareUtil.SHARE_TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
			// The share intent may be explicit or only package-scoped; this takes the component's
			// package when there is one and the intent's package otherwise, so either form passes.
			String target = share.getComponent() != null ? share.getComponent().getPackageName() : share.getPackage();
			assertEquals(expected[i][0], expected[i][1], target);
			if (expected[i][2] != null) {
				assertEquals(expected[i][2], share.getComponent().getClassName());
			}
		}
	}

	@Test
	public void entriesStartWhatTheyShould() {
		main.findViewById(R.id.ll_leftmenu_attention).performClick();
		Intent follow = started();
		assertEquals(Intent.ACTION_VIEW, follow.getAction());
		assertEquals(UMShareUtil.BIZ_PROFILE_URL, follow.getDataString());

		// The phone entry only opens a popup; the dial intent comes from clicking the number
		// inside it, and ACTION_DIAL opens the dialer without placing the call.
		main.findViewById(R.id.ll_leftmenu_phone).performClick();
		popupView(R.id.tv_customer_service_telephone).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		main.findViewById(R.id.ll_leftmenu_feedback).performClick();
		// Feedback is checked through FeedbackAgent's stored contact info, whose UserName must be
		// "1", not through a started intent.
		assertEquals("1", new FeedbackAgent(context).getUserInfo().getContact().get("UserName"));

		// The four remaining entries each start one activity, matched by class name in click
		// order.
		main.findViewById(R.id.ll_leftmenu_manage).performClick();
		assertEquals(ManageActivity.class.getName(), started().getComponent().getClassName());
		main.findViewById(R.id.ll_leftmenu_about).performClick();
		assertEquals(AboutActivity.class.getName(), started().getComponent().getClassName());
		main.findViewById(R.id.iv_question).performClick();
		assertEquals(QuestionActivity.class.getName(), started().getComponent().getClassName());
		main.findViewById(R.id.iv_e_shop).performClick();
		assertEquals(EShopActivity.class.getName(), started().getComponent().getClassName());
	}
}
