// Stand-in for the Truecaller SDK's verification callback (not served here): the failure report
// AppUtils sends.
package com.truecaller.android.sdk.clients;

import com.truecaller.android.sdk.TrueException;

public interface VerificationCallback {
    void onRequestFailure(int requestCode, TrueException exception);
}
