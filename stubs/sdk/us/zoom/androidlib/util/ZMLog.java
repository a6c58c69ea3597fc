// Stand-in for the Zoom SDK's log helper (not served here): a formatted line to android.util.Log.
package us.zoom.androidlib.util;

import android.util.Log;

public class ZMLog {
    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, String.format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, String.format(msg, args));
    }

    public static void e(String tag, Throwable error, String msg, Object... args) {
        Log.e(tag, String.format(msg, args), error);
    }
}
