/*
 * Wraps an inflated view tree rooted at a FrameLayout in an object whose final fields point at the
 * required child views: several texts, an ImageButton and a MaterialCardView. Callers either
 * inflate through one of the inflate methods, which hand the new root to bind, or call bind on an
 * existing tree. bind resolves each id in order and throws on the first one it cannot find. Only
 * after every id is found does it cast the root and construct the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;

public final class ProUpgradeBinding implements ViewBinding {
    /**
     * Same object bind received, cast to FrameLayout; getRoot returns it.
     */
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView proUpgradeActive;

    @NonNull
    public final ImageButton proUpgradeBack;

    @NonNull
    public final TextView proUpgradeCancelNote;

    @NonNull
    public final TextView proUpgradePrice;

    @NonNull
    public final MaterialCardView proUpgradeSubscribe;

    @NonNull
    public final TextView proUpgradeSubscribeLabel;

    @NonNull
    public final TextView proUpgradeTitle;

    @NonNull
    public final TextView proUpgradeWebActivate;

    /**
     * Keeps the given views without checks. Only bind confirms that each one came from a lookup
     * under the root.
     */
    public ProUpgradeBinding(@NonNull FrameLayout rootView, @NonNull TextView proUpgradeActive,
            @NonNull ImageButton proUpgradeBack, @NonNull TextView proUpgradeCancelNote,
            @NonNull TextView proUpgradePrice, @NonNull MaterialCardView proUpgradeSubscribe,
            @NonNull TextView proUpgradeSubscribeLabel, @NonNull TextView proUpgradeTitle,
            @NonNull TextView proUpgradeWebActivate) {
        this.rootView = rootView;
        this.proUpgradeActive = proUpgradeActive;
        this.proUpgradeBack = proUpgradeBack;
        this.proUpgradeCancelNote = proUpgradeCancelNote;
        this.proUpgradePrice = proUpgradePrice;
        this.proUpgradeSubscribe = proUpgradeSubscribe;
        this.proUpgradeSubscribeLabel = proUpgradeSubscribeLabel;
        this.proUpgradeTitle = proUpgradeTitle;
        this.proUpgradeWebActivate = proUpgradeWebActivate;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attaching, so no container supplies
     * layout parameters for the root.
     */
    @NonNull
    public static ProUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProUpgradeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach even when a parent is given, because attaching would
        // make it return the parent instead of the new root. The parent still supplies layout
        // parameters for the root.
        View root = inflater.inflate(2131558435, parent, false);
        if (attachToParent) {
            // Adding the root by hand keeps the inflated FrameLayout as the view passed to bind.
            // This branch requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProUpgradeBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        // Each id is set before its lookup, so at a break it names the view that was absent. For
        // example, a tree lacking pro_upgrade_price stops there, and the subscribe, title and
        // later ids are never searched.
        missingId: {
            id = R.id.pro_upgrade_active;
            TextView proUpgradeActive = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeActive == null) {
                break missingId;
            }

            id = R.id.pro_upgrade_back;
            ImageButton proUpgradeBack = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeBack == null) {
                break missingId;
            }

            id = R.id.pro_upgrade_cancel_note;
            TextView proUpgradeCancelNote = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeCancelNote == null) {
                break missingId;
            }

            id = R.id.pro_upgrade_price;
            TextView proUpgradePrice = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradePrice == null) {
                break missingId;
            }

            id = R.id.pro_upgrade_subscribe;
            MaterialCardView proUpgradeSubscribe = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeSubscribe == null) {
                break missingId;
            }

            id = R.id.pro_upgrade_subscribe_label;
            TextView proUpgradeSubscribeLabel = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeSubscribeLabel == null) {
                break missingId;
            }

            id = R.id.pro_upgrade_title;
            TextView proUpgradeTitle = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeTitle == null) {
                break missingId;
            }

            id = R.id.pro_upgrade_web_activate;
            TextView proUpgradeWebActivate = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeWebActivate == null) {
                break missingId;
            }

            // Reached only when every lookup returned a view. The FrameLayout cast is the last
            // check, so a root of another type fails with ClassCastException.
            return new ProUpgradeBinding((FrameLayout) rootView, proUpgradeActive, proUpgradeBack,
                    proUpgradeCancelNote, proUpgradePrice, proUpgradeSubscribe, proUpgradeSubscribeLabel,
                    proUpgradeTitle, proUpgradeWebActivate);
        }
        // Turns the failing id into its package:type/entry name for the message, so the report
        // shows which id the tree lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
