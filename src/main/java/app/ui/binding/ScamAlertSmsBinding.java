/*
 * Binds the ten child views of a layout rooted in a FrameLayout to final fields: an ImageButton,
 * six TextViews, an ImageView, a LinearLayout and one EditText. A caller gets an instance from
 * inflate, which builds the layout and passes its root to bind, or by calling bind on a root it
 * already holds. bind resolves the ids one after another in the order the fields are declared and
 * creates the object only when all ten exist. The first missing id ends the search with a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.R;

public final class ScamAlertSmsBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final ImageButton scamAlertSmsClose;
    @NonNull
    public final TextView scamAlertSmsContactButton;
    @NonNull
    public final TextView scamAlertSmsDone;
    @NonNull
    public final TextView scamAlertSmsEdit;
    @NonNull
    public final ImageView scamAlertSmsRecipientIcon;
    @NonNull
    public final LinearLayout scamAlertSmsRecipientRow;
    @NonNull
    public final TextView scamAlertSmsRecipientSummary;
    @NonNull
    public final TextView scamAlertSmsRecipientTitle;
    @NonNull
    public final TextView scamAlertSmsReset;
    /**
     * The only editable view in this binding. Because the field is final, it always refers to the
     * same EditText object, while the text inside that view can still change.
     */
    @NonNull
    public final EditText scamAlertSmsTemplate;
    /**
     * Takes the ten views in the same order as the fields and stores them unchanged. The caller
     * must pass the right views, since nothing is verified.
     */
    public ScamAlertSmsBinding(@NonNull FrameLayout rootView,
                               @NonNull ImageButton scamAlertSmsClose,
                               @NonNull TextView scamAlertSmsContactButton,
                               @NonNull TextView scamAlertSmsDone,
                               @NonNull TextView scamAlertSmsEdit,
                               @NonNull ImageView scamAlertSmsRecipientIcon,
                               @NonNull LinearLayout scamAlertSmsRecipientRow,
                               @NonNull TextView scamAlertSmsRecipientSummary,
                               @NonNull TextView scamAlertSmsRecipientTitle,
                               @NonNull TextView scamAlertSmsReset,
                               @NonNull EditText scamAlertSmsTemplate) {
        this.rootView = rootView;
        this.scamAlertSmsClose = scamAlertSmsClose;
        this.scamAlertSmsContactButton = scamAlertSmsContactButton;
        this.scamAlertSmsDone = scamAlertSmsDone;
        this.scamAlertSmsEdit = scamAlertSmsEdit;
        this.scamAlertSmsRecipientIcon = scamAlertSmsRecipientIcon;
        this.scamAlertSmsRecipientRow = scamAlertSmsRecipientRow;
        this.scamAlertSmsRecipientSummary = scamAlertSmsRecipientSummary;
        this.scamAlertSmsRecipientTitle = scamAlertSmsRecipientTitle;
        this.scamAlertSmsReset = scamAlertSmsReset;
        this.scamAlertSmsTemplate = scamAlertSmsTemplate;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScamAlertSmsBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // Ten searches run in sequence, each preceded by setting id. A null result breaks out with
        // id still pointing at that search. So with the ImageView and the EditText both missing,
        // the message names scamAlertSmsRecipientIcon, the earlier of the two.
        missingId: {
            id = R.id.scamAlertSmsClose;
            ImageButton scamAlertSmsClose = ViewBindings.findChildViewById(rootView, id);
            if (scamAlertSmsClose == null) {
                break missingId;
            }

            id = R.id.scamAlertSmsContactButton;
            TextView scamAlertSmsContactButton = ViewBindings.findChildViewById(rootView, id);
            if (scamAlertSmsContactButton == null) {
                break missingId;
            }

            id = R.id.scamAlertSmsDone;
            TextView scamAlertSmsDone = ViewBindings.findChildViewById(rootView, id);
            if (scamAlertSmsDone == null) {
                break missingId;
            }

            id = R.id.scamAlertSmsEdit;
            TextView scamAlertSmsEdit = ViewBindings.findChildViewById(rootView, id);
            if (scamAlertSmsEdit == null) {
                break missingId;
            }

            id = R.id.scamAlertSmsRecipientIcon;
            ImageView scamAlertSmsRecipientIcon = ViewBindings.findChildViewById(rootView, id);
            if (scamAlertSmsRecipientIcon == null) {
                break missingId;
            }

            id = R.id.scamAlertSmsRecipientRow;
            // A LinearLayout is requested here. If the id belongs to a view of another class, the
            // checked cast at this assignment throws ClassCastException before the null test.
            LinearLayout scamAlertSmsRecipientRow = ViewBindings.findChildViewById(rootView, id);
            if (scamAlertSmsRecipientRow == null) {
                break missingId;
            }

            id = R.id.scamAlertSmsRecipientSummary;
            TextView scamAlertSmsRecipientSummary = ViewBindings.findChildViewById(rootView, id);
            if (scamAlertSmsRecipientSummary == null) {
                break missingId;
            }

            id = R.id.scamAlertSmsRecipientTitle;
            TextView scamAlertSmsRecipientTitle = ViewBindings.findChildViewById(rootView, id);
            if (scamAlertSmsRecipientTitle == null) {
                break missingId;
            }

            id = R.id.scamAlertSmsReset;
            TextView scamAlertSmsReset = ViewBindings.findChildViewById(rootView, id);
            if (scamAlertSmsReset == null) {
                break missingId;
            }

            id = R.id.scamAlertSmsTemplate;
            EditText scamAlertSmsTemplate = ViewBindings.findChildViewById(rootView, id);
            if (scamAlertSmsTemplate == null) {
                break missingId;
            }

            // The root is cast to FrameLayout, so a root of any other class throws
            // ClassCastException after all ten lookups have passed.
            return new ScamAlertSmsBinding((FrameLayout) rootView, scamAlertSmsClose,
                    scamAlertSmsContactButton, scamAlertSmsDone, scamAlertSmsEdit,
                    scamAlertSmsRecipientIcon, scamAlertSmsRecipientRow, scamAlertSmsRecipientSummary,
                    scamAlertSmsRecipientTitle, scamAlertSmsReset, scamAlertSmsTemplate);
        }
        // Converts the failing numeric id to its resource name for a readable message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ScamAlertSmsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the result's root has no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScamAlertSmsBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is asked not to attach, so the view returned is always the layout root that
        // bind expects. Adding to parent happens separately and needs parent to be non-null.
        View root = inflater.inflate(2131558439, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
