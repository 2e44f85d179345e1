/*
 * Binds the dialer_contact_tile layout, whose CardView root also serves as the contactTileCard
 * field. bind looks up the name, photo and dialer_content views by id, casts the root for the
 * card, and constructs the binding. inflate only creates the tree and delegates to bind. A missing
 * child raises a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.R;

/**
 * View binding for a contact tile in the dialer.
 */
public final class DialerContactTileBinding implements ViewBinding {
    /** The root view of this binding. */
    @NonNull public final CardView rootView;
    /** The contact's name. */
    @NonNull public final TextView contactName;
    /** The contact's photo. */
    @NonNull public final ImageView contactPhoto;
    /** Displays a contact tile. */
    @NonNull public final CardView contactTileCard;
    /**
     * Looked up last, from dialer_content, after the root cast.
     */
    @NonNull public final LinearLayout dialerContent;

    /**
     * When built by bind, rootView and contactTileCard receive the same CardView object.
     */
    public DialerContactTileBinding(
        @NonNull CardView rootView,
        @NonNull TextView contactName,
        @NonNull ImageView contactPhoto,
        @NonNull CardView contactTileCard,
        @NonNull LinearLayout dialerContent) {
        this.rootView = rootView;
        this.contactName = contactName;
        this.contactPhoto = contactPhoto;
        this.contactTileCard = contactTileCard;
        this.dialerContent = dialerContent;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialerContactTileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialerContactTileBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // parent, when given, only supplies layout params here. Attachment happens through addView
        // below and needs a non-null parent.
        View root = inflater.inflate(R.layout.dialer_contact_tile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialerContactTileBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.contact_name;
            TextView contactName = ViewBindings.findChildViewById(rootView, id);
            if (contactName == null) {
                break missingId;
            }

            id = R.id.contact_photo;
            ImageView contactPhoto = ViewBindings.findChildViewById(rootView, id);
            if (contactPhoto == null) {
                break missingId;
            }

            // The root itself is this card, so no id lookup is done for it. The cast throws
            // ClassCastException if the root is not a CardView, before dialer_content is looked
            // up.
            CardView contactTileCard = (CardView) rootView;

            id = R.id.dialer_content;
            LinearLayout dialerContent = ViewBindings.findChildViewById(rootView, id);
            if (dialerContent == null) {
                break missingId;
            }

            return new DialerContactTileBinding((CardView) rootView, contactName, contactPhoto,
                    contactTileCard, dialerContent);
        }
        // id is the lookup that failed, for example dialer_content when the tree has the name and
        // photo but not that container.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
