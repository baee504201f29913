/*
 * Static wrappers that send each message to the platform log under sPrefix + tag.
 */
package com.lge.octopus.utils;

import android.util.Log;

/**
 * android.util.Log with a process-wide prefix before every tag.
 */
public class Logging {
    /**
     * Empty by default, so tags pass through unchanged; string concatenation would print a null
     * prefix as "null".
     */
    private static String sPrefix = "";

    public static void setPrefix(String prefix) {
        sPrefix = prefix;
    }

    public static void e(String tag, String msg) {
        Log.e(sPrefix + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(sPrefix + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(sPrefix + tag, msg);
    }
}
