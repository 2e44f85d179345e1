/*
 * Binds nine views whose inflated layout is added straight to a caller-supplied parent: four
 * custom settings tile views, plus an ImageView, two FrameLayouts, a TextView and a
 * ConstraintLayout. Unlike the other bindings here, inflate adds the views to the given parent and
 * then binds the parent itself, so rootView is that parent and getRoot returns a plain View. bind
 * searches the ids in field order and throws a NullPointerException naming the first one not
 * found. There is no inflate form without a parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.R;
import com.dalratia.app.ui.settingspage.settings.tiles.AccessibilityTileView;
import com.dalratia.app.ui.settingspage.settings.tiles.AppearanceTileView;
import com.dalratia.app.ui.settingspage.settings.tiles.ContextCaptureTileView;
import com.dalratia.app.ui.settingspage.settings.tiles.scam.ScamProtectionTileViewClassic;

public final class SettingsButtonsBinding2 implements ViewBinding {
    /**
     * Holds the parent given to inflate, or the view given to bind, rather than a root created by
     * this layout, which is why its type is the general View.
     */
    @NonNull
    public final View rootView;
    @NonNull
    public final AccessibilityTileView accessibilityServiceButton;
    @NonNull
    public final AppearanceTileView appearanceButton;
    @NonNull
    public final ContextCaptureTileView fullCallRecordingButton;
    @NonNull
    public final ScamProtectionTileViewClassic scamDetectionButton;
    @NonNull
    public final ImageView scamIcon;
    @NonNull
    public final FrameLayout scamIconContainer;
    @NonNull
    public final FrameLayout scamSpacer;
    @NonNull
    public final TextView scamText;
    @NonNull
    public final ConstraintLayout settingsButtonsRow;
    /**
     * Stores the nine references as passed; no check ties them to rootView.
     */
    public SettingsButtonsBinding2(@NonNull View rootView,
                                   @NonNull AccessibilityTileView accessibilityServiceButton,
                                   @NonNull AppearanceTileView appearanceButton,
                                   @NonNull ContextCaptureTileView fullCallRecordingButton,
                                   @NonNull ScamProtectionTileViewClassic scamDetectionButton,
                                   @NonNull ImageView scamIcon,
                                   @NonNull FrameLayout scamIconContainer,
                                   @NonNull FrameLayout scamSpacer,
                                   @NonNull TextView scamText,
                                   @NonNull ConstraintLayout settingsButtonsRow) {
        this.rootView = rootView;
        this.accessibilityServiceButton = accessibilityServiceButton;
        this.appearanceButton = appearanceButton;
        this.fullCallRecordingButton = fullCallRecordingButton;
        this.scamDetectionButton = scamDetectionButton;
        this.scamIcon = scamIcon;
        this.scamIconContainer = scamIconContainer;
        this.scamSpacer = scamSpacer;
        this.scamText = scamText;
        this.settingsButtonsRow = settingsButtonsRow;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * No cast is applied to rootView, so any View is accepted as the root. Only the nine children
     * must exist and match their declared classes.
     */
    @NonNull
    public static SettingsButtonsBinding2 bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // id tracks the lookup in progress. For example, when scamIcon is missing after the four
        // tiles were found, the break carries scamIcon's id to the message below.
        missingId: {
            id = R.id.accessibilityServiceButton;
            AccessibilityTileView accessibilityServiceButton = ViewBindings.findChildViewById(rootView, id);
            if (accessibilityServiceButton == null) {
                break missingId;
            }

            id = R.id.appearanceButton;
            AppearanceTileView appearanceButton = ViewBindings.findChildViewById(rootView, id);
            if (appearanceButton == null) {
                break missingId;
            }

            id = R.id.fullCallRecordingButton;
            ContextCaptureTileView fullCallRecordingButton = ViewBindings.findChildViewById(rootView, id);
            if (fullCallRecordingButton == null) {
                break missingId;
            }

            id = R.id.scamDetectionButton;
            ScamProtectionTileViewClassic scamDetectionButton = ViewBindings.findChildViewById(rootView, id);
            if (scamDetectionButton == null) {
                break missingId;
            }

            id = R.id.scamIcon;
            ImageView scamIcon = ViewBindings.findChildViewById(rootView, id);
            if (scamIcon == null) {
                break missingId;
            }

            id = R.id.scamIconContainer;
            FrameLayout scamIconContainer = ViewBindings.findChildViewById(rootView, id);
            if (scamIconContainer == null) {
                break missingId;
            }

            id = R.id.scamSpacer;
            FrameLayout scamSpacer = ViewBindings.findChildViewById(rootView, id);
            if (scamSpacer == null) {
                break missingId;
            }

            id = R.id.scamText;
            TextView scamText = ViewBindings.findChildViewById(rootView, id);
            if (scamText == null) {
                break missingId;
            }

            id = R.id.settingsButtonsRow;
            ConstraintLayout settingsButtonsRow = ViewBindings.findChildViewById(rootView, id);
            if (settingsButtonsRow == null) {
                break missingId;
            }

            // rootView is passed through unchanged, so the binding's root is whatever view was
            // searched.
            return new SettingsButtonsBinding2(rootView, accessibilityServiceButton, appearanceButton,
                    fullCallRecordingButton, scamDetectionButton, scamIcon, scamIconContainer,
                    scamSpacer, scamText, settingsButtonsRow);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SettingsButtonsBinding2 inflate(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        // An explicit check is needed because @NonNull is not enforced. A null parent fails here
        // with the message parent, before any inflation happens.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate with a non-null root attaches the inflated views to parent, so
        // they are in the tree before bind searches it.
        inflater.inflate(2131558750, parent);
        // bind receives the parent, not the inflated view. The lookups go through every child of
        // parent, so views that were already in parent are searched too.
        return bind(parent);
    }
}
