// Stand-in for the Zoom SDK's monitor-log service (not served here): a tracked event is written
// as a log line.
package com.zipow.videobox.ptapp;

import android.util.Log;

public class MonitorLogService {
    public static void eventTrack(String event) {
        Log.i("MonitorLogService", event);
    }
}
