/*
 * Validates phone and password input with whole-string regular expressions, and offers a
 * null-tolerant substring check.
 */
package com.example.yusan.myUtils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class StringUtils {

	/** 11位手机号，以1开头 */
	public static boolean telephoneMatche(String telephone) {
		// Pattern.matches must match the whole input, so "13800138000" passes while 12 digits or a
		// leading "+" fail.
		return telephone != null && Pattern.matches("1\\d{10}", telephone);
	}

	/** 6~12位字母或数字 */
	public static boolean passwordMatche(String password) {
		return password != null && Pattern.matches("[A-Za-z0-9]{6,12}", password);
	}

	/** text中是否含有pattern */
	public static boolean StringMatche(String text, String pattern) {
		// pattern must not be null, because String.contains throws on null.
		return text != null && text.contains(pattern);
	}
}
