/*
 * Sends the app's share text to a chosen app with an explicit ACTION_SEND intent, and opens the
 * profile page with ACTION_VIEW.
 */
package com.example.yusan.myUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 分享与关注：分享SDK不可用，直接用系统Intent发给各应用
 */
public class UMShareUtil {

	public static final String SHARE_TEXT = "智能雨伞：蓝牙防丢、找手机、看天气，快来试试吧！";
	/** 公众号页面 */
	public static final String BIZ_PROFILE_URL = "http://weixin.example/yusan";

	/** 把应用的分享文字发给指定应用，className为null时只按包名；应用未安装时提示 */
	public static void share(Activity activity, String packageName, String className, String appName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
		if (className == null) {
			// With only the package set, the system may still choose among that app's matching
			// activities.
			intent.setPackage(packageName);
		} else {
			intent.setClassName(packageName, className);
		}
		// Checking resolution first shows a hint, instead of letting startActivity throw when the
		// target app is absent.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			HintUtils.showHint(activity, "未安装" + appName + "！");
			return;
		}
		activity.startActivity(intent);
	}

	/** 打开公众号页面 */
	public static void toBizProfile(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BIZ_PROFILE_URL)));
	}
}
