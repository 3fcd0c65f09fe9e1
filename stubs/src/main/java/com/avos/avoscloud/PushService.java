/*
 * Stand-in for LeanCloud's PushService: no push channel exists here, so the default callback and
 * subscriptions are only logged.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class PushService {

    private PushService() {
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        Log.i("PushService", "default push callback: " + cls.getName());
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        Log.i("PushService", "subscribed to channel " + channel + " (no pushes arrive here)");
    }
}
