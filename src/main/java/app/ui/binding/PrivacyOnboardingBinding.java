/*
 * Turns an inflated view tree into one object with a final, typed field for each required child
 * view, so callers reach buttons, texts, icons and containers without repeated id lookups. Either
 * inflate method builds the tree from a fixed layout resource and hands its root to bind, and bind
 * can also wrap a tree inflated elsewhere. bind looks up every id in a fixed order, stops at the
 * first one it cannot find and throws. Only when all ids are present does it cast the root to
 * ConstraintLayout and call the constructor. The resulting object holds no other state, and its
 * fields never change after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dalratia.app.R;

public final class PrivacyOnboardingBinding implements ViewBinding {
    /**
     * Same object bind was given, cast to ConstraintLayout. getRoot returns it, and it is the view
     * to place into a window or parent.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final LinearLayout buttonContainer;

    @NonNull
    public final TextView description;

    @NonNull
    public final LinearLayout internetModeContainer;

    @NonNull
    public final ImageView internetModeIcon;

    @NonNull
    public final FrameLayout internetModeIconContainer;

    @NonNull
    public final TextView internetModeText;

    @NonNull
    public final LinearLayout offlineModeContainer;

    @NonNull
    public final ImageView offlineModeIcon;

    @NonNull
    public final FrameLayout offlineModeIconContainer;

    @NonNull
    public final TextView offlineModeText;

    @NonNull
    public final LinearLayout privacySettingsContainer;

    @NonNull
    public final LinearLayout privateModeContainer;

    @NonNull
    public final ImageView privateModeIcon;

    @NonNull
    public final FrameLayout privateModeIconContainer;

    @NonNull
    public final TextView privateModeText;

    @NonNull
    public final MaterialButton skipButton;

    @NonNull
    public final TextView title;

    /**
     * Stores each view as given, with no checks. bind is the path that ensures each argument was
     * found under the root, so a direct caller must supply matching views itself.
     */
    public PrivacyOnboardingBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton actionButton, @NonNull LinearLayout buttonContainer,
            @NonNull TextView description, @NonNull LinearLayout internetModeContainer,
            @NonNull ImageView internetModeIcon, @NonNull FrameLayout internetModeIconContainer,
            @NonNull TextView internetModeText, @NonNull LinearLayout offlineModeContainer,
            @NonNull ImageView offlineModeIcon, @NonNull FrameLayout offlineModeIconContainer,
            @NonNull TextView offlineModeText, @NonNull LinearLayout privacySettingsContainer,
            @NonNull LinearLayout privateModeContainer, @NonNull ImageView privateModeIcon,
            @NonNull FrameLayout privateModeIconContainer, @NonNull TextView privateModeText,
            @NonNull MaterialButton skipButton, @NonNull TextView title) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.buttonContainer = buttonContainer;
        this.description = description;
        this.internetModeContainer = internetModeContainer;
        this.internetModeIcon = internetModeIcon;
        this.internetModeIconContainer = internetModeIconContainer;
        this.internetModeText = internetModeText;
        this.offlineModeContainer = offlineModeContainer;
        this.offlineModeIcon = offlineModeIcon;
        this.offlineModeIconContainer = offlineModeIconContainer;
        this.offlineModeText = offlineModeText;
        this.privacySettingsContainer = privacySettingsContainer;
        this.privateModeContainer = privateModeContainer;
        this.privateModeIcon = privateModeIcon;
        this.privateModeIconContainer = privateModeIconContainer;
        this.privateModeText = privateModeText;
        this.skipButton = skipButton;
        this.title = title;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        // Returns the root held since construction rather than doing a fresh lookup, so every call
        // gives back the same ConstraintLayout.
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching. With a null parent the inflater has no container
     * to build the root's layout parameters from, so the layout_ attributes on the resource's root
     * are not applied when the root is added somewhere later.
     */
    @NonNull
    public static PrivacyOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the fixed layout resource and binds it. Pass a parent whenever one is known, even
     * with attachToParent false, so that layout parameters are generated for that container.
     */
    @NonNull
    public static PrivacyOnboardingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false because, when true, LayoutInflater returns the parent
        // instead of the inflated root, and bind would then search and cast the wrong view.
        View root = inflater.inflate(2131558434, parent, false);
        if (attachToParent) {
            // Attaching by hand after inflation keeps the inflated root as the view that reaches
            // bind. attachToParent true therefore needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each required child by id and either returns a binding with all of them or throws.
     * For example, a tree with no action_button child reports that id before any other id is
     * tried.
     */
    @NonNull
    public static PrivacyOnboardingBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        // id is reassigned right before each lookup, so when a break leaves the block it still
        // holds the id of the lookup that failed. Later ids are never tried, so only the first
        // missing view is named.
        missingId: {
            id = R.id.action_button;
            // ViewBindings.findChildViewById searches among rootView's descendants and returns
            // null when no view with that id exists there; the check below turns that null into
            // the reported failure.
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.button_container;
            LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
            if (buttonContainer == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.internet_mode_container;
            LinearLayout internetModeContainer = ViewBindings.findChildViewById(rootView, id);
            if (internetModeContainer == null) {
                break missingId;
            }

            id = R.id.internet_mode_icon;
            ImageView internetModeIcon = ViewBindings.findChildViewById(rootView, id);
            if (internetModeIcon == null) {
                break missingId;
            }

            id = R.id.internet_mode_icon_container;
            FrameLayout internetModeIconContainer = ViewBindings.findChildViewById(rootView, id);
            if (internetModeIconContainer == null) {
                break missingId;
            }

            id = R.id.internet_mode_text;
            TextView internetModeText = ViewBindings.findChildViewById(rootView, id);
            if (internetModeText == null) {
                break missingId;
            }

            id = R.id.offline_mode_container;
            LinearLayout offlineModeContainer = ViewBindings.findChildViewById(rootView, id);
            if (offlineModeContainer == null) {
                break missingId;
            }

            id = R.id.offline_mode_icon;
            ImageView offlineModeIcon = ViewBindings.findChildViewById(rootView, id);
            if (offlineModeIcon == null) {
                break missingId;
            }

            id = R.id.offline_mode_icon_container;
            FrameLayout offlineModeIconContainer = ViewBindings.findChildViewById(rootView, id);
            if (offlineModeIconContainer == null) {
                break missingId;
            }

            id = R.id.offline_mode_text;
            TextView offlineModeText = ViewBindings.findChildViewById(rootView, id);
            if (offlineModeText == null) {
                break missingId;
            }

            id = R.id.privacy_settings_container;
            LinearLayout privacySettingsContainer = ViewBindings.findChildViewById(rootView, id);
            if (privacySettingsContainer == null) {
                break missingId;
            }

            id = R.id.private_mode_container;
            LinearLayout privateModeContainer = ViewBindings.findChildViewById(rootView, id);
            if (privateModeContainer == null) {
                break missingId;
            }

            id = R.id.private_mode_icon;
            ImageView privateModeIcon = ViewBindings.findChildViewById(rootView, id);
            if (privateModeIcon == null) {
                break missingId;
            }

            id = R.id.private_mode_icon_container;
            FrameLayout privateModeIconContainer = ViewBindings.findChildViewById(rootView, id);
            if (privateModeIconContainer == null) {
                break missingId;
            }

            id = R.id.private_mode_text;
            TextView privateModeText = ViewBindings.findChildViewById(rootView, id);
            if (privateModeText == null) {
                break missingId;
            }

            id = R.id.skip_button;
            MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. The cast to ConstraintLayout comes last,
            // so a root of another type throws ClassCastException rather than the missing-view
            // error.
            return new PrivacyOnboardingBinding((ConstraintLayout) rootView, actionButton,
                    buttonContainer, description, internetModeContainer, internetModeIcon,
                    internetModeIconContainer, internetModeText, offlineModeContainer, offlineModeIcon,
                    offlineModeIconContainer, offlineModeText, privacySettingsContainer,
                    privateModeContainer, privateModeIcon, privateModeIconContainer, privateModeText,
                    skipButton, title);
        }
        // getResourceName gives the full package:type/entry form, so a missing title view yields a
        // message ending in id/title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
