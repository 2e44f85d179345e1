/*
 * Holds typed references to the action panel: its root RelativeLayout, a button and three text
 * views. bind finds each child by ID under a given root and throws when one is missing. The
 * inflate overloads create the panel layout, optionally add it to a parent, and pass the new root
 * to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalratia.app.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActionPanelBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView detailText;

    public ActionPanelBinding(@NonNull RelativeLayout rootView,
            @NonNull Button actionButton,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull TextView detailText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActionPanelBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up, so after a break it names the view that was not found.
        int id;
        // Each failed lookup breaks out of this labeled block to the error path below; reaching
        // the return means all four views were found.
        missingId: {
            id = R.id.action_button;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.action_panel_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.action_panel_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.action_panel_detail;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            // The root is cast unchecked, so a layout whose root is not a RelativeLayout fails
            // here with ClassCastException.
            return new ActionPanelBinding(
                    (RelativeLayout) rootView,
                    actionButton,
                    titleText,
                    subtitleText,
                    detailText
            );
        }

        // Turns the numeric ID into its resource name for the message; for example, a missing
        // title reports the name of R.id.action_panel_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActionPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and false, the root gets no layout params from a parent and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActionPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation is always detached, because with attachToRoot true the inflater would return
        // the parent rather than the panel root, and bind would then search and cast the wrong
        // view.
        View root = inflater.inflate(R.layout.fragment_action_panel, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; the root joins it with the
            // layout params generated during inflation.
            parent.addView(root);
        }
        return bind(root);
    }
}
