/*
 * Binds three child views, an ImageButton, a FrameLayout and an EditText, of a layout whose root
 * must be a LinearLayout. inflate builds the layout and passes its root to bind. bind finds each
 * id in turn and throws a NullPointerException naming the first one it cannot find; otherwise it
 * returns a binding whose fields stay fixed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.R;

public final class TrustedContactPickerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final ImageButton trustedContactPickerClose;
    @NonNull
    public final FrameLayout trustedContactPickerContainer;
    @NonNull
    public final EditText trustedContactPickerSearch;
    public TrustedContactPickerBinding(@NonNull LinearLayout rootView,
                                       @NonNull ImageButton trustedContactPickerClose,
                                       @NonNull FrameLayout trustedContactPickerContainer,
                                       @NonNull EditText trustedContactPickerSearch) {
        // Fields are assigned directly from the arguments, without checks.
        this.rootView = rootView;
        this.trustedContactPickerClose = trustedContactPickerClose;
        this.trustedContactPickerContainer = trustedContactPickerContainer;
        this.trustedContactPickerSearch = trustedContactPickerSearch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrustedContactPickerBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // id is set before each of the three searches. With the FrameLayout missing, the close
        // button is found first and the break reports trustedContactPickerContainer.
        missingId: {
            id = R.id.trustedContactPickerClose;
            ImageButton trustedContactPickerClose = ViewBindings.findChildViewById(rootView, id);
            if (trustedContactPickerClose == null) {
                break missingId;
            }

            id = R.id.trustedContactPickerContainer;
            FrameLayout trustedContactPickerContainer = ViewBindings.findChildViewById(rootView, id);
            if (trustedContactPickerContainer == null) {
                break missingId;
            }

            id = R.id.trustedContactPickerSearch;
            EditText trustedContactPickerSearch = ViewBindings.findChildViewById(rootView, id);
            if (trustedContactPickerSearch == null) {
                break missingId;
            }

            // Reached after all three lookups succeed. The cast makes a LinearLayout root a
            // precondition of bind.
            return new TrustedContactPickerBinding((LinearLayout) rootView,
                    trustedContactPickerClose, trustedContactPickerContainer,
                    trustedContactPickerSearch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TrustedContactPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to passing a null parent and false, which leaves the view detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrustedContactPickerBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so bind always gets the layout root. With attachToParent
        // true, parent must be non-null for the addView call below.
        View root = inflater.inflate(2131558441, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
