/*
 * Holds typed references to a layout whose root is a ConstraintLayout. Its children are a
 * RecyclerView and a ViewPager2 for contact lists, their heading TextViews, and LinearLayout rows
 * with icons and labels. Both inflate methods end in bind, which searches eleven ids in a fixed
 * order and stops at the first one missing. Unlike most bindings here, no field aliases the root.
 * The root is cast only in the final constructor call, so a root of the wrong type shows up only
 * after all eleven children were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalratia.app.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialerContactsBinding implements ViewBinding {

    /**
     * The only reference to the root; getRoot returns it.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * IDs: R.id.dialerContent
     */
    @NonNull
    public final LinearLayout dialerContent;

    /**
     * IDs: R.id.dialerImageView
     */
    @NonNull
    public final ImageView dialerImageView;

    /**
     * IDs: R.id.frequentContactsList
     */
    @NonNull
    public final RecyclerView frequentContactsList;

    /**
     * IDs: R.id.frequentContactsTextView
     */
    @NonNull
    public final TextView frequentContactsTextView;

    /**
     * IDs: R.id.imageViewPhoneIcon
     */
    @NonNull
    public final ImageView imageViewPhoneIcon;

    /**
     * IDs: R.id.linearLayoutMoreContacts
     */
    @NonNull
    public final LinearLayout linearLayoutMoreContacts;

    /**
     * IDs: R.id.linearLayoutPhoneCall
     */
    @NonNull
    public final LinearLayout linearLayoutPhoneCall;

    /**
     * IDs: R.id.recentContactsList
     */
    @NonNull
    public final ViewPager2 recentContactsList;

    /**
     * IDs: R.id.recentContactsTextView
     */
    @NonNull
    public final TextView recentContactsTextView;

    /**
     * IDs: R.id.textViewMoreContacts
     */
    @NonNull
    public final TextView textViewMoreContacts;

    /**
     * IDs: R.id.textViewPhone
     */
    @NonNull
    public final TextView textViewPhone;

    /**
     * Stores the references with no checks. recentContactsTextView, textViewMoreContacts and
     * textViewPhone are three consecutive TextView parameters, so a caller outside bind that
     * passes them in the wrong order still compiles and silently swaps the fields.
     */
    public DialerContactsBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull LinearLayout dialerContent,
        @NonNull ImageView dialerImageView,
        @NonNull RecyclerView frequentContactsList,
        @NonNull TextView frequentContactsTextView,
        @NonNull ImageView imageViewPhoneIcon,
        @NonNull LinearLayout linearLayoutMoreContacts,
        @NonNull LinearLayout linearLayoutPhoneCall,
        @NonNull ViewPager2 recentContactsList,
        @NonNull TextView recentContactsTextView,
        @NonNull TextView textViewMoreContacts,
        @NonNull TextView textViewPhone) {
        this.rootView = rootView;
        this.dialerContent = dialerContent;
        this.dialerImageView = dialerImageView;
        this.frequentContactsList = frequentContactsList;
        this.frequentContactsTextView = frequentContactsTextView;
        this.imageViewPhoneIcon = imageViewPhoneIcon;
        this.linearLayoutMoreContacts = linearLayoutMoreContacts;
        this.linearLayoutPhoneCall = linearLayoutPhoneCall;
        this.recentContactsList = recentContactsList;
        this.recentContactsTextView = recentContactsTextView;
        this.textViewMoreContacts = textViewMoreContacts;
        this.textViewPhone = textViewPhone;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialerContactsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is detached and gets no layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialerContactsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the root's layout parameters come from
        // parent, while adding it is left to the branch below. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(2131558482, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialerContactsBinding bind(@NonNull View rootView) {
        // id holds the view id being looked up, for the error message below.
        int id;
        // Each lookup sets id first, so a break leaves id naming the missing view. For example, if
        // linearLayoutPhoneCall is absent, the seven earlier views have been found, the last four
        // are never searched, and the exception names R.id.linearLayoutPhoneCall.
        missingId: {
            id = R.id.dialerContent;
            LinearLayout dialerContent = ViewBindings.findChildViewById(rootView, id);
            if (dialerContent == null) {
                break missingId;
            }

            id = R.id.dialerImageView;
            ImageView dialerImageView = ViewBindings.findChildViewById(rootView, id);
            if (dialerImageView == null) {
                break missingId;
            }

            id = R.id.frequentContactsList;
            RecyclerView frequentContactsList = ViewBindings.findChildViewById(rootView, id);
            if (frequentContactsList == null) {
                break missingId;
            }

            id = R.id.frequentContactsTextView;
            TextView frequentContactsTextView = ViewBindings.findChildViewById(rootView, id);
            if (frequentContactsTextView == null) {
                break missingId;
            }

            id = R.id.imageViewPhoneIcon;
            ImageView imageViewPhoneIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewPhoneIcon == null) {
                break missingId;
            }

            id = R.id.linearLayoutMoreContacts;
            LinearLayout linearLayoutMoreContacts = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutMoreContacts == null) {
                break missingId;
            }

            id = R.id.linearLayoutPhoneCall;
            LinearLayout linearLayoutPhoneCall = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutPhoneCall == null) {
                break missingId;
            }

            // The view returned by findChildViewById is cast to ViewPager2 at this assignment. If
            // a view with this id exists but has a different type, the code throws
            // ClassCastException rather than the missing-view exception.
            id = R.id.recentContactsList;
            ViewPager2 recentContactsList = ViewBindings.findChildViewById(rootView, id);
            if (recentContactsList == null) {
                break missingId;
            }

            id = R.id.recentContactsTextView;
            TextView recentContactsTextView = ViewBindings.findChildViewById(rootView, id);
            if (recentContactsTextView == null) {
                break missingId;
            }

            id = R.id.textViewMoreContacts;
            TextView textViewMoreContacts = ViewBindings.findChildViewById(rootView, id);
            if (textViewMoreContacts == null) {
                break missingId;
            }

            id = R.id.textViewPhone;
            TextView textViewPhone = ViewBindings.findChildViewById(rootView, id);
            if (textViewPhone == null) {
                break missingId;
            }

            // The root cast happens only here, after every lookup has succeeded; a root that is
            // not a ConstraintLayout throws ClassCastException at this point.
            return new DialerContactsBinding((ConstraintLayout) rootView, dialerContent, dialerImageView, frequentContactsList, frequentContactsTextView, imageViewPhoneIcon, linearLayoutMoreContacts, linearLayoutPhoneCall, recentContactsList, recentContactsTextView, textViewMoreContacts, textViewPhone);
        }
        // getResourceName converts the int id left by the failed lookup into its resource name for
        // the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
