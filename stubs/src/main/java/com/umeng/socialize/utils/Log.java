/*
 * Stand-in for Umeng's share SDK Log: only the switch the app sets.
 */
package com.umeng.socialize.utils;

public final class Log {

    public static boolean LOG = false;

    private Log() {
    }
}
