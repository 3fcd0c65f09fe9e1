/*
 * Checks trimmed input against two fixed patterns; null input is always false.
 */
package com.zenreren.instrumentpracticeteacher.utils;

import java.util.regex.Pattern;

/**
 * Format checks for typed mobile numbers and emails.
 */
public class RegUtil {
	/**
	 * Eleven digits: a 1, then 3 to 9, then nine more.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
