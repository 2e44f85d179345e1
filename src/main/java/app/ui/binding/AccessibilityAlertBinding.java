/*
 * Holds typed references to the views of one layout whose root is a CardView and whose children
 * are a ConstraintLayout, a title, a message and an enable button. Both inflate methods create the
 * view tree and hand its root to bind, and bind can also be called on a view that already exists.
 * bind resolves each child by id, then either builds the binding or throws an exception naming the
 * first id it could not find, so a constructed binding has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalratia.app.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AccessibilityAlertBinding implements ViewBinding {

    /**
     * The same object as cardViewAccessibilityService; getRoot returns it.
     */
    @NonNull
    public final CardView rootView;

    /**
     * IDs: R.id.accessibility_alert
     */
    @NonNull
    public final ConstraintLayout accessibilityAlert;

    /**
     * The root view itself.
     */
    @NonNull
    public final CardView cardViewAccessibilityService;

    /**
     * IDs: R.id.enableButton
     */
    @NonNull
    public final Button enableButton;

    /**
     * IDs: R.id.message
     */
    @NonNull
    public final TextView message;

    /**
     * IDs: R.id.title
     */
    @NonNull
    public final TextView title;

    public AccessibilityAlertBinding(
        @NonNull CardView rootView,
        @NonNull ConstraintLayout accessibilityAlert,
        @NonNull CardView cardViewAccessibilityService,
        @NonNull Button enableButton,
        @NonNull TextView message,
        @NonNull TextView title) {
        this.rootView = rootView;
        this.accessibilityAlert = accessibilityAlert;
        this.cardViewAccessibilityService = cardViewAccessibilityService;
        this.enableButton = enableButton;
        this.message = message;
        this.title = title;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static AccessibilityAlertBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and is
        // not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccessibilityAlertBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the root's layout parameters come from
        // parent, and attaching is left to the branch below so it happens at most once. When
        // attachToParent is true, parent must not be null, because addView is called on it.
        View root = inflater.inflate(2131558445, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccessibilityAlertBinding bind(@NonNull View rootView) {
        // id holds the view id being looked up, for the error message below.
        int id;
        // Each lookup sets id before searching, so a break leaves id naming the view that was
        // missing, and the later lookups are skipped.
        missingId: {
            id = R.id.accessibility_alert;
            ConstraintLayout accessibilityAlert = ViewBindings.findChildViewById(rootView, id);
            if (accessibilityAlert == null) {
                break missingId;
            }

            // The root itself fills this field, with no id lookup; the cast throws
            // ClassCastException if the root is not a CardView.
            CardView cardViewAccessibilityService = (CardView) rootView;

            id = R.id.enableButton;
            Button enableButton = ViewBindings.findChildViewById(rootView, id);
            if (enableButton == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new AccessibilityAlertBinding((CardView) rootView, accessibilityAlert, cardViewAccessibilityService, enableButton, message, title);
        }
        // getResourceName turns the int id into its resource name. For example, if the enable
        // button is absent, id still holds R.id.enableButton, and the exception text ends with
        // that entry's name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
