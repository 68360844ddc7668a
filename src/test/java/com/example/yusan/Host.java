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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, played by Robolectric: BLE, Bluetooth on with an address, MyBLeService bound,
 * a media player that plays the alarm when given its MP3, the storage under /sdcard.
 */
public class Host {

	/**
	 * Set as the adapter's address, so the app reads it as this phone's Bluetooth address.
	 */
	public static final String PHONE_MAC = "C4:0B:31:A2:5E:07";

	public static MyBLeService phoneOn() {
		Application app = RuntimeEnvironment.getApplication();
		// Declared so the app sees BLE as supported.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress(PHONE_MAC);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (new File("/sdcard").mkdirs()) {
			System.out.println("host: created /sdcard, the phone's storage the app writes its pictures to");
		}
		// The phone's player decodes what starts at the offset it is given; only an MP3 frame plays.
		DataSource.setFileDescriptorTransform((fd, offset) -> startsAnMp3Frame(fd, offset) ? "mp3" : fd + "@" + offset);
		// Only sources mapped to "mp3" get media info, 3000 ms long and prepared at once; all
		// others get none.
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> source.equals(DataSource.toDataSource("mp3")) ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null);
		MyBLeService service = Robolectric.setupService(MyBLeService.class);
		// Binding MyBLeService returns this same instance's binder, so the app and the test share
		// one service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyBLeService.class),
				service.onBind(new Intent(app, MyBLeService.class)));
		return service;
	}

	private static boolean startsAnMp3Frame(FileDescriptor fd, long offset) {
		ByteBuffer sync = ByteBuffer.allocate(2);
		try {
			// The positional read leaves the descriptor's position alone; the stream stays open
			// because closing it would close fd itself.
			new FileInputStream(fd).getChannel().read(sync, offset);
		} catch (IOException e) {
			return false;
		}
		// MP3 frame sync is eleven set bits: all of the first byte and the top three of the
		// second.
		return (sync.get(0) & 0xFF) == 0xFF && (sync.get(1) & 0xE0) == 0xE0;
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
		// Runs queued main-thread work before the first check.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a condition met right at the deadline still counts.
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
