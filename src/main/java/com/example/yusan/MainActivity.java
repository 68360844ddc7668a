/*
 * Main screen of an umbrella companion app: it checks for Bluetooth LE, binds to MyBLeService,
 * registers a receiver for the service's broadcasts and scans for ten seconds, listing only
 * devices whose name contains "goc-umb". MyBleAdapter shows the shared `lists` field, and each
 * row's state and icon come from BLEDao, looked up by address. The receiver writes connect and
 * disconnect results into BLEDao and refreshes the list. On discovery it looks up the `write`
 * characteristic, which later button clicks reuse. A connect tap therefore needs the service
 * bound, and alarm commands need discovery to have run first. Background threads fetch the weather
 * for the located city and load the avatar, then hand the results to mHandler, which updates the
 * views on the main thread.
 */
package com.example.yusan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yusan.dao.BLEDao;
import com.example.yusan.entity.BLEInfo;
import com.example.yusan.entity.WeatherInfo;
import com.example.yusan.myUtils.BleUtils;
import com.example.yusan.myUtils.GetuiUtils;
import com.example.yusan.myUtils.HintUtils;
import com.example.yusan.myUtils.LocationUtils;
import com.example.yusan.myUtils.MyTimeUtlis;
import com.example.yusan.myUtils.MyWeatherUtils;
import com.example.yusan.myUtils.PhotoUtils;
import com.example.yusan.myUtils.PrefUtils;
import com.example.yusan.myUtils.ShowPopwindowUtils;
import com.example.yusan.myUtils.UMShareUtil;
import com.example.yusan.myView.BleSwipeListView;
import com.example.yusan.service.MyBLeService;
import com.example.yusan.service.UserServiceBiz;
import com.igexin.sdk.PushManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

public class MainActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Set to the newest instance in onCreate, so code outside the class can reach this activity
	 * and its public views.
	 */
	public static MainActivity instance = null;
	private ImageView iv_slidingmenu;
	private ImageView iv_e_shop;
	public TextView tv_leftmenu_name;
	private DrawerLayout mDrawerLayout;
	private LinearLayout ll_leftmenu_manage;
	private LinearLayout ll_leftmenu_about;
	private LinearLayout ll_leftmenu_share;
	private LinearLayout ll_leftmenu_attention;
	private LinearLayout ll_leftmenu_phone;
	private LinearLayout ll_leftmenu_feedback;
	private RelativeLayout rl_main;
	private RelativeLayout rl_customer_service;
	public TextView tv_ble_update_save;
	private ShowPopwindowUtils showPopwindowUtils;
	private File file;
	private File file2;
	private ImageView iv_leftmenu_icon;
	private UserServiceBiz userServiceBiz;
	private int windowWidth;
	private int windowHeight;
	private String cityName;
	private BLEDao bleDao = null;
	private ImageView iv_main_item_goback;
	private ImageView iv_question;
	private ImageView iv_main_update;
	private ImageView iv_home_weather;
	public TextView tv_home_temperature;
	private LinearLayout ll_home_weather;
	public TextView tv_weather_date1;
	public TextView tv_weather_date2;
	public TextView tv_weather_date3;
	public TextView tv_weather_date4;
	public TextView tv_weather_location;
	public TextView tv_weather_ziwaixian;
	public TextView tv_weather_direct;
	public TextView tv_weather_yundong;
	public TextView tv_weather_pm25;
	/**
	 * Tracks whether the weather panel is open; each weather tap flips it and shows or hides
	 * rl_weather to match.
	 */
	private boolean rl_weather_status = false;
	public TextView tv_weather_week1;
	public TextView tv_weather_weather1;
	public TextView tv_weather_temperature1;
	public TextView tv_weather_temperature2;
	public TextView tv_weather_temperature3;
	public TextView tv_weather_temperature4;
	private ImageView iv_weather_weather1;
	private ImageView iv_weather_weather2;
	private ImageView iv_weather_weather3;
	private ImageView iv_weather_weather4;
	/**
	 * True only when location is on and a city name was resolved; a weather tap with it false
	 * shows a hint instead of the panel.
	 */
	private boolean GPSisOpen = false;
	private RelativeLayout rl_weather;
	private ImageView iv_main_umbrella;
	private boolean showbt_ble_connect = false;
	private BleSwipeListView lv_bluetooth;
	private ImageView iv_ble_scan;
	private ImageView iv_wait_img;
	private Animation animation;
	/**
	 * True while the alarm animation is showing; the second iv_ble_scan tap and the delayed
	 * message 3 both clear it.
	 */
	private boolean isclose = false;
	private ImageView iv_ble_colse;
	private MyBleAdapter myBleAdapter;
	private RelativeLayout rl_main_scan;
	private LinearLayout ll_main_update;
	/**
	 * Filled from the service once services are discovered; the first six entries go into the two
	 * connection frames.
	 */
	private byte[] mac_byte;
	private static int myState = 0;
	/**
	 * Records the list position of the row whose iv_inscan button was tapped last.
	 */
	private int MyPosition = -1;
	private MediaPlayer mp;
	private ImageView iv_alert_dialog_icon;
	private boolean recover = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		instance = this;
		// The screen size is kept so gallery photos can be scaled to it in onActivityResult.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		windowWidth = metric.widthPixels;
		windowHeight = metric.heightPixels;
		density = metric.density;
		System.out.println("density============" + density);
		// Without BLE the activity finishes before bleDao is assigned, before the service is bound
		// and before the receiver is registered.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			HintUtils.showHint(this, "\u672c\u673a\u7cfb\u7edf\u8fc7\u4f4e,\u4e0d\u652f\u6301\u6b64\u84dd\u7259\uff01");
			finish();
			return;
		}
		// The adapter can be null on hardware without Bluetooth, so later checks test it before
		// starting a scan.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// initView must run first, because the lines below use lv_bluetooth and iv_wait_img.
		initView();
		// Created on the main thread, so the delayed scan-stop Runnable also runs there and may
		// touch views.
		mscanHandler = new Handler();
		userServiceBiz = new UserServiceBiz();
		bleDao = new BLEDao(this);
		showPopwindowUtils = new ShowPopwindowUtils();

		Intent gattServiceIntent = new Intent(this, MyBLeService.class);
		// Binding is asynchronous: myBLeService stays null until onServiceConnected runs, so every
		// handler that calls it relies on the bind having finished.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());
		// When Bluetooth is off the user is asked to turn it on. The scan below is then skipped
		// and starts instead from the REQUEST_ENABLE_BT branch of onActivityResult.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

		// Building the adapter also creates the shared `lists`, so this must happen before any
		// scan result or refresh touches that list.
		myBleAdapter = new MyBleAdapter(this);
		lv_bluetooth.setAdapter(myBleAdapter);

		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			// The animation is loaded only when Bluetooth is on here or after it is turned on; the
			// refresh listener and the connect button reuse it.
			animation = AnimationUtils.loadAnimation(this, R.anim.wait_anim);
			scanLeDevice(true);
			iv_wait_img.setVisibility(View.VISIBLE);
			iv_wait_img.startAnimation(animation);

		}

		// Pull-to-refresh disconnects, empties the list, resets firstConnect so the next row tap
		// connects again, and starts a new ten-second scan.
		lv_bluetooth.setOnRefreshListner(new BleSwipeListView.OnRefreshListner() {

			@Override
			public void onRefresh() {
				if (lists != null) {
					lists.clear();
				}
				myBLeService.disconnect();
				lists.clear();
				firstConnect = true;
				recover = true;
				myBleAdapter.notifyDataSetChanged();
				scanLeDevice(true);
				iv_wait_img.setVisibility(View.VISIBLE);
				iv_wait_img.startAnimation(animation);
			}
		});

		// Two folders: the first receives camera photos, and the second is the avatar cache that
		// thread t2 reads. mkdir creates only the last path level.
		file = new File("/sdcard/myImage/");
		file2 = new File("/sdcard/myImage2/");
		if (!file.exists()) {
			file.mkdir();
		}
		if (!file2.exists()) {
			file2.mkdir();
		}

		// Weather is fetched only when location is on and a city name comes back; the city is also
		// set as a push tag for this client.
		if (LocationUtils.isOPen(this)) {
			GPSisOpen = true;
			cityName = LocationUtils.getCNBylocation(this);
			System.out.println("GPS\u662f\u5426\u6253\u5f00=========");
			System.out.println("cityName==========" + cityName);
			if (cityName != null) {
				PushManager.getInstance().getClientid(this);
				GetuiUtils.setTag(cityName, this);
				// The HTTP request runs off the main thread; its raw text, which may be null,
				// reaches mHandler as message 1.
				Thread t = new Thread() {
					@Override
					public void run() {
						super.run();
						String totalResult = MyWeatherUtils
								.getRequest(cityName);
						System.out.println("totalResult ============"
								+ totalResult);
						Message obtain = new Message();
						obtain.what = 1;
						obtain.obj = totalResult;
						mHandler.sendMessage(obtain);
					}
				};
				t.start();
			} else {
				// A null city name turns the flag back off, so the weather tap shows the hint.
				GPSisOpen = false;
			}
		}

		// Load the user's avatar from the local cache or download it
		Thread t2 = new Thread() {
			@Override
			public void run() {
				super.run();
				// The cache file is named after the stored telephone value. If that file is
				// missing the icon is downloaded, otherwise it is decoded from disk; a null result
				// makes message 2 show the default picture.
				String telephone = PrefUtils.getString(MainActivity.this,
						"telephone", null);
				System.out.println("telephone =========== " + telephone);
				File file = new File("/sdcard/myImage2/" + telephone + ".jpg");
				System.out.println("file.exists()=========" + file.exists());
				Bitmap icon = null;
				if (!file.exists()) {
					System.out.println("\u662f\u5426\u5b58\u5728==============");
					icon = userServiceBiz
							.downloadIcon(telephone, MainActivity.this);
				} else {
					icon = BitmapFactory.decodeFile("/sdcard/myImage2/"
							+ telephone + ".jpg");
				}

				Message obtain = new Message();
				obtain.what = 2;
				obtain.obj = icon;
				mHandler.sendMessage(obtain);

			}
		};
		t2.start();

	}

	/**
	 * Runs on the main thread. Message 1 carries the weather response text, 2 the avatar bitmap,
	 * and 3 the delayed alarm stop.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:

				String totalResult = (String) msg.obj;
				// A null response, meaning the request gave nothing, leaves every weather view as
				// it was.
				if (totalResult != null) {
					WeatherInfo weatherInfo = MyWeatherUtils
							.parseJson(totalResult);
					System.out.println("weatherInfo==========" + weatherInfo);

					String dayWeather1 = weatherInfo.getDayWeather1();
					String dayWeather2 = weatherInfo.getDayWeather2();
					String dayWeather3 = weatherInfo.getDayWeather3();
					String dayWeather4 = weatherInfo.getDayWeather4();

					// setImg picks one of five drawables from the weather text; the home icon and
					// the first forecast icon both use day one.
					MyWeatherUtils
							.setImg(iv_home_weather, dayWeather1,
									R.drawable.home_fine,
									R.drawable.home_cloudy,
									R.drawable.home_little_rain,
									R.drawable.home_big_rain,
									R.drawable.home_snow);
					MyWeatherUtils.setImg(iv_weather_weather1, dayWeather1,
							R.drawable.weather_fine, R.drawable.weather_cloudy,
							R.drawable.weather_little_rain,
							R.drawable.weather_big_rain,
							R.drawable.weather_snow);
					MyWeatherUtils.setImg(iv_weather_weather2, dayWeather2,
							R.drawable.weather_fine, R.drawable.weather_cloudy,
							R.drawable.weather_little_rain,
							R.drawable.weather_big_rain,
							R.drawable.weather_snow);
					MyWeatherUtils.setImg(iv_weather_weather3, dayWeather3,
							R.drawable.weather_fine, R.drawable.weather_cloudy,
							R.drawable.weather_little_rain,
							R.drawable.weather_big_rain,
							R.drawable.weather_snow);
					MyWeatherUtils.setImg(iv_weather_weather4, dayWeather4,
							R.drawable.weather_fine, R.drawable.weather_cloudy,
							R.drawable.weather_little_rain,
							R.drawable.weather_big_rain,
							R.drawable.weather_snow);

					// Each temperature line is built as the night value, "~", the day value and a
					// unit sign; for example night 5 and day 12 give "5~12" followed by that sign.
					tv_home_temperature.setText(weatherInfo.getTemperature()
							+ "\u2103");
					tv_weather_date1.setText(weatherInfo.getDate1());
					tv_weather_week1.setText("\u661f\u671f" + weatherInfo.getWeek1());
					tv_weather_weather1.setText(weatherInfo.getDayWeather1());
					tv_weather_temperature1.setText(weatherInfo
							.getNightTemperature1()
							+ "~"
							+ weatherInfo.getDayTemperature1() + "\u2103");
					tv_weather_location.setText(cityName);
					tv_weather_ziwaixian.setText(weatherInfo.getZiwaixian());
					tv_weather_direct.setText(weatherInfo.getPower() + " "
							+ weatherInfo.getDirect());
					tv_weather_yundong.setText(weatherInfo.getYundong());
					tv_weather_pm25.setText(weatherInfo.getPm25());
					tv_weather_date2.setText(weatherInfo.getDate2());
					tv_weather_temperature2.setText(weatherInfo
							.getNightTemperature2()
							+ "~"
							+ weatherInfo.getDayTemperature2() + "\u2103");
					tv_weather_date3.setText(weatherInfo.getDate3());
					tv_weather_temperature3.setText(weatherInfo
							.getNightTemperature3()
							+ "~"
							+ weatherInfo.getDayTemperature3() + "\u2103");
					tv_weather_date4.setText(weatherInfo.getDate4());
					tv_weather_temperature4.setText(weatherInfo
							.getNightTemperature4()
							+ "~"
							+ weatherInfo.getDayTemperature4() + "\u2103");

				}
				break;
			case 2:
				Bitmap icon = (Bitmap) msg.obj;
				System.out.println("icon========== " + icon);
				if (icon != null) {
					iv_leftmenu_icon.setImageBitmap(icon);
				} else {
					iv_leftmenu_icon.setImageResource(R.drawable.person_login);
				}
				break;

			case 3:
				// Stop the umbrella alarm after the delay
				if (isclose) {
					isclose = false;
					iv_alert_dialog_icon.clearAnimation();
					iv_alert_dialog_icon.setVisibility(View.GONE);
					// The same five-byte frame, starting with '$' and ending with 0x0d, is written
					// in onClick both to turn the alarm on and to turn it off.
					write.setValue(new byte[] { (byte) '$', (byte) 0x10, (byte) 0x00, (byte) 0x65, (byte) 0x0d });
					myBLeService.writeCharacteristic(write);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a nickname changed in another screen shows when the user
		// returns; a null value is shown if none is stored.
		String nickname2 = PrefUtils.getString(this, "nickname", null);
		tv_leftmenu_name.setText(nickname2);

	}

	/**
	 * Only the scan-stop Runnables are posted to this handler, which lets scanLeDevice clear all
	 * of its pending posts without touching anything else.
	 */
	private Handler mscanHandler;

	/**
	 * Request code for the Bluetooth enable prompt; it differs from codes 1 and 2, which
	 * onActivityResult handles as photo results.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Scan length in milliseconds, so each scan stops after 10 s.
	 */
	private static final long SCAN_PERIOD = 10000;

	/**
	 * Each enabled scan drops the stop still pending from an earlier scan and posts its own, which
	 * fires after 10 s.
	 */
	private void scanLeDevice(final boolean enable) {
		// Starting a scan clears all pending callbacks on mscanHandler, so a stop left from an
		// earlier scan cannot end the new one early.
		if (enable) {
			mscanHandler.removeCallbacksAndMessages(null);
			mscanHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// When the timer fires it hides the spinner and stops scanning. It redraws the
					// list, shows a hint if no matching device was found, and closes the pull
					// header.
					iv_wait_img.clearAnimation();
					iv_wait_img.setVisibility(View.GONE);
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					if (myBleAdapter != null) {
						myBleAdapter.notifyDataSetChanged();
					}
					if (lists.size() == 0) {
						HintUtils.showHint(MainActivity.this, "\u6ca1\u6709\u641c\u7d22\u5230\u96e8\u4f1e\uff01");
					}
					System.out.println("\u6536\u8d77listView\u5934================");
					lv_bluetooth.onRefreshComplete(true);
				}
			}, SCAN_PERIOD);
			// The scan starts only after its stop has been scheduled.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// Stopping here leaves any pending stop Runnable in place; it still fires later, hides
			// the spinner and closes the header.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Created by MyBleAdapter's constructor and shared by the adapter, the scan and the click
	 * handlers; it is only changed on the main thread.
	 */
	private List<BluetoothDevice> lists;

	/**
	 * The callback can arrive off the main thread, so each result is handed to runOnUiThread
	 * before the list and adapter are touched; addDevice removes duplicates.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				public void run() {
					myBleAdapter.addDevice(device);
					myBleAdapter.notifyDataSetChanged();
				}
			});

		}
	};

	@Override
	protected void onPause() {
		// Stops any alert sound when the activity leaves the foreground.
		super.onPause();
		if (mp != null) {
			mp.stop();
		}
		
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate stopped early on a phone without BLE, so there is nothing to release.
		if (bleDao == null) {
			return;
		}
		// All stored device states are reset before the database is closed at the end of this
		// method.
		bleDao.updateAllState();
		System.out.println("===========bleDao.updateAllState() "+bleDao.updateAllState());
		// Pairs with registerReceiver in onCreate; the receiver stays registered while paused.
		unregisterReceiver(broadcastReceiver);
		unbindService(mServiceConnection);
		// Cleared after unbinding, so a late callback cannot reach a service that is no longer
		// bound.
		myBLeService = null;
		bleDao.closedb();
	}

	@Override
	public void onClick(View v) {
		// Click dispatch for every view that initView registered; ids with no case, such as
		// tv_leftmenu_name and rl_main, fall to default and do nothing.
		switch (v.getId()) {
		case R.id.iv_slidingmenu:
			mDrawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.iv_e_shop:
			startActivity(new Intent(MainActivity.this, EShopActivity.class));
			break;
		case R.id.iv_main_update:
			// Relies on bluetoothDevice_iv_inscan, which is set when a connected row's iv_inscan
			// button is tapped.
			System.out.println("bluetoothDevice_iv_inscan.getName()=========="
					+ bluetoothDevice_iv_inscan.getName());
			
			showPopwindowUtils.bleUpdatePopwindow(this,
					bluetoothDevice_iv_inscan.getAddress(), myBleAdapter,
					iv_main_umbrella);
			break;
		case R.id.iv_ble_scan:
			System.out.println("\u84dd\u7259\u8bbe\u5907\u62a5\u8b661=======");
			System.out.println("myBLeService.gallery============="
					+ myBLeService.gallery);
			// The service's gallery flag gates the alarm; the disconnect dialog clears it.
			if (myBLeService.gallery) {
				// Toggle the umbrella alarm
				if (!isclose) {
					isclose = true;
					iv_alert_dialog_icon.setVisibility(View.VISIBLE);
					iv_alert_dialog_icon.setAnimation(animation);
					write.setValue(new byte[] { (byte) '$', (byte) 0x10, (byte) 0x00, (byte) 0x65, (byte) 0x0d });
					myBLeService.writeCharacteristic(write);
					// The automatic stop after 10 s is scheduled only when isFastDoubleClick()
					// returns true; otherwise the alarm runs until the next tap.
					if (MyTimeUtlis.isFastDoubleClick()) {
						mHandler.sendEmptyMessageDelayed(3, 10000);
					}
				} else {
					isclose = false;
					iv_alert_dialog_icon.clearAnimation();
					iv_alert_dialog_icon.setVisibility(View.GONE);
					write.setValue(new byte[] { (byte) '$', (byte) 0x10, (byte) 0x00, (byte) 0x65, (byte) 0x0d });
					myBLeService.writeCharacteristic(write);
				}
			} else {
				HintUtils.showHint(MainActivity.this, "\u8bf7\u786e\u5b9a\u96e8\u4f1e\u84dd\u7259\u662f\u5426\u914d\u5bf9 \uff01");
			}

			break;
		case R.id.iv_ble_colse:
			// The confirm dialog cannot be cancelled, so one of its two buttons must be pressed to
			// close it.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			builder.setMessage("              \u4eb2\uff0c\u662f\u5426\u65ad\u5f00\u8fde\u63a5\uff1f");
			builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						firstConnect = true;
						System.out.println("\u5173\u95ed\u8b66\u62a5===============");
						if (myBLeService.gallery) {
							// When the flag is set, a different five-byte frame is written before
							// disconnecting.
							write.setValue(new byte[] { (byte) '$', (byte) 0x60, (byte) 0x00, (byte) 0xb5, (byte) 0x0d });
							myBLeService.writeCharacteristic(write);
						}
						// This runs on the main thread, so the UI is blocked for one second
						// between that write and disconnect().
						Thread.sleep(1000);
						myBLeService.disconnect();
						lv_bluetooth.setVisibility(View.VISIBLE);
						ll_main_update.setVisibility(View.GONE);
						rl_main_scan.setVisibility(View.GONE);
						iv_alert_dialog_icon.clearAnimation();
						iv_alert_dialog_icon.setVisibility(View.GONE);
						iv_ble_colse.setVisibility(View.GONE);

						// Stores for this address the same state string that addDevice gives new
						// devices and that the disconnect broadcast writes.
						bleDao.updateState(
								bluetoothDevice_iv_inscan.getAddress(), "\u65ad\u5f00");
						firstConnect = true;
						myBLeService.gallery = false;
						dialog.dismiss();
						if (mp != null) {
							mp.stop();
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			});
			builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			builder.show();
			break;
		case R.id.iv_main_item_goback:
			// Goes back to the list without disconnecting; only the panels and the alarm icon are
			// hidden.
			lv_bluetooth.setVisibility(View.VISIBLE);
			ll_main_update.setVisibility(View.GONE);
			rl_main_scan.setVisibility(View.GONE);
			iv_alert_dialog_icon.clearAnimation();
			iv_alert_dialog_icon.setVisibility(View.GONE);
			iv_ble_colse.setVisibility(View.GONE);
			break;
		case R.id.iv_question:
			startActivity(new Intent(MainActivity.this, QuestionActivity.class));
			break;
		case R.id.ll_home_weather:
			// The panel toggles only when a city was resolved at start-up; otherwise a hint
			// explains that location is off.
			if (GPSisOpen && cityName != null) {
				if (rl_weather_status == false) {
					rl_weather_status = true;
					rl_weather.setVisibility(View.VISIBLE);
				} else {
					rl_weather_status = false;
					rl_weather.setVisibility(View.GONE);
				}
			} else {
				HintUtils.showHint(this, "\u4eb2\uff0c\u4f60\u7981\u7528\u4e86GPS\u5b9a\u4f4d\uff0c\u65e0\u6cd5\u663e\u793a\u5929\u6c14\u4fe1\u606f\uff01");
			}

			break;
		case R.id.iv_leftmenu_icon:
			showPopwindowUtils.iconPopwindow(this);
			break;
		case R.id.ll_leftmenu_manage:
			startActivity(new Intent(this, ManageActivity.class));
			break;
		case R.id.ll_leftmenu_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.ll_leftmenu_share:
			showPopwindowUtils.sharePopwindow(this);
			break;
		case R.id.ll_leftmenu_attention:
			UMShareUtil.toBizProfile(this);
			break;
		case R.id.ll_leftmenu_phone:
			showPopwindowUtils.customerServicePopwindow(MainActivity.this);
			break;
		case R.id.ll_leftmenu_feedback:

			// Opens the feedback screen, adds a "UserName" entry to the contact map and sends the
			// user info on a background thread, since that call uses the network.
			final FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			UserInfo info = agent.getUserInfo();
			if (info == null)
				info = new UserInfo();
			Map<String, String> contact = info.getContact();
			if (contact == null)
				contact = new HashMap<String, String>();
			contact.put("UserName", "1");
			info.setContact(contact);
			agent.setUserInfo(info);
			new Thread(new Runnable() {
				@Override
				public void run() {
					agent.updateUserInfo();
				}
			}).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the media DATA column of the first row for the URI and closes the cursor before
	 * returning the path.
	 */
	public String uriToPath(Uri mUri) {
		String[] filePathColumns = { MediaStore.Images.Media.DATA };
		Cursor c = getContentResolver().query(mUri, filePathColumns, null,
				null, null);
		c.moveToFirst();
		int columnIndex = c.getColumnIndex(filePathColumns[0]);
		String imgpath = c.getString(columnIndex);
		c.close();
		return imgpath;
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 3 is the Bluetooth prompt, while codes 1 and 2 bring back a camera picture and a
		// gallery pick.
		switch (requestCode) {

		case REQUEST_ENABLE_BT:
			// Success starts the scan that onCreate skipped while Bluetooth was off; refusal
			// closes the activity.
			if (resultCode == Activity.RESULT_OK) {
				HintUtils.showHint(this, "\u84dd\u7259\u6253\u5f00\u6210\u529f\uff01");
				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
					animation = AnimationUtils.loadAnimation(this,
							R.anim.wait_anim);
					iv_wait_img.setVisibility(View.VISIBLE);
					iv_wait_img.startAnimation(animation);
					scanLeDevice(true);
				}
			} else {
				HintUtils.showHint(this, "\u84dd\u7259\u6253\u5f00\u5931\u8d25\uff01");
				finish();
			}
			break;
		case 1:
			// Photo from the camera: save it locally and upload it; nothing when the camera was cancelled
			if (resultCode == Activity.RESULT_OK && Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				final String telephone = PrefUtils.getString(this, "telephone",
						null);
				final String name = telephone + ".jpg";
				Bundle bundle = data.getExtras();
				// The picture arrives as a Bitmap in the "data" extra of the result.
				final Bitmap bitmap = (Bitmap) bundle.get("data");
				FileOutputStream b = null;

				try {
					// The same JPEG is written at quality 100 to both folders; the myImage2 copy
					// is the cache that the avatar thread reads on the next launch.
					b = new FileOutputStream("/sdcard/myImage/" + name);
					FileOutputStream b2 = new FileOutputStream("/sdcard/myImage2/"
							+ name);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b2);
					b2.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The finally block flushes and closes the first stream even if compressing
					// throws.
					try {
						if (b != null) {
							b.flush();
							b.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The avatar is shown at once; the upload, named telephone plus ".jpg", runs on a
				// background thread.
				iv_leftmenu_icon.setImageBitmap(bitmap);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							userServiceBiz.uploadIcon(name,
									PhotoUtils.Bitmap2Bytes(bitmap),
									MainActivity.this);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			break;
		case 2:
			// Photo picked from the gallery: scale it and upload it; nothing when the picker was left
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			Uri uri = data.getData();
			final String imgpath2 = uriToPath(uri);
			// zoomPhoto is given the screen size saved in onCreate. This branch uploads under the
			// image's full path, while the camera branch uses telephone.jpg.
			final Bitmap bitmap2 = PhotoUtils.zoomPhoto(imgpath2, windowWidth, windowHeight);
			iv_leftmenu_icon.setImageBitmap(bitmap2);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						userServiceBiz.uploadIcon(imgpath2,
								PhotoUtils.Bitmap2Bytes(bitmap2),
								MainActivity.this);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();

			break;
		default:
			break;
		}

	}

	/**
	 * Binds every view by id and makes this activity the click listener for each of them, which is
	 * why onClick switches on the view id.
	 */
	private void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		// Turned off so the drawer does not take focus on touch.
		mDrawerLayout.setFocusableInTouchMode(false);
		iv_leftmenu_icon = (ImageView) findViewById(R.id.iv_leftmenu_icon);
		tv_leftmenu_name = (TextView) findViewById(R.id.tv_leftmenu_name);
		ll_leftmenu_manage = (LinearLayout) findViewById(R.id.ll_leftmenu_manage);
		ll_leftmenu_about = (LinearLayout) findViewById(R.id.ll_leftmenu_about);
		ll_leftmenu_share = (LinearLayout) findViewById(R.id.ll_leftmenu_share);
		ll_leftmenu_attention = (LinearLayout) findViewById(R.id.ll_leftmenu_attention);
		ll_leftmenu_phone = (LinearLayout) findViewById(R.id.ll_leftmenu_phone);
		ll_leftmenu_feedback = (LinearLayout) findViewById(R.id.ll_leftmenu_feedback);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		iv_slidingmenu = (ImageView) findViewById(R.id.iv_slidingmenu);
		iv_e_shop = (ImageView) findViewById(R.id.iv_e_shop);
		lv_bluetooth = (BleSwipeListView) findViewById(R.id.lv_bluetooth);
		iv_main_item_goback = (ImageView) findViewById(R.id.iv_main_item_goback);
		iv_question = (ImageView) findViewById(R.id.iv_question);
		iv_home_weather = (ImageView) findViewById(R.id.iv_home_weather);
		tv_home_temperature = (TextView) findViewById(R.id.tv_home_temperature);
		ll_home_weather = (LinearLayout) findViewById(R.id.ll_home_weather);
		iv_main_update = (ImageView) findViewById(R.id.iv_main_update);
		iv_main_umbrella = (ImageView) findViewById(R.id.iv_main_umbrella);
		iv_alert_dialog_icon=(ImageView) findViewById(R.id.iv_alert_dialog_icon);
		rl_main_scan = (RelativeLayout) findViewById(R.id.rl_main_scan);
		ll_main_update = (LinearLayout) findViewById(R.id.ll_main_update);
		iv_ble_scan = (ImageView) findViewById(R.id.iv_ble_scan);
		iv_wait_img = (ImageView) findViewById(R.id.iv_wait_img);
		iv_ble_colse = (ImageView) findViewById(R.id.iv_ble_colse);
		rl_weather = (RelativeLayout) findViewById(R.id.rl_weather);
		tv_weather_location = (TextView) findViewById(R.id.tv_weather_location);
		tv_weather_ziwaixian = (TextView) findViewById(R.id.tv_weather_ziwaixian);
		tv_weather_direct = (TextView) findViewById(R.id.tv_weather_direct);
		tv_weather_yundong = (TextView) findViewById(R.id.tv_weather_yundong);
		tv_weather_pm25 = (TextView) findViewById(R.id.tv_weather_pm25);
		tv_weather_date1 = (TextView) findViewById(R.id.tv_weather_date1);
		tv_weather_week1 = (TextView) findViewById(R.id.tv_weather_week1);
		tv_weather_weather1 = (TextView) findViewById(R.id.tv_weather_weather1);
		tv_weather_temperature1 = (TextView) findViewById(R.id.tv_weather_temperature1);
		tv_weather_date2 = (TextView) findViewById(R.id.tv_weather_date2);
		tv_weather_temperature2 = (TextView) findViewById(R.id.tv_weather_temperature2);
		tv_weather_date3 = (TextView) findViewById(R.id.tv_weather_date3);
		tv_weather_temperature3 = (TextView) findViewById(R.id.tv_weather_temperature3);
		tv_weather_date4 = (TextView) findViewById(R.id.tv_weather_date4);
		tv_weather_temperature4 = (TextView) findViewById(R.id.tv_weather_temperature4);

		iv_weather_weather1 = (ImageView) findViewById(R.id.iv_weather_weather1);
		iv_weather_weather2 = (ImageView) findViewById(R.id.iv_weather_weather2);
		iv_weather_weather3 = (ImageView) findViewById(R.id.iv_weather_weather3);
		iv_weather_weather4 = (ImageView) findViewById(R.id.iv_weather_weather4);

		iv_leftmenu_icon.setOnClickListener(this);
		tv_leftmenu_name.setOnClickListener(this);
		ll_leftmenu_manage.setOnClickListener(this);
		ll_leftmenu_about.setOnClickListener(this);
		ll_leftmenu_share.setOnClickListener(this);
		ll_leftmenu_attention.setOnClickListener(this);
		ll_leftmenu_phone.setOnClickListener(this);
		ll_leftmenu_feedback.setOnClickListener(this);
		rl_main.setOnClickListener(this);
		iv_slidingmenu.setOnClickListener(this);
		iv_e_shop.setOnClickListener(this);
		iv_main_item_goback.setOnClickListener(this);
		iv_question.setOnClickListener(this);
		ll_home_weather.setOnClickListener(this);
		iv_main_update.setOnClickListener(this);
		iv_ble_scan.setOnClickListener(this);
		iv_ble_colse.setOnClickListener(this);
	}

	/**
	 * Builds an auto-cancelling notification whose tap reopens this activity through a
	 * launcher-style intent. Id 0 means each call replaces the last one.
	 */
	public void shownotification(String msg) {

		NotificationManager barmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.icon);
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon);
		mBuilder.setLargeIcon(bitmap);
		mBuilder.setTicker("GOC IN C");
		mBuilder.setContentTitle("GOC IN C");
		mBuilder.setAutoCancel(true);
		Notification notification = mBuilder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The component name is the package name, a dot, and the local class name, for example
		// "com.example.yusan" plus "." plus "MainActivity".
		notificationIntent.setComponent(new ComponentName(getPackageName(),getPackageName() + "." + getLocalClassName()));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		// Sets the title and the message text, and attaches the intent that runs when the
		// notification is tapped.
		notification.setLatestEventInfo(this, "GOC IN C \u63d0\u9192", msg,contentIntent);
		barmanager.notify(0, notification);
          
	}

	/**
	 * Looks only at the top task. It returns false when that task's top activity belongs to
	 * another package, and true otherwise, including when the task list is empty.
	 */
	public boolean isAppForground(Context mContext) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
				return false;
			}
		}
		return true;
	}

	private float density;

	/**
	 * Both characteristics are assigned when the discovery broadcast arrives; every alarm and
	 * disconnect write goes through `write`.
	 */
	private BluetoothGattCharacteristic notify;
	private BluetoothGattCharacteristic write;
	private MyBLeService myBLeService;
	
	/**
	 * The device whose iv_inscan button was tapped last, used by the update popup and the
	 * disconnect dialog.
	 */
	private BluetoothDevice bluetoothDevice_iv_inscan;

	/**
	 * Lists the eight service actions that broadcastReceiver handles; an action missing here would
	 * never reach it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MyBLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(MyBLeService.ACTION_GATT_CONNECTING);
		intentFilter.addAction(MyBLeService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(MyBLeService.ACTION_GATT_DISCOVERY);
		intentFilter.addAction(MyBLeService.ACTION_FIND_PHONE);
		intentFilter.addAction(MyBLeService.ACTION_FIND_BLE);
		intentFilter.addAction(MyBLeService.ACTION_BLE_ELECTRIC);
		intentFilter.addAction(MyBLeService.ACTION_CONNECTION_CODE); 
		return intentFilter;
	}

	/**
	 * If the service cannot initialise, the activity finishes.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			myBLeService = ((MyBLeService.LocalBinder) service).getService();
			if (!myBLeService.initialize()) {
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			myBLeService = null;
		}
	};
	/**
	 * True means the next row button tap connects; false means it disconnects and rescans. The
	 * refresh listener and the disconnect dialog set it back to true.
	 */
	private boolean firstConnect = true;

	/**
	 * Runs on the main thread for each action in makeGattUpdateIntentFilter and keys database
	 * updates by the service's current device address.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (MyBLeService.ACTION_GATT_CONNECTED.equals(action)) {
				System.out.println("\u8fde\u63a5\u84dd\u7259\u8fdb\u5165\u5e7f\u64ad=========");
				System.out.println("\u5df2\u8fde\u63a52==========");

			} else if (MyBLeService.ACTION_GATT_CONNECTING.equals(action)) {
			} else if (MyBLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				System.out.println("\u65ad\u5f002==========");
				// Marks the service's current address with the disconnected state string and
				// redraws the list so the connect button returns.
				bleDao.updateState(myBLeService.mBluetoothDeviceAddress, "\u65ad\u5f00");
				myBleAdapter.notifyDataSetChanged();
			} else if (MyBLeService.ACTION_GATT_DISCOVERY.equals(action)) {
				// The service and characteristic UUIDs come from BleUtils strings and are looked
				// up on the service MyBLeService reports.
				UUID MAIN_SERVICE = UUID.fromString(BleUtils.MAIN_SERVICE);
				UUID READ_Characteristic = UUID
						.fromString(BleUtils.READ_Characteristic);
				UUID WRITE_Characteristic = UUID
						.fromString(BleUtils.WRITE_Characteristic);
				BluetoothGattService matchingService = myBLeService
						.getServcie(MAIN_SERVICE);
				notify = matchingService.getCharacteristic(READ_Characteristic);
				write = matchingService
						.getCharacteristic(WRITE_Characteristic);
				// Send the connection codes, enable the alarm and query the battery level
				Thread connectedthread = new Thread() {

					@Override
					public void run() {
						try {
							myBLeService.setCharacteristicNotification(notify,
									true);
							Thread.sleep(200);
							mac_byte = myBLeService.getMacbyte();
							// The frame is '$', a command byte, 0x06, the six MAC bytes, a derived
							// byte and 0x0d. The derived byte is 123 plus the six signed bytes,
							// cut to eight bits. For MAC bytes 0x01 to 0x06 the sum is 144, which
							// is sent as 0x90.
							write.setValue(new byte[] {
									(byte) '$',
									(byte) 0x20,
									(byte) 0x06,
									mac_byte[0],
									mac_byte[1],
									mac_byte[2],
									mac_byte[3],
									mac_byte[4],
									mac_byte[5],
									(byte) (123 + mac_byte[0] + mac_byte[1]
											+ mac_byte[2] + mac_byte[3]
											+ mac_byte[4] + mac_byte[5]),
									(byte) (0x0d) });
							myBLeService.writeCharacteristic(write);
							Thread.sleep(200);
							// Built like the previous frame but with 139 as the base. The same MAC
							// bytes give 160, or 0xA0. Bytes above 0x7F count as negative, but
							// cutting to eight bits still leaves the same low byte an unsigned sum
							// would give.
							write.setValue(new byte[] {
									(byte) ('$'),
									(byte) (0x30),
									(byte) (0x06),
									mac_byte[0],
									mac_byte[1],
									mac_byte[2],
									mac_byte[3],
									mac_byte[4],
									mac_byte[5],
									(byte) (139 + mac_byte[0] + mac_byte[1]
											+ mac_byte[2] + mac_byte[3]
											+ mac_byte[4] + mac_byte[5]),
									(byte) (0x0d) });
							myBLeService.writeCharacteristic(write);
							System.out.println("\u53d1\u9001\u8fde\u63a5\u7801=============");
							Thread.sleep(200);
							// Two fixed five-byte frames follow, each with its own command and
							// fourth byte.
							write.setValue(new byte[] { (byte) '$', (byte) 0x50, (byte) 0x00, (byte) 0xa5, (byte) 0x0d });

							myBLeService.writeCharacteristic(write);
							System.out.println("\u6253\u5f00\u8b66\u62a5=============");
							Thread.sleep(200);
							write.setValue(new byte[] { (byte) '$', (byte) 0x40, (byte) 0x00, (byte) 0x95, (byte) 0x0d });
							myBLeService.writeCharacteristic(write);
							System.out.println("\u67e5\u8be2\u7535\u91cf=============");

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				};
				connectedthread.start();
			} else if (MyBLeService.ACTION_FIND_PHONE.equals(action)) {
				// A system notification is added only when another app is in front; the dialog is
				// shown in either case.
				if (!isAppForground(MainActivity.this)) {

					shownotification("\u4eb2\uff0c\u4f60\u662f\u5426\u627e\u5230\u624b\u673a\uff1f");
				}
				// The sound player comes from the service, so the dialog button can stop it.
				mp = myBLeService.getMediaPlayer();
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage("            \u4eb2\uff0c\u4f60\u662f\u5426\u627e\u5230\u624b\u673a\uff1f");
				System.out.println("\u627e\u5230\u624b\u673a=============");
				builder.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Stops the sound if it still plays; the button closes the dialog.
								if (mp != null && mp.isPlaying()) {
									MyBLeService.BLEClose = false;
									mp.stop();
									dialog.dismiss();
								}
							}
						});
				builder.setCancelable(false);
				builder.show();
			} else if (MyBLeService.ACTION_FIND_BLE.equals(action)) {
				System.out.println("\u627e\u5230BLE=============");
				// Same pattern as the find-phone branch, but the OK button resets phoneClose
				// instead of BLEClose.
				if (!isAppForground(MainActivity.this)) {  
					shownotification("\u4eb2\uff0c\u4e0d\u8981\u6254\u4e0b\u6211\uff01");
				}
				mp = myBLeService.getMediaPlayer();
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage("             \u4eb2\uff0c\u4e0d\u8981\u6254\u4e0b\u6211\uff01");
				builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mp != null && mp.isPlaying()) {
							MyBLeService.phoneClose = false;
							mp.stop();
							dialog.dismiss();
						}
					}
				});
				builder.setCancelable(false);
				builder.show();
				
			} else if (MyBLeService.ACTION_BLE_ELECTRIC.equals(action)) {
				System.out.println("===========electric\u6765\u4e862");
				// This action only shows a short hint; no state is stored.
				HintUtils.showHint(MainActivity.this, "\u4eb2\uff0c\u96e8\u4f1e\u7535\u91cf\u4f4e\uff0c\u8bf7\u5145\u7535\uff01");		
				
			
			}else if (MyBLeService.ACTION_CONNECTION_CODE.equals(action)) {
				// Stores the state string that getView compares against to swap the connect button
				// for the iv_inscan button.
				bleDao.updateState(myBLeService.mBluetoothDeviceAddress, "\u5df2\u8fde\u63a5");
				myBleAdapter.notifyDataSetChanged();	
			}

		}
	};

	/**
	 * Draws one row for each entry of `lists`. Each row's name, state and icon come from BLEDao by
	 * address, and its buttons drive connecting and the detail panel.
	 */
	public class MyBleAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;


		/**
		 * Creates a new `lists` and assigns it to the outer field, so building a second adapter
		 * would replace the list the first one shows.
		 */
		public MyBleAdapter(Context context) {
			this.context = context;
			lists = new ArrayList<BluetoothDevice>();
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Skips devices already listed and devices with no name, and keeps names containing
		 * "goc-umb" in any case; for example "GOC-UMB-01" lowercases to a match. A new address is
		 * stored with the disconnected state string and icon 0.
		 */
		public void addDevice(BluetoothDevice device) {
			if (!lists.contains(device) && device.getName() != null) {
				if (device.getName().toLowerCase().contains("goc-umb")) {
					lists.add(device);
					if (!bleDao.queryAddress(device.getAddress())) {
						bleDao.add(new BLEInfo(device.getAddress(), device
								.getName(), "\u65ad\u5f00", 0));
					} 
				}
			}
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Views are recycled, and the holder saved in the tag avoids looking up ids again on
			// each bind.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.lv_item, null);
				holder.iv_ble_icon = (ImageView) convertView
						.findViewById(R.id.iv_ble_icon);
				holder.tv_ble_name = (TextView) convertView
						.findViewById(R.id.tv_ble_name);
				holder.tv_ble_status = (TextView) convertView
						.findViewById(R.id.tv_ble_status);
				holder.bt_ble_connect = (Button) convertView
						.findViewById(R.id.bt_ble_connect);
				holder.iv_inscan = (ImageView) convertView
						.findViewById(R.id.iv_inscan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BluetoothDevice bd = lists.get(position);
			// Row data is read from the database on every bind; addDevice makes sure a record
			// exists for each listed device.
			BLEInfo bleInfo = bleDao.getBleInfoByAddress(bd.getAddress());


			holder.tv_ble_name.setText(bleInfo.name);
			holder.tv_ble_status.setText(bleInfo.state);
			if (bleInfo.state.equals("\u5df2\u8fde\u63a5")) {
				holder.bt_ble_connect.setVisibility(View.GONE);
				holder.iv_inscan.setVisibility(View.VISIBLE);
			} else {
				holder.bt_ble_connect.setVisibility(View.VISIBLE);
				holder.iv_inscan.setVisibility(View.GONE);
			}

			// Icons 0 to 5 map to six drawables; any other value keeps whatever image the recycled
			// view had.
			if (bleInfo.icon == 0) {
				holder.iv_ble_icon.setImageResource(R.drawable.umbrella_0);
			} else if (bleInfo.icon == 1) {
				holder.iv_ble_icon.setImageResource(R.drawable.umbrella_1);
			} else if (bleInfo.icon == 2) {
				holder.iv_ble_icon.setImageResource(R.drawable.umbrella_2);
			} else if (bleInfo.icon == 3) {
				holder.iv_ble_icon.setImageResource(R.drawable.umbrella_3);
			} else if (bleInfo.icon == 4) {
				holder.iv_ble_icon.setImageResource(R.drawable.umbrella_4);
			} else if (bleInfo.icon == 5) {
				holder.iv_ble_icon.setImageResource(R.drawable.umbrella_5);
			}
			// Listeners are set again on every bind because a recycled view may have shown another
			// position; position is captured as final.
			holder.bt_ble_connect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A first tap shows the connecting text, connects by stored address, stops the
					// scan and the spinner, then flips firstConnect.
					if (firstConnect) {
						System.out.println("myBLeService======="+String.valueOf(myBLeService));
						BluetoothDevice bd = lists.get(position);
						BLEInfo bleInfo2 = bleDao.getBleInfoByAddress(bd
								.getAddress());
						holder.tv_ble_status.setText("\u8fde\u63a5\u4e2d....");
						if (bleInfo2 != null) {
							myBLeService.connect(bleInfo2.address);
						}						
						System.out.println("bleInfo2.name============="+bleInfo2.name);
						System.out.println("bleInfo2.address========="+bleInfo2.address);
						scanLeDevice(false);
						iv_wait_img.clearAnimation();
						iv_wait_img.setVisibility(View.GONE);
						lv_bluetooth.onRefreshComplete(true);
						firstConnect = false;
					} else {
						// A tap while a connection is in use disconnects, empties the list and
						// rescans, and flips the flag back to true.
						myBLeService.disconnect();
						lists.clear();
						scanLeDevice(true);
						iv_wait_img.setVisibility(View.VISIBLE);
						iv_wait_img.startAnimation(animation);
						firstConnect = !firstConnect;
					}
				}
			});
			holder.iv_inscan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Remembers the chosen device for the update popup and the disconnect dialog,
					// copies its icon to the large view and switches to the detail panel.
					MyPosition = position;
					bluetoothDevice_iv_inscan = lists.get(position);
					BLEInfo bleInfo3 = bleDao.getBleInfoByAddress(bluetoothDevice_iv_inscan.getAddress());
					if (bleInfo3.icon == 0) {
						iv_main_umbrella.setImageResource(R.drawable.umbrella_0);
					} else if (bleInfo3.icon == 1) {
						iv_main_umbrella.setImageResource(R.drawable.umbrella_1);
					} else if (bleInfo3.icon == 2) {
						iv_main_umbrella.setImageResource(R.drawable.umbrella_2);
					} else if (bleInfo3.icon == 3) {
						iv_main_umbrella.setImageResource(R.drawable.umbrella_3);
					} else if (bleInfo3.icon == 4) {
						iv_main_umbrella.setImageResource(R.drawable.umbrella_4);
					} else if (bleInfo3.icon == 5) {
						iv_main_umbrella.setImageResource(R.drawable.umbrella_5);
					}
					lv_bluetooth.setVisibility(View.GONE);
					ll_main_update.setVisibility(View.VISIBLE);
					rl_main_scan.setVisibility(View.VISIBLE);
					iv_ble_colse.setVisibility(View.VISIBLE);

				}
			});
			return convertView;
		}

		/**
		 * Holds one row's child views so getView can find them through the row's tag.
		 */
		private class ViewHolder {
			ImageView iv_ble_icon;
			TextView tv_ble_name;
			TextView tv_ble_status;
			Button bt_ble_connect;
			ImageView iv_inscan;
		}

	}

	/**
	 * Volatile because the Timer thread writes it and the main thread reads it.
	 */
	private volatile boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press goes to clickExit, which finishes only on a second press within the
		// window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickExit();
		}
		return false;
	}

	// Requires a second back press within two seconds to exit
	private void clickExit() {
		// The first press sets the flag and shows a hint; a second press before the timer clears
		// the flag finishes the activity.
		if (!isExit) {
			isExit = true;
			HintUtils.showHint(this, "\u518d\u6309\u4e00\u6b21\u63a8\u51fa\u7a0b\u5e8f\uff01");
			final Timer timer = new Timer();
			// The timer clears isExit after 2000 ms on a background thread, then ends that thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false;
					timer.cancel();

				}
			}, 2000);

		} else {
			finish();

		}
	}
}
