package com.example.yusan.myUtils;

/**
 * 防止连续点击
 */
public class MyTimeUtlis {

	/**
	 * Starts at 0, so the first call returns false.
	 */
	private static long lastClickTime;

	/** 距上次调用不到1秒时返回true；每次调用都记下时间 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < 1000;
		lastClickTime = time;
		return fast;
	}
}
