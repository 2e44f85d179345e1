/*
 * Exposes seven views of a layout whose root must be a ConstraintLayout, including a RecyclerView
 * and an editable EditText. Both inflate methods end in bind, which looks up the ids in field
 * order and returns a new binding only if all of them resolve. Four of the ids, actionButton,
 * buttonContainer, description and skipButton, are the same R.id constants that
 * OnboardingStepBinding uses. Here, though, description is expected as an EditText rather than a
 * TextView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;

public final class SuggestionsSheetBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final MaterialButton actionButton;
    @NonNull
    public final LinearLayout buttonContainer;
    @NonNull
    public final MaterialCardView cardView;
    @NonNull
    public final EditText description;
    @NonNull
    public final MaterialButton skipButton;
    @NonNull
    public final RecyclerView suggestionsRecyclerView;
    @NonNull
    public final TextView title;
    /**
     * Keeps exactly the references it is given; no null or ownership check is made.
     */
    public SuggestionsSheetBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull MaterialButton actionButton,
                                   @NonNull LinearLayout buttonContainer,
                                   @NonNull MaterialCardView cardView,
                                   @NonNull EditText description,
                                   @NonNull MaterialButton skipButton,
                                   @NonNull RecyclerView suggestionsRecyclerView,
                                   @NonNull TextView title) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.buttonContainer = buttonContainer;
        this.cardView = cardView;
        this.description = description;
        this.skipButton = skipButton;
        this.suggestionsRecyclerView = suggestionsRecyclerView;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SuggestionsSheetBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // Seven lookups run, each setting id first. If cardView is absent, the first two succeed
        // and the third breaks, so the exception names cardView without the remaining four ever
        // being looked up.
        missingId: {
            id = R.id.actionButton;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.buttonContainer;
            LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
            if (buttonContainer == null) {
                break missingId;
            }

            id = R.id.cardView;
            MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.description;
            // The result is checked-cast to EditText on assignment. A layout whose description
            // view is only a TextView therefore throws ClassCastException here rather than the
            // missing-view exception.
            EditText description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.skipButton;
            MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) {
                break missingId;
            }

            id = R.id.suggestionsRecyclerView;
            // Only the view reference is bound; this class sets neither an adapter nor a layout
            // manager on it.
            RecyclerView suggestionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (suggestionsRecyclerView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this line throws ClassCastException.
            return new SuggestionsSheetBinding((ConstraintLayout) rootView, actionButton,
                    buttonContainer, cardView, description, skipButton, suggestionsRecyclerView,
                    title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SuggestionsSheetBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating without a parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SuggestionsSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so bind receives the root rather than parent. Calling with
        // attachToParent true then adds the root and requires parent to be non-null.
        View root = inflater.inflate(2131558438, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
