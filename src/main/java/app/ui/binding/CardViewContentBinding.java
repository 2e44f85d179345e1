/*
 * Wraps a layout whose root is a CardViewContent and which needs no child lookups. bind only casts
 * the root, so both fields refer to the same object. The inflate methods create the view,
 * optionally add it to parent, and pass it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratia.app.ui.contentcard.CardViewContent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class CardViewContentBinding implements ViewBinding {

    @NonNull
    public final CardViewContent rootView;

    /**
     * The root view itself.
     */
    @NonNull
    public final CardViewContent cardViewContent;

    public CardViewContentBinding(
        @NonNull CardViewContent rootView,
        @NonNull CardViewContent cardViewContent2) {
        this.rootView = rootView;
        this.cardViewContent = cardViewContent2;
    }

    @Override
    @NonNull
    public CardViewContent getRoot() {
        return rootView;
    }

    @NonNull
    public static CardViewContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardViewContentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the root is added to parent at most once, in the branch
        // below. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(2131558493, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardViewContentBinding bind(@NonNull View rootView) {
        // A null root fails here with the message "rootView" instead of failing at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type makes this cast throw ClassCastException.
        CardViewContent cardViewContent = (CardViewContent) rootView;

        return new CardViewContentBinding((CardViewContent) rootView, cardViewContent);
    }
}
