/*
 * Reports whether a location provider is enabled, and turns the last known fix into a city name
 * through Geocoder.
 */
package com.example.yusan.myUtils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

/**
 * 定位：GPS是否打开，当前所在城市
 */
public class LocationUtils {

	/** GPS或网络定位打开时返回true */
	public static boolean isOPen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** 最后一次定位（先GPS后网络）所在的城市名，没有定位或地址时为null */
	public static String getCNBylocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The GPS fix is tried first, and the network fix is used only when GPS has none.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return null;
		}
		try {
			// Only one result is requested, and its locality is taken as the city; that locality
			// may itself be null.
			List<Address> addresses = new Geocoder(context).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			return addresses.get(0).getLocality();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
