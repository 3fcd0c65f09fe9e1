/*
 * Stand-in for LeanCloud's AVInstallation: the current installation's id is a random UUID made
 * once and kept in the SharedPreferences file "avoscloud_installation" once AVOSCloud.initialize
 * has given a context (before that, for the process only).
 */
package com.avos.avoscloud;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public final class AVInstallation {

    private static final String PREFS = "avoscloud_installation";
    private static final String KEY_ID = "installationId";
    private static AVInstallation current;

    private String installationId;

    private AVInstallation() {
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public synchronized String getInstallationId() {
        if (installationId == null) {
            Context context = AVOSCloud.applicationContext;
            if (context == null) {
                installationId = UUID.randomUUID().toString();
            } else {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                installationId = prefs.getString(KEY_ID, null);
                if (installationId == null) {
                    installationId = UUID.randomUUID().toString();
                    prefs.edit().putString(KEY_ID, installationId).apply();
                }
            }
        }
        return installationId;
    }
}
