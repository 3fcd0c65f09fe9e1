package com.zenreren.instrumentpracticeteacher.utils;

import android.content.Context;

/**
 * dip to pixels for a given context.
 */
public class ActivityUtils {

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 rounds instead of truncating: 3 dip at density 1.5 is 4.5, giving 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
