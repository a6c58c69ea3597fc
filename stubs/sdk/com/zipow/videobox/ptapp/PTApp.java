// Stand-in for the Zoom SDK's app core (not served here), as AppUtils calls it: one instance that
// hands out its SIP call API.
package com.zipow.videobox.ptapp;

import com.zipow.videobox.sip.server.ISIPCallAPI;

public class PTApp {
    private static final PTApp instance = new PTApp();
    private final ISIPCallAPI sipCallAPI = new ISIPCallAPI();

    public static PTApp getInstance() {
        return instance;
    }

    public ISIPCallAPI getSipCallAPI() {
        return sipCallAPI;
    }
}
