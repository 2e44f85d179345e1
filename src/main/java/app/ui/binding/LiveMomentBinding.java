/*
 * Holds typed references to the live moment chip. These are the chip, label, value and outgoing
 * value texts, an icon, a content LinearLayout, and the root FrameLayout under two names, rootView
 * and liveMomentRoot. bind searches for six children by ID in a fixed order and throws on the
 * first one missing. inflate creates the chip layout, optionally adds it to a parent, and binds
 * the new root. The fields match the alternate chip holder one for one, but a different layout is
 * inflated.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.app.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LiveMomentBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView liveMomentChip;

    @NonNull
    public final LinearLayout liveMomentContent;

    @NonNull
    public final ImageView liveMomentIcon;

    @NonNull
    public final TextView liveMomentLabel;

    @NonNull
    public final FrameLayout liveMomentRoot;

    @NonNull
    public final TextView liveMomentValue;

    @NonNull
    public final TextView liveMomentValueOut;

    public LiveMomentBinding(@NonNull FrameLayout rootView, @NonNull TextView liveMomentChip,
            @NonNull LinearLayout liveMomentContent, @NonNull ImageView liveMomentIcon,
            @NonNull TextView liveMomentLabel, @NonNull FrameLayout liveMomentRoot,
            @NonNull TextView liveMomentValue, @NonNull TextView liveMomentValueOut) {
        this.rootView = rootView;
        this.liveMomentChip = liveMomentChip;
        this.liveMomentContent = liveMomentContent;
        this.liveMomentIcon = liveMomentIcon;
        this.liveMomentLabel = liveMomentLabel;
        this.liveMomentRoot = liveMomentRoot;
        this.liveMomentValue = liveMomentValue;
        this.liveMomentValueOut = liveMomentValueOut;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LiveMomentBinding bind(@NonNull View rootView) {
        // The last ID tried is kept here; after a break it identifies the missing view.
        int id;
        missingId: {
            id = R.id.liveMomentChip;
            TextView liveMomentChip = ViewBindings.findChildViewById(rootView, id);
            if (liveMomentChip == null) {
                break missingId;
            }

            id = R.id.liveMomentContent;
            LinearLayout liveMomentContent = ViewBindings.findChildViewById(rootView, id);
            if (liveMomentContent == null) {
                break missingId;
            }

            id = R.id.liveMomentIcon;
            ImageView liveMomentIcon = ViewBindings.findChildViewById(rootView, id);
            if (liveMomentIcon == null) {
                break missingId;
            }

            id = R.id.liveMomentLabel;
            TextView liveMomentLabel = ViewBindings.findChildViewById(rootView, id);
            if (liveMomentLabel == null) {
                break missingId;
            }

            // The root doubles as liveMomentRoot; the cast happens between lookups, so a wrong
            // root type throws ClassCastException even if the later views exist.
            FrameLayout liveMomentRoot = (FrameLayout) rootView;

            id = R.id.liveMomentValue;
            TextView liveMomentValue = ViewBindings.findChildViewById(rootView, id);
            if (liveMomentValue == null) {
                break missingId;
            }

            id = R.id.liveMomentValueOut;
            TextView liveMomentValueOut = ViewBindings.findChildViewById(rootView, id);
            if (liveMomentValueOut == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed, so every field of the result is
            // non-null.
            return new LiveMomentBinding((FrameLayout) rootView, liveMomentChip, liveMomentContent, liveMomentIcon,
                    liveMomentLabel, liveMomentRoot, liveMomentValue, liveMomentValueOut);
        }

        // getResourceName converts the numeric ID to its full resource name so the message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LiveMomentBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces a detached chip with no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LiveMomentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false keeps the return value the chip's own root, which bind casts to
        // FrameLayout.
        View root = inflater.inflate(R.layout.live_moment_chip, parent, false);
        if (attachToParent) {
            // Needs a non-null parent; the chip joins it with the layout params made during
            // inflation.
            parent.addView(root);
        }
        return bind(root);
    }
}
