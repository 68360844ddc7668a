/*
 * Reads and writes two private SharedPreferences files. "guide" holds the guide-seen flag, and
 * "user" holds the login booleans and strings. Every setter commits synchronously before returning
 * and ignores commit's result. Because clear() touches only the user file, logging out never
 * resets the guide flag.
 */
package com.example.yusan.myUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写：引导页标记单独保存，登录信息保存在另一个文件中，退出登录只清空后者
 */
public class PrefUtils {

	private static final String GUIDE_FILE = "guide";
	private static final String USER_FILE = "user";

	private static SharedPreferences guide(Context context) {
		return context.getSharedPreferences(GUIDE_FILE, Context.MODE_PRIVATE);
	}

	private static SharedPreferences user(Context context) {
		return context.getSharedPreferences(USER_FILE, Context.MODE_PRIVATE);
	}

	public static boolean getGuideBoolean(Context context, String key, boolean defValue) {
		return guide(context).getBoolean(key, defValue);
	}

	public static void setGuideBoolean(Context context, String key, boolean value) {
		guide(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getUserBoolean(Context context, String key, boolean defValue) {
		return user(context).getBoolean(key, defValue);
	}

	public static void setUserBoolean(Context context, String key, boolean value) {
		user(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Strings are read from and written to the user file only, never the guide file.
	 */
	public static String getString(Context context, String key, String defValue) {
		return user(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		user(context).edit().putString(key, value).commit();
	}

	/**
	 * Guide flags survive this call, so the guide is not shown again after logout.
	 */
	public static void clear(Context context) {
		user(context).edit().clear().commit();
	}
}
