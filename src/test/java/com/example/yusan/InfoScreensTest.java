/*
 * Checks that the about and question screens' back buttons finish them. It also drives the shop's
 * WebView through its client callbacks and the back key.
 */
package com.example.yusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** About, questions (job 9) and the e-shop (job 10). */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Test
	public void aboutAndQuestionsOpenAndClose() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.about_goback).performClick();
		assertTrue(about.isFinishing());
		QuestionActivity question = Robolectric.setupActivity(QuestionActivity.class);
		question.findViewById(R.id.question_goback).performClick();
		assertTrue(question.isFinishing());
	}

	private static void back(EShopActivity shop) {
		// Both halves of the key press are sent, because an activity's default back handling runs
		// on key up.
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void shopLoadsWaitsKeepsLinksAndGoesBackFirst() {
		EShopActivity shop = Robolectric.setupActivity(EShopActivity.class);
		WebView web = (WebView) shop.findViewById(R.id.web_shop);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://www.eshop.example", shadow.getLastLoadedUrl());

		WebViewClient client = shadow.getWebViewClient();
		View wait = shop.findViewById(R.id.tv_wait);
		// The wait view shows while a page loads and hides once it finishes.
		client.onPageStarted(web, "http://www.eshop.example", null);
		assertEquals(View.VISIBLE, wait.getVisibility());
		client.onPageFinished(web, "http://www.eshop.example");
		assertEquals(View.GONE, wait.getVisibility());

		// Returning true after loading the link in the same WebView keeps navigation inside the
		// activity.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.eshop.example/umbrella"));
		assertEquals("http://www.eshop.example/umbrella", shadow.getLastLoadedUrl());

		// With history, Back goes back one page and the activity stays open; without history, Back
		// finishes it.
		shadow.setCanGoBack(true);
		back(shop);
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(shop.isFinishing());
		shadow.setCanGoBack(false);
		back(shop);
		assertTrue(shop.isFinishing());
	}
}
