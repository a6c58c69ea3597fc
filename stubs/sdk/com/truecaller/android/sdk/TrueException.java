// Stand-in for the Truecaller SDK's error (not served here): a failure reason and its message.
package com.truecaller.android.sdk;

public class TrueException extends Exception {
    public final int type;

    public TrueException(int type, String message) {
        super(message);
        this.type = type;
    }
}
