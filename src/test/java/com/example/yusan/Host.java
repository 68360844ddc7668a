package com.example.yusan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.example.yusan.service.MyBLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, played by Robolectric: BLE, Bluetooth on with an address, MyBLeService bound,
 * a media player that plays the alarm, the storage under /sdcard.
 */
public class Host {

	public static final String PHONE_MAC = "C4:0B:31:A2:5E:07";

	public static MyBLeService phoneOn() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress(PHONE_MAC);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (new File("/sdcard").mkdirs()) {
			System.out.println("host: created /sdcard, the phone's storage the app writes its pictures to");
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MyBLeService service = Robolectric.setupService(MyBLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyBLeService.class),
				service.onBind(new Intent(app, MyBLeService.class)));
		return service;
	}

	/** Waits, running the main looper, until the activity finishes. */
	public static void waitUntilFinishing(final android.app.Activity activity, long millis) throws InterruptedException {
		runUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return activity.isFinishing();
			}
		}, millis);
	}

	/** Runs the main looper until the condition holds or the time is up; tells whether it holds. */
	public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	/** Runs the main looper until a toast with this text was shown. */
	public static boolean toastShown(final String text) throws InterruptedException {
		return runUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ShadowToast.showedToast(text);
			}
		}, 8000);
	}
}
