/*
 * Drives MainActivity's avatar flow under Robolectric with native graphics, so Bitmaps hold real
 * pixels that can be compared. Before each test, a new account logs in against the server at base,
 * the user preferences are written, and Host.phoneOn prepares the phone. Each test opens the
 * avatar popup through choose and answers it with receiveResult. It then checks the ImageView, the
 * cached file under /sdcard/myImage2, and the bytes the server returns. Server checks poll through
 * awaitStoredAvatar, because the upload can arrive after the result is handled.
 */
package com.example.yusan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.example.yusan.myUtils.PhotoUtils;
import com.example.yusan.myUtils.PrefUtils;
import com.example.yusan.service.UserServiceBiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The avatar: take or pick a picture, upload it, download it on a later start (job 17). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

	/** The phone's media store, holding one picture. */
	public static class PhoneMediaStore extends ContentProvider {
		/**
		 * Static, so the test can set it before Robolectric creates the provider; every query
		 * returns this file path.
		 */
		static String picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor takes the caller's projection as its columns, and addRow needs one value
			// per column, so the app must ask for exactly one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { picture });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private String base;
	private String telephone;

	@Before
	public void loggedIn() throws Exception {
		base = StandIn.start();
		telephone = StandIn.newAccount("abc123");
		assertTrue(new UserServiceBiz().UserLogin(telephone, "abc123", context));
		PrefUtils.setUserBoolean(context, "user_login", true);
		PrefUtils.setString(context, "telephone", telephone);
		Host.phoneOn();
	}

	/** The avatar the stand-in holds for the logged-in user, or null. */
	private byte[] storedAvatar() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(
				base + "umbrella/v1/user/" + PrefUtils.getString(context, "user_id", null) + "/head").openConnection();
		// Any status other than 200, including when nothing was uploaded, counts as no avatar.
		if (con.getResponseCode() != 200) {
			return null;
		}
		try (InputStream in = con.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The avatar the stand-in holds once the app's upload has arrived. */
	private byte[] awaitStoredAvatar() throws Exception {
		// Polls for up to 8 seconds; a failed request counts as not yet stored rather than failing
		// the test.
		assertTrue(Host.runUntil(() -> {
			try {
				return storedAvatar() != null;
			} catch (Exception e) {
				return false;
			}
		}, 8000));
		return storedAvatar();
	}

	private static Drawable avatar(Activity main) {
		return ((ImageView) main.findViewById(R.id.iv_leftmenu_icon)).getDrawable();
	}

	/** Opens the icon popup once the start's avatar load is done, and picks an item. */
	private Intent choose(MainActivity main, int item) throws InterruptedException {
		// Waits first for the default person_login picture, so the start's own avatar load cannot
		// overwrite the result fed in afterwards.
		assertTrue(Host.runUntil(() -> shadowOf(avatar(main)).getCreatedFromResId() == R.drawable.person_login, 8000));
		main.findViewById(R.id.iv_leftmenu_icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
		// Returns the intent the popup item started for a result, which the caller then answers
		// with receiveResult.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	@Test
	public void photoFromTheCameraIsShownAndUploaded() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent camera = choose(main, R.id.tv_take_photos);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The picture goes in the "data" extra, where a camera capture intent returns its small
		// bitmap.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Bitmap shown = ((BitmapDrawable) avatar(main)).getBitmap();
		// A width of 40 and a red pixel show that the camera bitmap is displayed unscaled.
		assertEquals(40, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(5, 5));
		// The cache file is named after the phone number plus ".jpg".
		assertTrue(new File("/sdcard/myImage2/" + telephone + ".jpg").exists());
		// The server must hold exactly the JPEG bytes that Bitmap2Bytes makes from the shown
		// bitmap.
		assertArrayEquals(PhotoUtils.Bitmap2Bytes(shown), awaitStoredAvatar());
	}

	@Test
	public void cancelledCameraOrPickerKeepsTheAvatar() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent camera = choose(main, R.id.tv_take_photos);
		shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
		Intent pick = choose(main, R.id.tv_select_Photo);
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// Two cancelled results leave the default picture in place and upload nothing.
		assertEquals(R.drawable.person_login, shadowOf(avatar(main)).getCreatedFromResId());
		assertNull(storedAvatar());
	}

	@Test
	public void pickedPictureIsScaledShownAndUploaded() throws Exception {
		// A 1000x1400 picture saved to storage, larger than a phone screen, so the app has to
		// scale it.
		File picture = new File("/sdcard/myImage/picked-" + telephone + ".png");
		Bitmap big = Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			big.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PhoneMediaStore.picture = picture.getPath();
		// Registers PhoneMediaStore under the media authority, so the app's query for the picked
		// row reaches it.
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent pick = choose(main, R.id.tv_select_Photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		Bitmap shown = ((BitmapDrawable) avatar(main)).getBitmap();
		int width = main.getResources().getDisplayMetrics().widthPixels;
		// The shown width must be at most the screen width and at least half of it; for a
		// 480-pixel screen, that is 240 to 480.
		assertTrue(shown.getWidth() <= width && shown.getWidth() >= width / 2);
		assertArrayEquals(PhotoUtils.Bitmap2Bytes(shown), awaitStoredAvatar());
	}

	@Test
	public void startWithoutCacheDownloadsTheAvatarElseShowsTheDefault() throws Exception {
		MainActivity first = Robolectric.setupActivity(MainActivity.class);
		assertTrue("none stored: the default picture",
				Host.runUntil(() -> shadowOf(avatar(first)).getCreatedFromResId() == R.drawable.person_login, 8000));

		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		// Uploads directly through UserServiceBiz and deletes the cache, so the next start has to
		// download the avatar.
		new UserServiceBiz().uploadIcon(telephone + ".jpg", PhotoUtils.Bitmap2Bytes(photo), context);
		File cached = new File("/sdcard/myImage2/" + telephone + ".jpg");
		cached.delete();
		MainActivity next = Robolectric.setupActivity(MainActivity.class);
		// Waits until the avatar is no longer built from R.drawable.logo, then expects the
		// 20-pixel upload to be shown and cached again.
		assertTrue(Host.runUntil(() -> shadowOf(avatar(next)).getCreatedFromResId() != R.drawable.logo, 8000));
		assertEquals(20, ((BitmapDrawable) avatar(next)).getBitmap().getWidth());
		assertTrue(cached.exists());
	}
}
