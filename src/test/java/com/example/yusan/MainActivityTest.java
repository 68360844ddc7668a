/*
 * Exercises MainActivity's Bluetooth LE flow: scanning fills the list, connecting writes setup
 * frames and pairs, and the detail view rings, closes, renames and re-icons an umbrella.
 * Host.phoneOn returns the MyBLeService whose media player and gallery flag the tests read.
 * Umbrella acts as the device at ADDRESS: it advertises, accepts a connection, records written
 * values as hex strings and sends frames back. connect() is the shared path to the paired state,
 * so tests that call it first index umbrella.written() from 5 on. Most steps idle the main looper
 * so that work posted there runs before the assertions.
 */
package com.example.yusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yusan.dao.BLEDao;
import com.example.yusan.entity.BLEInfo;
import com.example.yusan.myUtils.PrefUtils;
import com.example.yusan.service.MyBLeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The home screen and the umbrellas over Bluetooth (jobs 11 to 15). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Both the umbrella's advertisement and the BLEDao lookups use this address; the scan test
	 * adds a second device at a different address that must not be listed.
	 */
	private static final String ADDRESS = "D0:B5:C2:00:11:22";
	private MyBLeService service;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Umbrella umbrella;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		PrefUtils.setUserBoolean(RuntimeEnvironment.getApplication(), "user_login", true);
		service = Host.phoneOn();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Runs what was posted to the main looper while the activity came up, before any test
		// acts.
		shadowOf(Looper.getMainLooper()).idle();
		umbrella = new Umbrella(ADDRESS, "GOC-UMB-01");
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.lv_bluetooth);
	}

	private BaseAdapter rows() {
		// The list carries a pull header, so its adapter is a HeaderViewListAdapter; rows are
		// counted on the wrapped adapter so the header is left out.
		return (BaseAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private View row() {
		// Builds position 0 afresh with no recycled view, so each call reflects the adapter's
		// current data.
		return rows().getView(0, null, list());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int drawn(View view, int id) {
		// Returns the resource id the drawable was created from, so icons can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Finds, connects and pairs the umbrella as the app's list row does. */
	private void connect() throws Exception {
		// Waits up to 5000 ms for exactly five writes, then sends the reply frame that puts the
		// app into the paired state; the final idle delivers its effects to the UI.
		umbrella.advertise();
		row().findViewById(R.id.bt_ble_connect).performClick();
		umbrella.acceptConnection();
		assertTrue(Host.runUntil(() -> umbrella.written().size() == 5, 5000));
		umbrella.send(0x24, 0x02, 0x00, 0x26, 0x0d);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanListsUmbrellasOnceAndPullRescans() {
		umbrella.advertise();
		idle(100);
		// The count of 2 includes the pull header.
		assertEquals("the pull header and the umbrella's row, while the scan runs", 2, list().getChildCount());
		// Advertising the same address again, and a device with a different name, must still leave
		// one row: the address is not listed twice and the other device is skipped.
		umbrella.advertise();
		new Umbrella("D0:B5:C2:00:11:33", "Mi Band 3").advertise();
		assertEquals(1, rows().getCount());
		BLEInfo stored = new BLEDao(main).getBleInfoByAddress(ADDRESS);
		assertEquals("GOC-UMB-01", stored.name);
		// A newly found umbrella is stored with the disconnected state text.
		assertEquals("断开", stored.state);
		assertEquals("GOC-UMB-01", text(row(), R.id.tv_ble_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_wait_img).getVisibility());

		// After 10 s of looper time the scan is over and the wait image is hidden; because a
		// device was found, the not-found toast must be absent.
		idle(10000);
		assertEquals(View.GONE, main.findViewById(R.id.iv_wait_img).getVisibility());
		assertFalse(ShadowToast.showedToast("没有搜索到雨伞！"));
		// A down, a 300-pixel downward move and an up, all with one timestamp, act as a pull on
		// the list; it must clear the rows and rescan, which the single advertise after it proves
		// by refilling the list to one row.
		long t = SystemClock.uptimeMillis();
		list().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals(0, rows().getCount());
		umbrella.advertise();
		assertEquals(1, rows().getCount());
	}

	@Test
	public void noUmbrellaFoundGivesTheHint() {
		// With no advertisement during the 10 s, the scan must end with the not-found toast.
		idle(10000);
		assertTrue(ShadowToast.showedToast("没有搜索到雨伞！"));
	}

	@Test
	public void phoneWithoutBleClosesTheHomeAtOnce() {
		// BLE support is switched off before a new activity is created; only create() runs, and
		// the LE scan callback count taken before is compared afterwards to show that no scan
		// started.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		int scans = shadowOf(adapter).getLeScanCallbacks().size();
		ActivityController<MainActivity> unsupported = Robolectric.buildActivity(MainActivity.class).create();
		assertTrue(ShadowToast.showedToast("本机系统过低,不支持此蓝牙！"));
		assertTrue(unsupported.get().isFinishing());
		assertEquals("no scan started", scans, shadowOf(adapter).getLeScanCallbacks().size());
		unsupported.destroy();
	}

	@Test
	public void connectWritesTheFramesAndPairs() throws Exception {
		connect();
		// Compared as a whole list, so both the frames and their write order are fixed.
		assertEquals(Arrays.asList("0100", "242006C40B31A25E07820D", "24EC6FE156699C04988443", "24500" + "0A50D",
				"244000950D"), umbrella.written());
		assertTrue(service.gallery);
		View row = row();
		assertEquals("已连接", text(row, R.id.tv_ble_status));
		// A connected row hides its connect button and shows the detail icon.
		assertEquals(View.GONE, row.findViewById(R.id.bt_ble_connect).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_inscan).getVisibility());
	}

	@Test
	public void detailRingsTheUmbrellaAndClosesTheConnection() throws Exception {
		connect();
		// Opening the detail hides the list, shows the scan panel and draws umbrella_0 as the main
		// image.
		row().findViewById(R.id.iv_inscan).performClick();
		assertEquals(R.drawable.umbrella_0, drawn(main.getWindow().getDecorView(), R.id.iv_main_umbrella));
		assertEquals(View.GONE, list().getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_scan).getVisibility());

		// Each press writes the same frame, at indices 5 and 6 after connect's five, and the alert
		// icon goes visible and then gone, so the button toggles the ring on and off.
		main.findViewById(R.id.iv_ble_scan).performClick();
		assertEquals("241000650D", umbrella.written().get(5));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_alert_dialog_icon).getVisibility());
		main.findViewById(R.id.iv_ble_scan).performClick();
		assertEquals("241000650D", umbrella.written().get(6));
		assertEquals(View.GONE, main.findViewById(R.id.iv_alert_dialog_icon).getVisibility());

		// Closing asks for confirmation; only after the positive button do frame 7 get written,
		// the GATT connection drop and the row return to disconnected with the list back in view.
		main.findViewById(R.id.iv_ble_colse).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("246000B50D", umbrella.written().get(7));
		assertFalse(umbrella.gatt().isConnected());
		assertEquals("断开", text(row(), R.id.tv_ble_status));
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_main_scan).getVisibility());
	}

	@Test
	public void umbrellaFindsThePhoneAndReportsItsBattery() throws Exception {
		connect();
		// Two pause and resume cycles come before the umbrella's find-phone frame; exactly one
		// dialog must show, which would fail if each resume added its own.
		controller.pause().resume().pause().resume();
		umbrella.send(0x24, 0x01, 0x00, 0x25, 0x0d);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("one dialog however often the screen resumed", 1, ShadowDialog.getShownDialogs().size());
		// The service's player must loop until the dialog's positive button, which stops it and
		// closes the dialog.
		MediaPlayer player = service.getMediaPlayer();
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("亲，你是否找到手机？"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isPlaying());
		assertFalse(dialog.isShowing());

		// Two battery frames differ only in their fourth value: with 50 no low-battery toast
		// appears, with 10 it does.
		umbrella.send(0x24, 0x04, 0x01, 50, 0x0d);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast("亲，雨伞电量低，请充电！"));
		umbrella.send(0x24, 0x04, 0x01, 10, 0x0d);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("亲，雨伞电量低，请充电！"));
	}

	@Test
	public void weakSignalRingsTheAntiLossAlarmOnlyOncePaired() throws Exception {
		umbrella.advertise();
		row().findViewById(R.id.bt_ble_connect).performClick();
		umbrella.acceptConnection();
		// The weak signal is set before pairing, and after 1600 ms the alarm must stay silent;
		// only after the pairing frame and another 1600 ms does the same signal start the player
		// and the anti-loss dialog.
		umbrella.gatt().setRssi(-85);
		idle(1600);
		assertFalse(service.getMediaPlayer().isPlaying());

		umbrella.send(0x24, 0x03, 0x00, 0x27, 0x0d);
		idle(1600);
		assertTrue(service.getMediaPlayer().isPlaying());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("亲，不要扔下我！"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.getMediaPlayer().isPlaying());
	}

	@Test
	public void updatePopupRenamesAndReicons() throws Exception {
		connect();
		row().findViewById(R.id.iv_inscan).performClick();
		// The update popup must open with the current name filled in.
		main.findViewById(R.id.iv_main_update).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView();
		EditText name = (EditText) view.findViewById(R.id.et_ble_update);
		assertEquals("GOC-UMB-01", name.getText().toString());
		// A name of only a space counts as empty: the toast appears and the popup stays open, so
		// nothing is saved.
		name.setText(" ");
		view.findViewById(R.id.tv_ble_update_save).performClick();
		assertTrue(ShadowToast.showedToast("雨伞名称不能为空！"));
		assertTrue(popup.isShowing());

		name.setText("我的伞");
		// Choosing icon 3 and saving closes the popup and stores the name, icon 3 and the
		// connected state; the row and the detail image both switch to umbrella_3.
		view.findViewById(R.id.iv_ble_update_3).performClick();
		view.findViewById(R.id.tv_ble_update_save).performClick();
		assertFalse(popup.isShowing());
		BLEInfo stored = new BLEDao(main).getBleInfoByAddress(ADDRESS);
		assertEquals("我的伞", stored.name);
		assertEquals(3, stored.icon);
		assertEquals("已连接", stored.state);
		assertEquals("我的伞", text(row(), R.id.tv_ble_name));
		assertEquals(R.drawable.umbrella_3, drawn(row(), R.id.iv_ble_icon));
		assertEquals(R.drawable.umbrella_3, drawn(main.getWindow().getDecorView(), R.id.iv_main_umbrella));
	}

	@Test
	public void doubleBackExits() {
		// The same event object is sent twice with no time passing between, like the login
		// screen's double-back test.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.showedToast("再按一次推出程序！"));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
