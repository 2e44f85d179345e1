/*
 * Holds typed references to a contact row: its root RelativeLayout, a name text and a photo image.
 * bind finds the two children under a root view and throws with the name of the first one that is
 * absent. inflate creates the row layout, optionally adds it to a parent, and binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalratia.app.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ContactItemBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView contactName;

    @NonNull
    public final ImageView contactPhoto;

    @NonNull
    public final RelativeLayout contactsLayout;

    public ContactItemBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView contactName,
            @NonNull ImageView contactPhoto,
            @NonNull RelativeLayout contactsLayout) {
        this.rootView = rootView;
        this.contactName = contactName;
        this.contactPhoto = contactPhoto;
        this.contactsLayout = contactsLayout;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContactItemBinding bind(@NonNull View rootView) {
        // Set before each lookup so the error path reports the ID that failed.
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

            // contactsLayout is not looked up; it is the same root view passed again, so rootView
            // and contactsLayout refer to one object.
            return new ContactItemBinding(
                    (RelativeLayout) rootView,
                    contactName,
                    contactPhoto,
                    (RelativeLayout) rootView
            );
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ContactItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContactItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the call returns the row itself; a parent, when given, only
        // supplies layout params.
        View root = inflater.inflate(R.layout.view_contact_item, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; the one-argument overload
            // passes false, so it never reaches this line.
            parent.addView(root);
        }
        return bind(root);
    }
}
