/*
 * Wraps an inflated item_blocked_learner row and its two child views, the learner's name and the
 * unblock button. The constructor is private, so bind is the only way to build one. bind looks
 * both views up under the given root and either returns a binding that holds them or throws.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.clapingoteacher.R;

/**
 * The view binding of item_blocked_learner, in the form view binding generates.
 */
public final class ItemBlockedLearnerBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView name;

    @NonNull
    public final Button unblockBtn;

    private ItemBlockedLearnerBinding(@NonNull LinearLayout rootView, @NonNull TextView name,
            @NonNull Button unblockBtn) {
        this.rootView = rootView;
        this.name = name;
        this.unblockBtn = unblockBtn;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBlockedLearnerBinding bind(@NonNull View rootView) {
        // id always holds the last ID looked up, and the name is checked before the button, so the
        // exception names the first view that is missing.
        int id = R.id.name;
        TextView name = rootView.findViewById(id);
        if (name != null) {
            id = R.id.unblockBtn;
            Button unblockBtn = rootView.findViewById(id);
            if (unblockBtn != null) {
                // The cast needs the row's root to be a LinearLayout; any other root throws
                // ClassCastException.
                return new ItemBlockedLearnerBinding((LinearLayout) rootView, name, unblockBtn);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
