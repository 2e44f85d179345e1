/*
 * Binds views that a layout resource adds straight into an existing parent, so the binding's root
 * is that parent and not a view the inflater creates. inflateInto inflates the resource into the
 * parent and then calls bind on the parent. bind looks up each required view, including five
 * custom tile views and a ConstraintLayout found by id, and stops and throws at the first one
 * missing. Otherwise it builds the binding, whose fields are final and set once in the
 * constructor.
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
import com.dalratia.app.ui.settingspage.settings.tiles.PrivacyModeTileView;
import com.dalratia.app.ui.settingspage.settings.tiles.scam.ScamProtectionTileViewClassic;

public final class SettingsButtonsBinding implements ViewBinding {
    /**
     * Held as a plain View with no cast. After inflateInto it is the parent that was passed in,
     * not a view created by the inflater.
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
    public final PrivacyModeTileView internetSettingsButton;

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

    /**
     * Looked up by id like the other fields; it is a child of the root, not the root itself.
     */
    @NonNull
    public final ConstraintLayout settingsButtonsRow;

    /**
     * Stores each view as given. No field is checked here, so the non-null guarantee comes only
     * from going through bind.
     */
    public SettingsButtonsBinding(@NonNull View rootView,
            @NonNull AccessibilityTileView accessibilityServiceButton,
            @NonNull AppearanceTileView appearanceButton,
            @NonNull ContextCaptureTileView fullCallRecordingButton,
            @NonNull PrivacyModeTileView internetSettingsButton,
            @NonNull ScamProtectionTileViewClassic scamDetectionButton, @NonNull ImageView scamIcon,
            @NonNull FrameLayout scamIconContainer, @NonNull FrameLayout scamSpacer,
            @NonNull TextView scamText, @NonNull ConstraintLayout settingsButtonsRow) {
        this.rootView = rootView;
        this.accessibilityServiceButton = accessibilityServiceButton;
        this.appearanceButton = appearanceButton;
        this.fullCallRecordingButton = fullCallRecordingButton;
        this.internetSettingsButton = internetSettingsButton;
        this.scamDetectionButton = scamDetectionButton;
        this.scamIcon = scamIcon;
        this.scamIconContainer = scamIconContainer;
        this.scamSpacer = scamSpacer;
        this.scamText = scamText;
        this.settingsButtonsRow = settingsButtonsRow;
    }

    @NonNull
    @Override
    public View getRoot() {
        // Returns the view bind was given, which for inflateInto is the caller's own parent rather
        // than anything the inflater created.
        return rootView;
    }

    /**
     * Requires a parent because the inflated views are added directly to it, and the parent then
     * serves as the root that bind searches.
     */
    @NonNull
    public static SettingsButtonsBinding inflateInto(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Explicit check so that a null parent fails with a NullPointerException whose message is
        // "parent", before any inflation, despite the NonNull annotation.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null parent and no attach flag, LayoutInflater attaches the inflated views to
        // parent. Its return value is not kept because the views are then reached through parent.
        inflater.inflate(2131558749, parent);
        // bind receives the parent, so the lookups search every descendant of it, including views
        // the parent held before this call.
        return bind(parent);
    }

    /**
     * Checks ids in order and throws on the first absent one. For example, a parent lacking
     * scam_spacer stops there, and scam_text and settings_buttons_row are never tried.
     */
    @NonNull
    public static SettingsButtonsBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        missingId: {
            id = R.id.accessibility_service_button;
            // Lookups are typed by their variables, so a view of another class under one of these
            // ids throws ClassCastException instead of the missing-view error.
            AccessibilityTileView accessibilityServiceButton = ViewBindings.findChildViewById(rootView, id);
            if (accessibilityServiceButton == null) {
                break missingId;
            }

            id = R.id.appearance_button;
            AppearanceTileView appearanceButton = ViewBindings.findChildViewById(rootView, id);
            if (appearanceButton == null) {
                break missingId;
            }

            id = R.id.full_call_recording_button;
            ContextCaptureTileView fullCallRecordingButton = ViewBindings.findChildViewById(rootView, id);
            if (fullCallRecordingButton == null) {
                break missingId;
            }

            id = R.id.internet_settings_button;
            PrivacyModeTileView internetSettingsButton = ViewBindings.findChildViewById(rootView, id);
            if (internetSettingsButton == null) {
                break missingId;
            }

            id = R.id.scam_detection_button;
            ScamProtectionTileViewClassic scamDetectionButton = ViewBindings.findChildViewById(rootView, id);
            if (scamDetectionButton == null) {
                break missingId;
            }

            id = R.id.scam_icon;
            ImageView scamIcon = ViewBindings.findChildViewById(rootView, id);
            if (scamIcon == null) {
                break missingId;
            }

            id = R.id.scam_icon_container;
            FrameLayout scamIconContainer = ViewBindings.findChildViewById(rootView, id);
            if (scamIconContainer == null) {
                break missingId;
            }

            id = R.id.scam_spacer;
            FrameLayout scamSpacer = ViewBindings.findChildViewById(rootView, id);
            if (scamSpacer == null) {
                break missingId;
            }

            id = R.id.scam_text;
            TextView scamText = ViewBindings.findChildViewById(rootView, id);
            if (scamText == null) {
                break missingId;
            }

            id = R.id.settings_buttons_row;
            ConstraintLayout settingsButtonsRow = ViewBindings.findChildViewById(rootView, id);
            if (settingsButtonsRow == null) {
                break missingId;
            }

            // rootView is passed without a cast, so any View type can serve as the root here.
            return new SettingsButtonsBinding(rootView, accessibilityServiceButton, appearanceButton,
                    fullCallRecordingButton, internetSettingsButton, scamDetectionButton, scamIcon,
                    scamIconContainer, scamSpacer, scamText, settingsButtonsRow);
        }
        // Looks up the full package:type/entry name of the missing id to put in the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
