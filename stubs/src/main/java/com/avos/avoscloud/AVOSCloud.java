/*
 * Stand-in for LeanCloud's AVOSCloud: initialize keeps the application context (which the app's
 * push receiver reads) and logs; there is no cloud service behind it.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public final class AVOSCloud {

    public static Context applicationContext;

    private static boolean debugLogEnabled;

    private AVOSCloud() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i("AVOSCloud", "initialized for application " + applicationId);
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    static boolean isDebugLogEnabled() {
        return debugLogEnabled;
    }
}
