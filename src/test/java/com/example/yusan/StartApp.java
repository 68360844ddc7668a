package com.example.yusan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric as a phone would: SplashActivity, its 2 s, then the screen it
 * opens, printed and saved as target/start.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIn.start(); // the servers the app would call are the stand-in, on loopback
		Host.phoneOn();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Host.waitUntilFinishing(splash, 4000);
		// Null when the splash started nothing, and then the next line throws a
		// NullPointerException.
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());
		// Passing the splash's intent lets the screen read the extras it was started with.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Runs the tasks posted to the main looper, so the screenshot shows their results.
		shadowOf(Looper.getMainLooper()).idle();
		save(screen, new File("target/start.png"));
	}

	static void save(Activity screen, File file) throws Exception {
		View root = screen.getWindow().getDecorView();
		// createBitmap throws when width or height is 0, so the screen must already be laid out by
		// setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless; the quality argument has no effect for it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot saved: " + file.getAbsolutePath());
	}
}
