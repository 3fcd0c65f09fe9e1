/*
 * Stand-in for LeanCloud's AVAnalytics: crash reporting is not sent anywhere; the call is only
 * logged.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public final class AVAnalytics {

    private AVAnalytics() {
    }

    public static void enableCrashReport(Context context, boolean enabled) {
        Log.i("AVAnalytics", "crash report " + (enabled ? "enabled" : "disabled") + " (not sent anywhere)");
    }
}
