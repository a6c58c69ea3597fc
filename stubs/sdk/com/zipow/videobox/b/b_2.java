// Stand-in for the Zoom SDK's event-time helper (not served here), under the shortened name
// AppUtils calls it by: q() gives the current time in milliseconds.
package com.zipow.videobox.b;

public class b_2 {
    public static long q() {
        return System.currentTimeMillis();
    }
}
