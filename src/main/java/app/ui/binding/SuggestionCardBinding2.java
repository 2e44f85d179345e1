/*
 * Binds a layout whose root is a MaterialCardView containing a single TextView. bind casts the
 * root into card, then finds the text view by id and throws an exception with the id's resource
 * name if it is absent. Both inflate variants create the view and pass its root to bind.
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

public final class SuggestionCardBinding2 implements ViewBinding {

    /**
     * The same object as card; getRoot returns it.
     */
    @NonNull
    public final MaterialCardView rootView;

    /**
     * The root view itself.
     */
    @NonNull
    public final MaterialCardView card;

    /**
     * IDs: R.id.suggestion_text
     */
    @NonNull
    public final TextView suggestionText;

    public SuggestionCardBinding2(
        @NonNull MaterialCardView rootView,
        @NonNull MaterialCardView card,
        @NonNull TextView suggestionText) {
        this.rootView = rootView;
        this.card = card;
        this.suggestionText = suggestionText;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static SuggestionCardBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SuggestionCardBinding2 inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the root's layout parameters come from
        // parent, while adding it is left to the branch below. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(2131558483, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SuggestionCardBinding2 bind(@NonNull View rootView) {
        // id holds the view id being looked up, for the error message below.
        int id;
        missingId: {
            // The cast runs before the lookup, so a root that is not a MaterialCardView throws
            // ClassCastException rather than the missing-view exception.
            MaterialCardView card = (MaterialCardView) rootView;

            id = R.id.suggestion_text;
            TextView suggestionText = ViewBindings.findChildViewById(rootView, id);
            if (suggestionText == null) {
                break missingId;
            }

            return new SuggestionCardBinding2((MaterialCardView) rootView, card, suggestionText);
        }
        // There is only one lookup, so this point is reached only when R.id.suggestion_text is
        // absent, and the message always names that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
