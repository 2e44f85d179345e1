/*
 * Binds a layout whose root is a MaterialCardView holding an ImageView and a TextView. bind casts
 * the root into cardView first and then finds the two children, so a root of the wrong type fails
 * before any lookup runs. Both inflate methods end in bind, and a binding built there has every
 * field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageCardBinding implements ViewBinding {

    /**
     * The same object as cardView; getRoot returns it.
     */
    @NonNull
    public final MaterialCardView rootView;

    /**
     * The root view itself.
     */
    @NonNull
    public final MaterialCardView cardView;

    /**
     * IDs: R.id.imageViewCard
     */
    @NonNull
    public final ImageView imageViewCard;

    /**
     * IDs: R.id.tv
     */
    @NonNull
    public final TextView textView;

    /**
     * The parameter names differ from the field names: cardView02 is stored in cardView and tv in
     * textView.
     */
    public ImageCardBinding(
        @NonNull MaterialCardView rootView,
        @NonNull MaterialCardView cardView02,
        @NonNull ImageView imageViewCard,
        @NonNull TextView tv) {
        this.rootView = rootView;
        this.cardView = cardView02;
        this.imageViewCard = imageViewCard;
        this.textView = tv;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageCardBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the root's layout parameters come from
        // parent, while adding it is left to the branch below. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(2131558480, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageCardBinding bind(@NonNull View rootView) {
        // id holds the view id being looked up, for the error message below.
        int id;
        missingId: {
            // This cast runs before id is assigned. That is allowed because every break comes
            // after an assignment to id, which satisfies Java's definite-assignment rule for the
            // read after the block.
            MaterialCardView cardView = (MaterialCardView) rootView;

            id = R.id.imageViewCard;
            ImageView imageViewCard = ViewBindings.findChildViewById(rootView, id);
            if (imageViewCard == null) {
                break missingId;
            }

            // The child with id R.id.tv is stored in the field textView.
            id = R.id.tv;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new ImageCardBinding((MaterialCardView) rootView, cardView, imageViewCard, textView);
        }
        // Only the image view or the text view can be named here; the root itself is never looked
        // up by id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
