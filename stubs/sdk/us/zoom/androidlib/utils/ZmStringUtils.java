// Stand-in for the Zoom SDK's string helper (not served here).
package us.zoom.androidlib.utils;

public class ZmStringUtils {
    public static boolean isEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }
}
