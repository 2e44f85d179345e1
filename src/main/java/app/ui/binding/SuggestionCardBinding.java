/*
 * Holds typed references to a suggestion card: the root MaterialCardView, exposed again as
 * suggestionCard, and its title text. bind needs just one lookup, so it throws directly instead of
 * using a labeled block. inflate creates the card layout, optionally adds it to a parent, and
 * binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SuggestionCardBinding implements ViewBinding {
    @NonNull
    public final MaterialCardView rootView;

    @NonNull
    public final MaterialCardView suggestionCard;

    @NonNull
    public final TextView suggestionTitle;

    public SuggestionCardBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView suggestionCard,
            @NonNull TextView suggestionTitle) {
        this.rootView = rootView;
        this.suggestionCard = suggestionCard;
        this.suggestionTitle = suggestionTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static SuggestionCardBinding bind(@NonNull View rootView) {
        // A root of another type throws ClassCastException here, before the title lookup.
        MaterialCardView suggestionCard = (MaterialCardView) rootView;

        int id = R.id.suggestion_title;
        TextView suggestionTitle = ViewBindings.findChildViewById(rootView, id);
        // With a single required child there is no ID to track; a missing title reports the
        // resource name of R.id.suggestion_title.
        if (suggestionTitle == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new SuggestionCardBinding((MaterialCardView) rootView, suggestionCard, suggestionTitle);
    }

    @NonNull
    public static SuggestionCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SuggestionCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so that bind receives the card rather than the parent.
        View root = inflater.inflate(R.layout.view_suggestion_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
