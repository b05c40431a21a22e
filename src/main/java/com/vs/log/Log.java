/*
 * Passes debug and error messages straight to android.util.Log with the same tag, text and
 * throwable.
 */
package com.vs.log;

/**
 * The app's log: hands each call on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        android.util.Log.e(tag, msg, e);
    }
}
