package com.zenreren.instrumentpracticeteacher.utils;

/**
 * Number parsing for input fields and server values.
 */
public class NumberUtil {

	/**
	 * @return the whole part of a number such as "12" or "1.0", or -1 when the text is not a number
	 */
	public static Integer getIntValue(String text) {
		try {
			// The cast truncates toward zero: "1.9" gives 1 and "-1.9" gives -1. Null or blank
			// text gives -1, as does a real "-1".
			return (int) Double.parseDouble(text.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
