/*
 * Holds typed references to the body text, button, link text and progress bar of an install
 * overlay. Unlike the other holders, inflateInto always attaches the layout to a given parent and
 * binds that parent itself. As a result getRoot returns the parent, and the four views are
 * searched for under it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalratia.app.R;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InstallOverlayBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final TextView installOverlayBody;

    @NonNull
    public final Button installOverlayButton;

    @NonNull
    public final TextView installOverlayLink;

    @NonNull
    public final ProgressBar installOverlayProgress;

    public InstallOverlayBinding(@NonNull View rootView, @NonNull TextView installOverlayBody,
            @NonNull Button installOverlayButton, @NonNull TextView installOverlayLink,
            @NonNull ProgressBar installOverlayProgress) {
        this.rootView = rootView;
        this.installOverlayBody = installOverlayBody;
        this.installOverlayButton = installOverlayButton;
        this.installOverlayLink = installOverlayLink;
        this.installOverlayProgress = installOverlayProgress;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static InstallOverlayBinding bind(@NonNull View rootView) {
        // Tracks the ID being searched so that a break reports the first of the four views that is
        // missing.
        int id;
        missingId: {
            id = R.id.installOverlayBody;
            TextView installOverlayBody = ViewBindings.findChildViewById(rootView, id);
            if (installOverlayBody == null) {
                break missingId;
            }

            id = R.id.installOverlayButton;
            Button installOverlayButton = ViewBindings.findChildViewById(rootView, id);
            if (installOverlayButton == null) {
                break missingId;
            }

            id = R.id.installOverlayLink;
            TextView installOverlayLink = ViewBindings.findChildViewById(rootView, id);
            if (installOverlayLink == null) {
                break missingId;
            }

            id = R.id.installOverlayProgress;
            ProgressBar installOverlayProgress = ViewBindings.findChildViewById(rootView, id);
            if (installOverlayProgress == null) {
                break missingId;
            }

            // rootView is passed without a cast, so any View type works as the root.
            return new InstallOverlayBinding(rootView, installOverlayBody, installOverlayButton, installOverlayLink,
                    installOverlayProgress);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static InstallOverlayBinding inflateInto(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parentRoot) {
        // Checked explicitly because the NonNull annotation is not enforced at runtime; a null
        // parent fails with the message parent before any inflation.
        if (parentRoot == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parentRoot and returns it; that return value is
        // ignored because bind uses parentRoot directly.
        inflater.inflate(R.layout.default_app_install_overlay, parentRoot);
        // The search covers everything under parentRoot, not only the views just inflated.
        return bind(parentRoot);
    }
}
