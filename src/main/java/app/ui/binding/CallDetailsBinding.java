/*
 * Gives typed access to the eleven child views of the call_details layout under a FrameLayout
 * root: CardViews, a LinearLayout, TextViews, ImageViews, a FrameLayout and a CallTypeIconsView.
 * Both inflate overloads hand the new tree to bind, which resolves each child by id in
 * alphabetical field order and only then calls the constructor, so a binding made by bind never
 * holds a null view. A missing child aborts binding with a NullPointerException naming that id. A
 * root that is not a FrameLayout fails with a ClassCastException, after all lookups succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.R;
import com.dalratia.app.ui.dialer.CallTypeIconsView;

/**
 * View binding for the call details layout.
 */
public final class CallDetailsBinding implements ViewBinding {
    /** The root view of this binding. */
    @NonNull public final FrameLayout rootView;
    /**
     * Found under the id block_button; like every child field, it is set only once bind has
     * located it.
     */
    @NonNull public final CardView blockButton;
    /** Container view for the buttons. */
    @NonNull public final LinearLayout buttonsContainer;
    /**
     * Resolved from call_button, third in the lookup order.
     */
    @NonNull public final CardView callButton;
    /** The call's time. */
    @NonNull public final TextView callLogTime;
    /** Icons that show the call's type. */
    @NonNull public final CallTypeIconsView callTypeIcons;
    /** The contact's name. */
    @NonNull public final TextView contactName;
    /** The contact's photo. */
    @NonNull public final ImageView contactPhoto;
    /** Displays a contact tile. */
    @NonNull public final CardView contactTileCard;
    /**
     * Resolved from content_frame by its own lookup, separate from rootView even though both are
     * FrameLayouts.
     */
    @NonNull public final FrameLayout contentFrame;
    /**
     * Resolved from message_button. Its icon is looked up on its own as message_button_icon, so
     * each needs its own id in the layout.
     */
    @NonNull public final CardView messageButton;
    /** Icon of the message button. */
    @NonNull public final ImageView messageButtonIcon;

    /**
     * Stores the given views as they are, without lookups or null checks; only bind verifies them.
     */
    public CallDetailsBinding(
        @NonNull FrameLayout rootView,
        @NonNull CardView blockButton,
        @NonNull LinearLayout buttonsContainer,
        @NonNull CardView callButton,
        @NonNull TextView callLogTime,
        @NonNull CallTypeIconsView callTypeIcons,
        @NonNull TextView contactName,
        @NonNull ImageView contactPhoto,
        @NonNull CardView contactTileCard,
        @NonNull FrameLayout contentFrame,
        @NonNull CardView messageButton,
        @NonNull ImageView messageButtonIcon) {
        this.rootView = rootView;
        this.blockButton = blockButton;
        this.buttonsContainer = buttonsContainer;
        this.callButton = callButton;
        this.callLogTime = callLogTime;
        this.callTypeIcons = callTypeIcons;
        this.contactName = contactName;
        this.contactPhoto = contactPhoto;
        this.contactTileCard = contactTileCard;
        this.contentFrame = contentFrame;
        this.messageButton = messageButton;
        this.messageButtonIcon = messageButtonIcon;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CallDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CallDetailsBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // Inflating with attachToRoot false still lets parent supply layout params, while the
        // explicit addView keeps attachment tied to attachToParent. If that flag is true, parent
        // has to be non-null.
        View root = inflater.inflate(R.layout.call_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CallDetailsBinding bind(@NonNull View rootView) {
        int id;
        // Eleven lookups run in sequence, and id always holds the current lookup's id. For
        // example, if contact_photo is missing, the six earlier views are found, the block is left
        // early and the message names contact_photo.
        missingId: {
            id = R.id.block_button;
            CardView blockButton = ViewBindings.findChildViewById(rootView, id);
            if (blockButton == null) {
                break missingId;
            }

            id = R.id.buttons_container;
            LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (buttonsContainer == null) {
                break missingId;
            }

            id = R.id.call_button;
            CardView callButton = ViewBindings.findChildViewById(rootView, id);
            if (callButton == null) {
                break missingId;
            }

            id = R.id.call_log_time;
            TextView callLogTime = ViewBindings.findChildViewById(rootView, id);
            if (callLogTime == null) {
                break missingId;
            }

            id = R.id.call_type_icons;
            CallTypeIconsView callTypeIcons = ViewBindings.findChildViewById(rootView, id);
            if (callTypeIcons == null) {
                break missingId;
            }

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

            id = R.id.contact_tile_card;
            CardView contactTileCard = ViewBindings.findChildViewById(rootView, id);
            if (contactTileCard == null) {
                break missingId;
            }

            id = R.id.content_frame;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.message_button;
            CardView messageButton = ViewBindings.findChildViewById(rootView, id);
            if (messageButton == null) {
                break missingId;
            }

            id = R.id.message_button_icon;
            ImageView messageButtonIcon = ViewBindings.findChildViewById(rootView, id);
            if (messageButtonIcon == null) {
                break missingId;
            }

            // The FrameLayout cast is the only check of the root's type, and it runs after every
            // child was found.
            return new CallDetailsBinding((FrameLayout) rootView, blockButton, buttonsContainer,
                    callButton, callLogTime, callTypeIcons, contactName, contactPhoto,
                    contactTileCard, contentFrame, messageButton, messageButtonIcon);
        }
        // Reached only through a break; getResourceName turns the stored int id back into its
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
