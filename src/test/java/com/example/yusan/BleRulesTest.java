/*
 * Pins down BleUtils' byte conversions, BLEDao's null and boolean results on an empty table and a
 * one-row table, and BleSwipeListView's pull-to-refresh header. The DAO test also uses
 * ShadowCloseGuard to check that no cursor was left open. The header test sends touch events
 * straight to onTouchEvent and reads the header's top padding as its position.
 */
package com.example.yusan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.yusan.dao.BLEDao;
import com.example.yusan.entity.BLEInfo;
import com.example.yusan.myUtils.BleUtils;
import com.example.yusan.myView.BleSwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

/** The rules the umbrella jobs rest on: BleUtils' conversions, BLEDao's results, the pull header. */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void conversions() {
		assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0xBB, 0x0C, 0x0D, (byte) 0xEE, 0x0F },
				BleUtils.macAddressToBytes("AA:BB:0C:0D:ee:0F"));
		// An odd-length string drops its last digit, so "abc" becomes the single byte 0xAB.
		assertArrayEquals(new byte[] { (byte) 0xAB }, BleUtils.hexStringToBytes("abc"));
		assertNull(BleUtils.hexStringToBytes(""));
		assertNull(BleUtils.hexStringToBytes(null));
		// Output is uppercase with two digits per byte, and signed bytes are read as unsigned: -1
		// is "FF" and -128 is "80".
		assertEquals("00FF7F80", BleUtils.bytesToHexString(new byte[] { 0, -1, 127, -128 }));
	}

	@Test
	public void daoResults() {
		// Clears close-guard records left by earlier tests, so the final loop sees only this
		// test's.
		ShadowCloseGuard.reset();
		BLEDao dao = new BLEDao(context);
		// Lookups and changes on a missing address report null or false instead of throwing.
		assertNull(dao.getBleInfoByAddress("00:00:00:00:00:01"));
		assertFalse(dao.queryAddress("00:00:00:00:00:01"));
		assertFalse("an empty table has nothing to reset", dao.updateAllState());
		assertFalse(dao.updateState("00:00:00:00:00:01", "已连接"));
		assertFalse("icon outside 0 to 5", dao.add(new BLEInfo("00:00:00:00:00:02", "GOC-UMB", "断开", 6)));

		assertTrue(dao.add(new BLEInfo("00:00:00:00:00:03", "GOC-UMB", "断开", 5)));
		assertTrue(dao.queryAddress("00:00:00:00:00:03"));
		assertTrue(dao.updateState("00:00:00:00:00:03", "已连接"));
		assertTrue(dao.update("00:00:00:00:00:03", "伞", 2));
		BLEInfo info = dao.getBleInfoByAddress("00:00:00:00:00:03");
		assertEquals("伞", info.name);
		assertEquals(2, info.icon);
		assertEquals("已连接", info.state);
		// Resets every row's state to "断开" and reports true, since one row now exists.
		assertTrue(dao.updateAllState());
		assertEquals("断开", dao.getBleInfoByAddress("00:00:00:00:00:03").state);
		// A close-guard error that mentions Cursor means a query's cursor was never closed.
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			assertFalse("a cursor left open", open.getMessage().contains("Cursor"));
		}
	}

	private static void touch(BleSwipeListView list, int action, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal, and x stays at 10, so only y carries the pull.
		list.onTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void pullHeaderStates() {
		BleSwipeListView list = new BleSwipeListView(context);
		final int[] refreshes = { 0 };
		list.setOnRefreshListner(() -> refreshes[0]++);
		TextView title = (TextView) list.findViewById(R.id.tv_title);
		View header = (View) title.getParent();
		// The header is hidden by a negative top padding equal to its height, so the height is
		// read back from that padding.
		int height = -header.getPaddingTop();
		assertTrue("the header starts hidden", height > 0);

		touch(list, MotionEvent.ACTION_DOWN, 100);
		// Pulls 20 pixels past the header height; with a height of 60, for example, y moves from
		// 100 to 180.
		touch(list, MotionEvent.ACTION_MOVE, 100 + height + 20);
		assertEquals("正在刷新...", title.getText().toString());
		// Dropping back to half the height returns to the pull text.
		touch(list, MotionEvent.ACTION_MOVE, 100 + height / 2);
		assertEquals("下拉正在刷新", title.getText().toString());
		touch(list, MotionEvent.ACTION_UP, 100 + height / 2);
		assertEquals("a short pull does not refresh", 0, refreshes[0]);
		// A short release hides the header again at -height.
		assertEquals(-height, header.getPaddingTop());

		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 100 + height + 20);
		touch(list, MotionEvent.ACTION_UP, 100 + height + 20);
		assertEquals(1, refreshes[0]);
		// A full release shows the whole header at padding 0 and calls the listener exactly once.
		assertEquals(0, header.getPaddingTop());
		touch(list, MotionEvent.ACTION_MOVE, 500);
		assertEquals("no pull while refreshing", 0, header.getPaddingTop());

		// true selects the success text, and the header is hidden again.
		list.onRefreshComplete(true);
		assertEquals("刷新成功！", title.getText().toString());
		assertEquals(-height, header.getPaddingTop());
	}
}
