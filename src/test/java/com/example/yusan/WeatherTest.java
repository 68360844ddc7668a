package com.example.yusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yusan.entity.WeatherInfo;
import com.example.yusan.myUtils.MyWeatherUtils;
import com.example.yusan.myUtils.PrefUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Weather for the phone's city (job 16). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.PhoneGeocoder.class)
public class WeatherTest {

	/** The phone's geocoder: the address of any location is the city set here. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/**
		 * Static so that setUp and the shadow share it; setUp runs before each test and resets it
		 * to 北京.
		 */
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			// Coordinates and maxResults are ignored: a null city gives an empty list, and any
			// other city gives one address with that locality.
			return city == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		Host.phoneOn();
		PrefUtils.setUserBoolean(context, "user_login", true);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		PhoneGeocoder.city = "北京";
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the resource id the drawable was created from, so it can be compared with R.drawable
	 * constants.
	 */
	private static int drawn(MainActivity main, int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void forecastOfTheGeocodedCityAndItsPushTag() throws Exception {
		Robolectric.setupActivity(LoginActivity.class);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		final MainActivity main;
		try {
			main = Robolectric.setupActivity(MainActivity.class);
			// Host.runUntil is given 8000, and the test requires it to report that the temperature
			// text reached 12℃.
			assertTrue(Host.runUntil(() -> text(main, R.id.tv_home_temperature).equals("12℃"), 8000));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("set to 北京"));
		assertEquals(R.drawable.home_fine, drawn(main, R.id.iv_home_weather));
		assertEquals("北京", text(main, R.id.tv_weather_location));
		assertEquals(LocalDate.now().toString(), text(main, R.id.tv_weather_date1));
		assertEquals("晴", text(main, R.id.tv_weather_weather1));
		assertEquals("3~15℃", text(main, R.id.tv_weather_temperature1));
		assertEquals("2~14℃", text(main, R.id.tv_weather_temperature2));
		assertEquals("5~10℃", text(main, R.id.tv_weather_temperature3));
		assertEquals("-3~2℃", text(main, R.id.tv_weather_temperature4));
		assertEquals(R.drawable.weather_cloudy, drawn(main, R.id.iv_weather_weather2));
		assertEquals(R.drawable.weather_snow, drawn(main, R.id.iv_weather_weather4));
		assertEquals("3级 北风", text(main, R.id.tv_weather_direct));
		assertEquals("良", text(main, R.id.tv_weather_pm25));

		View panel = main.findViewById(R.id.rl_weather);
		// The panel starts hidden, and each click on ll_home_weather toggles it.
		assertEquals(View.GONE, panel.getVisibility());
		main.findViewById(R.id.ll_home_weather).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		main.findViewById(R.id.ll_home_weather).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void gpsOffGivesTheHintAndThePanelStaysShut() {
		// Both the GPS and network providers are off, so the click is expected to show the hint
		// toast and leave the panel shut.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ll_home_weather).performClick();
		assertTrue(ShadowToast.showedToast("亲，你禁用了GPS定位，无法显示天气信息！"));
		assertEquals(View.GONE, main.findViewById(R.id.rl_weather).getVisibility());
	}

	@Test
	public void parseJsonRefusesErrorsAndShortForecasts() throws Exception {
		assertNull(MyWeatherUtils.parseJson(MyWeatherUtils.getRequest("不存在")));
		JSONObject answer = new JSONObject(MyWeatherUtils.getRequest("上海"));
		WeatherInfo info = MyWeatherUtils.parseJson(answer.toString());
		assertEquals("小雨", info.getDayWeather2());
		// Removing index 3 leaves three forecast days, which parseJson must also refuse.
		answer.getJSONObject("result").getJSONObject("data").getJSONArray("weather").remove(3);
		assertNull(MyWeatherUtils.parseJson(answer.toString()));
	}

	@Test
	public void setImgShowsTheLaterWeather() {
		ImageView image = new ImageView(context);
		// For a description of the form A转B, the expected image is the second drawable, the one
		// for the later weather.
		MyWeatherUtils.setImg(image, "小雨转中雨", 1, 2, R.drawable.weather_little_rain, R.drawable.weather_big_rain, 5);
		assertEquals(R.drawable.weather_big_rain, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
