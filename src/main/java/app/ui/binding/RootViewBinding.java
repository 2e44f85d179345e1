/*
 * Wraps a single view with no child fields. inflate adds the root_view layout's contents straight
 * into the given parent and binds that parent, while bind accepts any non-null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dalratia.app.R;

/**
 * View binding for a layout that is inflated directly into its parent.
 */
public final class RootViewBinding implements ViewBinding {
    /** The parent the layout is inflated into. */
    @NonNull public final View rootView;

    public RootViewBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static RootViewBinding inflate(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // These explicit null checks back up the @NonNull annotations, so a null fails at once
        // with the parameter's name as the message.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the result to parent, and its return value is not
        // kept; the binding's root is parent itself.
        inflater.inflate(R.layout.root_view, parent);
        return bind(parent);
    }

    @NonNull
    public static RootViewBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new RootViewBinding(rootView);
    }
}
