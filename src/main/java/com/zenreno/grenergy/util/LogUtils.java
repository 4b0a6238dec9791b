/*
 * Passes info and debug messages to Android's Log under the caller's tag, unchanged.
 */
package com.zenreno.grenergy.util;

import android.util.Log;

/**
 * Log wrappers.
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
