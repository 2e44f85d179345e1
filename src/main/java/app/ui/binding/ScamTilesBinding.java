/*
 * Gathers the required views of an inflated tree rooted at a LinearLayout into one object. Three
 * MaterialCardView tiles each have a circle FrameLayout, an icon and a label, and a fourth card
 * has chevron, open, status and switch views; there are also a ScamSensitivitySliderView and an
 * AccessibilityTileView. The inflate methods build the tree and pass its root to bind, or bind
 * takes a tree inflated elsewhere. bind resolves ids in a fixed order and throws on the first
 * absent one. The root itself fills two fields, rootView and scamTiles, instead of one of them
 * being looked up by id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;
import com.dalratia.app.ui.settingspage.settings.tiles.AccessibilityTileView;
import com.dalratia.app.ui.settingspage.settings.tiles.scam.ScamSensitivitySliderView;

public final class ScamTilesBinding implements ViewBinding {
    /**
     * Same object bind received, cast to LinearLayout. scamTiles refers to this same view.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MaterialCardView scamTileAlerts;

    @NonNull
    public final FrameLayout scamTileAlertsCircle;

    @NonNull
    public final ImageView scamTileAlertsIcon;

    @NonNull
    public final TextView scamTileAlertsLabel;

    @NonNull
    public final MaterialCardView scamTileHold;

    @NonNull
    public final FrameLayout scamTileHoldCircle;

    @NonNull
    public final ImageView scamTileHoldIcon;

    @NonNull
    public final TextView scamTileHoldLabel;

    @NonNull
    public final MaterialCardView scamTileScope;

    @NonNull
    public final FrameLayout scamTileScopeCircle;

    @NonNull
    public final ImageView scamTileScopeIcon;

    @NonNull
    public final TextView scamTileScopeLabel;

    /**
     * Custom view type. The id lookup in bind must find a ScamSensitivitySliderView under this id.
     */
    @NonNull
    public final ScamSensitivitySliderView scamTileSensitivity;

    @NonNull
    public final AccessibilityTileView scamTileSettings;

    @NonNull
    public final MaterialCardView scamTileSms;

    @NonNull
    public final ImageView scamTileSmsChevron;

    @NonNull
    public final LinearLayout scamTileSmsOpen;

    @NonNull
    public final TextView scamTileSmsStatus;

    @NonNull
    public final FrameLayout scamTileSmsSwitch;

    /**
     * Not found by id: bind fills it with the root itself, so scamTiles and rootView are the same
     * LinearLayout.
     */
    @NonNull
    public final LinearLayout scamTiles;

    /**
     * Looked up by id under the root, unlike scamTiles, and it is the last view bind checks.
     */
    @NonNull
    public final LinearLayout scamTilesDetection;

    /**
     * Stores the views as passed, without checks. bind passes the root twice, as rootView and as
     * scamTiles.
     */
    public ScamTilesBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView scamTileAlerts,
            @NonNull FrameLayout scamTileAlertsCircle, @NonNull ImageView scamTileAlertsIcon,
            @NonNull TextView scamTileAlertsLabel, @NonNull MaterialCardView scamTileHold,
            @NonNull FrameLayout scamTileHoldCircle, @NonNull ImageView scamTileHoldIcon,
            @NonNull TextView scamTileHoldLabel, @NonNull MaterialCardView scamTileScope,
            @NonNull FrameLayout scamTileScopeCircle, @NonNull ImageView scamTileScopeIcon,
            @NonNull TextView scamTileScopeLabel, @NonNull ScamSensitivitySliderView scamTileSensitivity,
            @NonNull AccessibilityTileView scamTileSettings, @NonNull MaterialCardView scamTileSms,
            @NonNull ImageView scamTileSmsChevron, @NonNull LinearLayout scamTileSmsOpen,
            @NonNull TextView scamTileSmsStatus, @NonNull FrameLayout scamTileSmsSwitch,
            @NonNull LinearLayout scamTiles, @NonNull LinearLayout scamTilesDetection) {
        this.rootView = rootView;
        this.scamTileAlerts = scamTileAlerts;
        this.scamTileAlertsCircle = scamTileAlertsCircle;
        this.scamTileAlertsIcon = scamTileAlertsIcon;
        this.scamTileAlertsLabel = scamTileAlertsLabel;
        this.scamTileHold = scamTileHold;
        this.scamTileHoldCircle = scamTileHoldCircle;
        this.scamTileHoldIcon = scamTileHoldIcon;
        this.scamTileHoldLabel = scamTileHoldLabel;
        this.scamTileScope = scamTileScope;
        this.scamTileScopeCircle = scamTileScopeCircle;
        this.scamTileScopeIcon = scamTileScopeIcon;
        this.scamTileScopeLabel = scamTileScopeLabel;
        this.scamTileSensitivity = scamTileSensitivity;
        this.scamTileSettings = scamTileSettings;
        this.scamTileSms = scamTileSms;
        this.scamTileSmsChevron = scamTileSmsChevron;
        this.scamTileSmsOpen = scamTileSmsOpen;
        this.scamTileSmsStatus = scamTileSmsStatus;
        this.scamTileSmsSwitch = scamTileSmsSwitch;
        this.scamTiles = scamTiles;
        this.scamTilesDetection = scamTilesDetection;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the stored root, which is the same view as scamTiles.
        return rootView;
    }

    /**
     * No parent and no attaching, so the layout_ attributes on the resource's root have no
     * container to be resolved against.
     */
    @NonNull
    public static ScamTilesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScamTilesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the inflated LinearLayout itself. With
        // true it would return the parent, and bind would search and cast the parent instead.
        View root = inflater.inflate(2131558748, parent, false);
        // Attaching by hand after inflation keeps the right root for bind. This path needs parent
        // to be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves each required id under rootView in declaration order and returns a binding only
     * when all are found. Any absent id ends the search and becomes the exception message.
     */
    @NonNull
    public static ScamTilesBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        // id changes just before each lookup, so a break carries the id of the first view not
        // found. For example, a tree lacking scam_tile_hold_icon stops there, and later ids such
        // as scam_tile_sms are never searched.
        missingId: {
            id = R.id.scam_tile_alerts;
            // Each lookup is typed by the variable it is assigned to, so a view of the wrong class
            // under an id fails with ClassCastException, not with the missing-view message.
            MaterialCardView scamTileAlerts = ViewBindings.findChildViewById(rootView, id);
            if (scamTileAlerts == null) {
                break missingId;
            }

            id = R.id.scam_tile_alerts_circle;
            FrameLayout scamTileAlertsCircle = ViewBindings.findChildViewById(rootView, id);
            if (scamTileAlertsCircle == null) {
                break missingId;
            }

            id = R.id.scam_tile_alerts_icon;
            ImageView scamTileAlertsIcon = ViewBindings.findChildViewById(rootView, id);
            if (scamTileAlertsIcon == null) {
                break missingId;
            }

            id = R.id.scam_tile_alerts_label;
            TextView scamTileAlertsLabel = ViewBindings.findChildViewById(rootView, id);
            if (scamTileAlertsLabel == null) {
                break missingId;
            }

            id = R.id.scam_tile_hold;
            MaterialCardView scamTileHold = ViewBindings.findChildViewById(rootView, id);
            if (scamTileHold == null) {
                break missingId;
            }

            id = R.id.scam_tile_hold_circle;
            FrameLayout scamTileHoldCircle = ViewBindings.findChildViewById(rootView, id);
            if (scamTileHoldCircle == null) {
                break missingId;
            }

            id = R.id.scam_tile_hold_icon;
            ImageView scamTileHoldIcon = ViewBindings.findChildViewById(rootView, id);
            if (scamTileHoldIcon == null) {
                break missingId;
            }

            id = R.id.scam_tile_hold_label;
            TextView scamTileHoldLabel = ViewBindings.findChildViewById(rootView, id);
            if (scamTileHoldLabel == null) {
                break missingId;
            }

            id = R.id.scam_tile_scope;
            MaterialCardView scamTileScope = ViewBindings.findChildViewById(rootView, id);
            if (scamTileScope == null) {
                break missingId;
            }

            id = R.id.scam_tile_scope_circle;
            FrameLayout scamTileScopeCircle = ViewBindings.findChildViewById(rootView, id);
            if (scamTileScopeCircle == null) {
                break missingId;
            }

            id = R.id.scam_tile_scope_icon;
            ImageView scamTileScopeIcon = ViewBindings.findChildViewById(rootView, id);
            if (scamTileScopeIcon == null) {
                break missingId;
            }

            id = R.id.scam_tile_scope_label;
            TextView scamTileScopeLabel = ViewBindings.findChildViewById(rootView, id);
            if (scamTileScopeLabel == null) {
                break missingId;
            }

            id = R.id.scam_tile_sensitivity;
            ScamSensitivitySliderView scamTileSensitivity = ViewBindings.findChildViewById(rootView, id);
            if (scamTileSensitivity == null) {
                break missingId;
            }

            id = R.id.scam_tile_settings;
            AccessibilityTileView scamTileSettings = ViewBindings.findChildViewById(rootView, id);
            if (scamTileSettings == null) {
                break missingId;
            }

            id = R.id.scam_tile_sms;
            MaterialCardView scamTileSms = ViewBindings.findChildViewById(rootView, id);
            if (scamTileSms == null) {
                break missingId;
            }

            id = R.id.scam_tile_sms_chevron;
            ImageView scamTileSmsChevron = ViewBindings.findChildViewById(rootView, id);
            if (scamTileSmsChevron == null) {
                break missingId;
            }

            id = R.id.scam_tile_sms_open;
            LinearLayout scamTileSmsOpen = ViewBindings.findChildViewById(rootView, id);
            if (scamTileSmsOpen == null) {
                break missingId;
            }

            id = R.id.scam_tile_sms_status;
            TextView scamTileSmsStatus = ViewBindings.findChildViewById(rootView, id);
            if (scamTileSmsStatus == null) {
                break missingId;
            }

            id = R.id.scam_tile_sms_switch;
            FrameLayout scamTileSmsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (scamTileSmsSwitch == null) {
                break missingId;
            }

            // The root itself fills scamTiles instead of a lookup. The cast runs here, before the
            // scam_tiles_detection lookup, so a root that is not a LinearLayout throws
            // ClassCastException even when every earlier id was found.
            LinearLayout scamTiles = (LinearLayout) rootView;

            id = R.id.scam_tiles_detection;
            LinearLayout scamTilesDetection = ViewBindings.findChildViewById(rootView, id);
            if (scamTilesDetection == null) {
                break missingId;
            }

            // rootView and scamTiles both receive the same root, cast again to LinearLayout. That
            // cast cannot fail here because the earlier one already succeeded.
            return new ScamTilesBinding((LinearLayout) rootView, scamTileAlerts, scamTileAlertsCircle,
                    scamTileAlertsIcon, scamTileAlertsLabel, scamTileHold, scamTileHoldCircle,
                    scamTileHoldIcon, scamTileHoldLabel, scamTileScope, scamTileScopeCircle,
                    scamTileScopeIcon, scamTileScopeLabel, scamTileSensitivity, scamTileSettings,
                    scamTileSms, scamTileSmsChevron, scamTileSmsOpen, scamTileSmsStatus,
                    scamTileSmsSwitch, scamTiles, scamTilesDetection);
        }
        // Resolves the failing id to its package:type/entry name, for example ending in
        // id/scam_tile_sms_switch when that view is absent, and throws it as a
        // NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
