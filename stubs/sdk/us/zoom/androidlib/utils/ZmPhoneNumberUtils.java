// Stand-in for the Zoom SDK's phone-number helper (not served here): keeps the digits and a
// leading "+".
package us.zoom.androidlib.utils;

public class ZmPhoneNumberUtils {
    public static String getPhoneNumber(String raw) {
        String digits = raw.replaceAll("[^0-9]", "");
        return raw.trim().startsWith("+") ? "+" + digits : digits;
    }
}
