// Stand-in for the Zoom SDK's alert dialog (not served here): its Builder is Android's
// AlertDialog.Builder.
package us.zoom.androidlib.widget;

import android.app.AlertDialog;
import android.content.Context;

public class ZMAlertDialog {
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
