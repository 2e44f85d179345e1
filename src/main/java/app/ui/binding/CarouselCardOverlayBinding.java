/*
 * Binds a layout that is inflated straight into a caller-supplied parent, so the parent itself
 * becomes the binding's root. The five named children (an icon, a title, a prompt, a
 * ConstraintLayout and a FrameLayout slot) are found beneath that parent. Unlike the other
 * bindings here, there is no inflate without a parent: the parent is required and the inflated
 * views are always attached to it. bind either returns a binding with all five children set or
 * throws an exception naming the first id that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalratia.app.R;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CarouselCardOverlayBinding implements ViewBinding {

    /**
     * Either the parent given to inflate or the view passed to bind; it is never a view created by
     * the layout itself.
     */
    @NonNull
    public final View rootView;

    /**
     * IDs: R.id.card_icon
     */
    @NonNull
    public final ImageView cardIcon;

    /**
     * IDs: R.id.carousel_card_normal_content
     */
    @NonNull
    public final ConstraintLayout carouselCardNormalContent;

    /**
     * IDs: R.id.carousel_card_overlay_slot
     */
    @NonNull
    public final FrameLayout carouselCardOverlaySlot;

    /**
     * IDs: R.id.carousel_card_prompt
     */
    @NonNull
    public final TextView carouselCardPrompt;

    /**
     * IDs: R.id.carousel_card_title
     */
    @NonNull
    public final TextView carouselCardTitle;

    public CarouselCardOverlayBinding(
        @NonNull View rootView,
        @NonNull ImageView cardIcon,
        @NonNull ConstraintLayout carouselCardNormalContent,
        @NonNull FrameLayout carouselCardOverlaySlot,
        @NonNull TextView carouselCardPrompt,
        @NonNull TextView carouselCardTitle) {
        this.rootView = rootView;
        this.cardIcon = cardIcon;
        this.carouselCardNormalContent = carouselCardNormalContent;
        this.carouselCardOverlaySlot = carouselCardOverlaySlot;
        this.carouselCardPrompt = carouselCardPrompt;
        this.carouselCardTitle = carouselCardTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CarouselCardOverlayBinding inflate(@NonNull LayoutInflater inflater,
        @NonNull ViewGroup parent) {
        // The parent is required because the layout's views are added to it directly; a null
        // parent fails here with the message "parent".
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null parent and no attach flag, this two-argument inflate attaches the
        // inflated views to parent.
        inflater.inflate(2131558484, parent);
        // Binding the parent, rather than a separate inflated root, lets the lookups below search
        // the children that were just added.
        return bind(parent);
    }

    @NonNull
    public static CarouselCardOverlayBinding bind(@NonNull View rootView) {
        // id holds the view id being looked up, for the error message below.
        int id;
        // id is set before each lookup, so after a break it names the view that was missing, and
        // the search stops at the first miss. For example, if the prompt is missing, the icon,
        // normal content and overlay slot have already been found, and the title is never looked
        // up.
        missingId: {
            id = R.id.card_icon;
            ImageView cardIcon = ViewBindings.findChildViewById(rootView, id);
            if (cardIcon == null) {
                break missingId;
            }

            id = R.id.carousel_card_normal_content;
            ConstraintLayout carouselCardNormalContent = ViewBindings.findChildViewById(rootView, id);
            if (carouselCardNormalContent == null) {
                break missingId;
            }

            id = R.id.carousel_card_overlay_slot;
            FrameLayout carouselCardOverlaySlot = ViewBindings.findChildViewById(rootView, id);
            if (carouselCardOverlaySlot == null) {
                break missingId;
            }

            id = R.id.carousel_card_prompt;
            TextView carouselCardPrompt = ViewBindings.findChildViewById(rootView, id);
            if (carouselCardPrompt == null) {
                break missingId;
            }

            id = R.id.carousel_card_title;
            TextView carouselCardTitle = ViewBindings.findChildViewById(rootView, id);
            if (carouselCardTitle == null) {
                break missingId;
            }

            return new CarouselCardOverlayBinding(rootView, cardIcon, carouselCardNormalContent, carouselCardOverlaySlot, carouselCardPrompt, carouselCardTitle);
        }
        // Turns the int id left by the failed lookup into its resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
