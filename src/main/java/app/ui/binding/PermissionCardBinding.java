/*
 * Binds a layout whose root is a MaterialCardView holding a ConstraintLayout
 * (R.id.permission_alert), a title, a message and an understood button. The inflate methods create
 * the view tree and pass its root to bind. bind casts the root into cardViewPermission, then looks
 * up the four children by id and stops at the first one missing. The resulting object only carries
 * references, and handling the button is left to whoever holds the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PermissionCardBinding implements ViewBinding {

    /**
     * The same object as cardViewPermission; getRoot returns it.
     */
    @NonNull
    public final MaterialCardView rootView;

    /**
     * The root view itself.
     */
    @NonNull
    public final MaterialCardView cardViewPermission;

    /**
     * IDs: R.id.message
     */
    @NonNull
    public final TextView message;

    /**
     * IDs: R.id.permission_alert
     */
    @NonNull
    public final ConstraintLayout permissionAlert;

    /**
     * IDs: R.id.title
     */
    @NonNull
    public final TextView title;

    /**
     * IDs: R.id.understoodButton
     */
    @NonNull
    public final Button understoodButton;

    /**
     * Stores the references with no checks. message and title are both TextViews, so a caller
     * outside bind that swaps these two arguments still compiles.
     */
    public PermissionCardBinding(
        @NonNull MaterialCardView rootView,
        @NonNull MaterialCardView cardViewPermission,
        @NonNull TextView message,
        @NonNull ConstraintLayout permissionAlert,
        @NonNull TextView title,
        @NonNull Button understoodButton) {
        this.rootView = rootView;
        this.cardViewPermission = cardViewPermission;
        this.message = message;
        this.permissionAlert = permissionAlert;
        this.title = title;
        this.understoodButton = understoodButton;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static PermissionCardBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is detached and gets no layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionCardBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the root's layout parameters come from
        // parent, while adding it is left to the branch below. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(2131558446, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionCardBinding bind(@NonNull View rootView) {
        // id holds the view id being looked up, for the error message below.
        int id;
        // id is set before each lookup, so a break leaves the missing id in place. For example, if
        // the title is absent, the message and permission_alert have been found, the button is
        // never searched, and the exception names R.id.title.
        missingId: {
            MaterialCardView cardViewPermission = (MaterialCardView) rootView;

            // The lookup searches only beneath this rootView, so the same R.id.message used in
            // other layouts does not interfere.
            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.permission_alert;
            ConstraintLayout permissionAlert = ViewBindings.findChildViewById(rootView, id);
            if (permissionAlert == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.understoodButton;
            Button understoodButton = ViewBindings.findChildViewById(rootView, id);
            if (understoodButton == null) {
                break missingId;
            }

            return new PermissionCardBinding((MaterialCardView) rootView, cardViewPermission, message, permissionAlert, title, understoodButton);
        }
        // Turns the int id left by the failed lookup into its resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
