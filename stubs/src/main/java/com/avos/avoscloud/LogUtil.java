/*
 * Stand-in for LeanCloud's LogUtil: LogUtil.log.e/i write through android.util.Log; info lines
 * only after AVOSCloud.setDebugLogEnabled(true).
 */
package com.avos.avoscloud;

public final class LogUtil {

    private LogUtil() {
    }

    public static final class log {

        private static final String TAG = "AVOSCloud";

        private log() {
        }

        public static void e(String tag, String msg) {
            android.util.Log.e(tag, String.valueOf(msg));
        }

        public static void i(String msg) {
            if (AVOSCloud.isDebugLogEnabled()) {
                android.util.Log.i(TAG, String.valueOf(msg));
            }
        }
    }
}
