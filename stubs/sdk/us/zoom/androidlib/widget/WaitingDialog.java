// Stand-in for the Zoom SDK's waiting dialog (not served here): a dialog fragment showing a
// progress spinner with the given message.
package us.zoom.androidlib.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class WaitingDialog extends DialogFragment {
    public static WaitingDialog newInstance(int messageResId) {
        WaitingDialog dialog = new WaitingDialog();
        Bundle args = new Bundle();
        args.putInt("messageResId", messageResId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setMessage(getString(getArguments().getInt("messageResId")));
        return dialog;
    }
}
