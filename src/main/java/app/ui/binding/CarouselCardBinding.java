/*
 * Wraps a layout whose root is a CarouselCardView and which needs no child lookups. After bind
 * casts the root, both fields hold that same view. inflate creates the view, adds it to parent
 * only when asked, and then binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratia.app.ui.settingspage.suggestions.carousel.card.CarouselCardView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class CarouselCardBinding implements ViewBinding {

    @NonNull
    public final CarouselCardView rootView;

    /**
     * The root view itself.
     */
    @NonNull
    public final CarouselCardView carouselCardView;

    public CarouselCardBinding(
        @NonNull CarouselCardView rootView,
        @NonNull CarouselCardView carouselCardView) {
        this.rootView = rootView;
        this.carouselCardView = carouselCardView;
    }

    @Override
    @NonNull
    public CarouselCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CarouselCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CarouselCardBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that adding to parent happens at most once, in the branch below.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(2131558479, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CarouselCardBinding bind(@NonNull View rootView) {
        // Rejects a null root with the message "rootView" before the cast is reached.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // If the root is not a CarouselCardView, this cast throws ClassCastException.
        CarouselCardView carouselCardView = (CarouselCardView) rootView;

        return new CarouselCardBinding((CarouselCardView) rootView, carouselCardView);
    }
}
