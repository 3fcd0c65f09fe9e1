package com.zenreren.instrumentpracticeteacher.utils;

import com.zenreren.instrumentpracticeteacher.application.MyApplication;

/**
 * dip to pixels and the screen width, from the application's display metrics.
 */
public class DipUtil {

	/**
	 * Goes through the application context, so it works without an activity at hand.
	 */
	public static int getIntDip(float dip) {
		return ActivityUtils.dip2px(MyApplication.getContext(), dip);
	}

	public static int getScreenWidth() {
		return MyApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}
}
