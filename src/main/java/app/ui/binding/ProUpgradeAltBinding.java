/*
 * Gives typed access to eight views inside a layout whose root must be a FrameLayout: six
 * TextViews, an ImageButton and a MaterialCardView. inflate creates the layout and hands its root
 * to bind. bind searches for each id in declaration order and builds the object only when all
 * eight are present; otherwise it throws a NullPointerException naming the first id not found.
 * ProUpgradeBinding2 binds the same ids in the same order and differs only in the layout resource
 * its inflate method loads.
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

public final class ProUpgradeAltBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final TextView proUpgradeActive;
    @NonNull
    public final TextView proUpgradeCancelNote;
    @NonNull
    public final ImageButton proUpgradeClose;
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
    public ProUpgradeAltBinding(@NonNull FrameLayout rootView,
                                @NonNull TextView proUpgradeActive,
                                @NonNull TextView proUpgradeCancelNote,
                                @NonNull ImageButton proUpgradeClose,
                                @NonNull TextView proUpgradePrice,
                                @NonNull MaterialCardView proUpgradeSubscribe,
                                @NonNull TextView proUpgradeSubscribeLabel,
                                @NonNull TextView proUpgradeTitle,
                                @NonNull TextView proUpgradeWebActivate) {
        this.rootView = rootView;
        this.proUpgradeActive = proUpgradeActive;
        this.proUpgradeCancelNote = proUpgradeCancelNote;
        this.proUpgradeClose = proUpgradeClose;
        this.proUpgradePrice = proUpgradePrice;
        this.proUpgradeSubscribe = proUpgradeSubscribe;
        this.proUpgradeSubscribeLabel = proUpgradeSubscribeLabel;
        this.proUpgradeTitle = proUpgradeTitle;
        this.proUpgradeWebActivate = proUpgradeWebActivate;
    }

    /**
     * Narrows the ViewBinding return type to FrameLayout and returns the same object bind
     * received, so callers need no cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProUpgradeAltBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // Each lookup assigns id before searching, so on a break id names the failed view. If only
        // proUpgradeTitle were absent, the first six lookups would succeed and the seventh would
        // break with id still set to it.
        missingId: {
            id = R.id.proUpgradeActive;
            TextView proUpgradeActive = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeActive == null) {
                break missingId;
            }

            id = R.id.proUpgradeCancelNote;
            TextView proUpgradeCancelNote = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeCancelNote == null) {
                break missingId;
            }

            id = R.id.proUpgradeClose;
            ImageButton proUpgradeClose = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeClose == null) {
                break missingId;
            }

            id = R.id.proUpgradePrice;
            TextView proUpgradePrice = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradePrice == null) {
                break missingId;
            }

            id = R.id.proUpgradeSubscribe;
            MaterialCardView proUpgradeSubscribe = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeSubscribe == null) {
                break missingId;
            }

            id = R.id.proUpgradeSubscribeLabel;
            TextView proUpgradeSubscribeLabel = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeSubscribeLabel == null) {
                break missingId;
            }

            id = R.id.proUpgradeTitle;
            TextView proUpgradeTitle = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeTitle == null) {
                break missingId;
            }

            id = R.id.proUpgradeWebActivate;
            TextView proUpgradeWebActivate = ViewBindings.findChildViewById(rootView, id);
            if (proUpgradeWebActivate == null) {
                break missingId;
            }

            // Reached only after all eight lookups return non-null. The cast requires the root
            // passed to bind to be a FrameLayout.
            return new ProUpgradeAltBinding((FrameLayout) rootView, proUpgradeActive,
                    proUpgradeCancelNote, proUpgradeClose, proUpgradePrice, proUpgradeSubscribe,
                    proUpgradeSubscribeLabel, proUpgradeTitle, proUpgradeWebActivate);
        }
        // getResourceName gives the full package-qualified name of id, which goes into the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ProUpgradeAltBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's own layout attributes have no parent to produce
        // LayoutParams from, and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProUpgradeAltBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here. When attachToParent is true the view is added explicitly
        // below, which requires parent to be non-null.
        View root = inflater.inflate(2131558437, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
