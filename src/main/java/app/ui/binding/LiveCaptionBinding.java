/*
 * Holds typed references to a caption strip: its root FrameLayout, a plain View rule and the
 * caption text. bind finds the rule, then the text, under a root view and throws with the resource
 * name of the missing one. inflate creates the strip, optionally adds it to a parent, and binds
 * it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalratia.app.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LiveCaptionBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final View liveCaptionRule;

    @NonNull
    public final TextView liveCaptionText;

    public LiveCaptionBinding(@NonNull FrameLayout rootView, @NonNull View liveCaptionRule,
            @NonNull TextView liveCaptionText) {
        this.rootView = rootView;
        this.liveCaptionRule = liveCaptionRule;
        this.liveCaptionText = liveCaptionText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LiveCaptionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The rule is looked up as a plain View, so any view type with this ID satisfies it.
            id = R.id.liveCaptionRule;
            View liveCaptionRule = ViewBindings.findChildViewById(rootView, id);
            if (liveCaptionRule == null) {
                break missingId;
            }

            id = R.id.liveCaptionText;
            TextView liveCaptionText = ViewBindings.findChildViewById(rootView, id);
            if (liveCaptionText == null) {
                break missingId;
            }

            // A root other than a FrameLayout causes a ClassCastException here.
            return new LiveCaptionBinding((FrameLayout) rootView, liveCaptionRule, liveCaptionText);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LiveCaptionBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, no layout params are generated for the strip root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LiveCaptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so that the strip root, not the parent, is returned and bound;
        // attaching is done by addView below.
        View root = inflater.inflate(R.layout.live_caption_strip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
