/*
 * Gathers the views of a layout whose root is a MotionLayout. Its children are a
 * ShimmerFrameLayout, three TextViews, a MaterialCardView, a ConstraintLayout, a
 * CustomMediaControllerView, an ImageButton, a FrameLayout, a RecyclerView, a SquarePreview and a
 * TextEditView. Both inflate methods end in bind, which looks up twelve children by id in a fixed
 * order and casts the root for the thirteenth field. The outcome is either a binding with every
 * field set or a NullPointerException naming the first id not found. The class only holds
 * references and changes no view state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;
import com.dalratia.app.ui.contentcard.CustomMediaControllerView;
import com.dalratia.app.ui.contentcard.SquarePreview;
import com.dalratia.app.ui.contentcard.TextEditView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ContentCardBinding implements ViewBinding {

    /**
     * The root of the layout; contentMotionLayout refers to the same MotionLayout.
     */
    @NonNull
    public final MotionLayout rootView;

    /**
     * IDs: R.id.actionsShimmer
     */
    @NonNull
    public final ShimmerFrameLayout actionsShimmer;

    /**
     * IDs: R.id.callee_name
     */
    @NonNull
    public final TextView calleeName;

    /**
     * IDs: R.id.card_view_content
     */
    @NonNull
    public final MaterialCardView cardViewContent;

    /**
     * IDs: R.id.constraintLayout_action_list_and_media_controller
     */
    @NonNull
    public final ConstraintLayout constraintLayoutActionListAndMediaController;

    /**
     * The root view itself.
     */
    @NonNull
    public final MotionLayout contentMotionLayout;

    /**
     * IDs: R.id.creation_date
     */
    @NonNull
    public final TextView creationDate;

    /**
     * IDs: R.id.customMediaControllerView
     */
    @NonNull
    public final CustomMediaControllerView customMediaControllerView;

    /**
     * IDs: R.id.doneButton
     */
    @NonNull
    public final ImageButton doneButton;

    /**
     * IDs: R.id.frameLayout_preview
     */
    @NonNull
    public final FrameLayout frameLayoutPreview;

    /**
     * IDs: R.id.recyclerViewActions
     */
    @NonNull
    public final RecyclerView recyclerViewActions;

    /**
     * IDs: R.id.silent_audio_message
     */
    @NonNull
    public final TextView silentAudioMessage;

    /**
     * IDs: R.id.square_preview
     */
    @NonNull
    public final SquarePreview squarePreview;

    /**
     * IDs: R.id.textEditView
     */
    @NonNull
    public final TextEditView textEditView;

    /**
     * Stores the given references as they are, with no checks; only the bind path guarantees that
     * each one was found in the same view tree.
     */
    public ContentCardBinding(
        @NonNull MotionLayout rootView,
        @NonNull ShimmerFrameLayout actionsShimmer,
        @NonNull TextView calleeName,
        @NonNull MaterialCardView cardViewContent,
        @NonNull ConstraintLayout constraintLayoutActionListAndMediaController,
        @NonNull MotionLayout contentMotionLayout,
        @NonNull TextView creationDate,
        @NonNull CustomMediaControllerView customMediaControllerView,
        @NonNull ImageButton doneButton,
        @NonNull FrameLayout frameLayoutPreview,
        @NonNull RecyclerView recyclerViewActions,
        @NonNull TextView silentAudioMessage,
        @NonNull SquarePreview squarePreview,
        @NonNull TextEditView textEditView) {
        this.rootView = rootView;
        this.actionsShimmer = actionsShimmer;
        this.calleeName = calleeName;
        this.cardViewContent = cardViewContent;
        this.constraintLayoutActionListAndMediaController = constraintLayoutActionListAndMediaController;
        this.contentMotionLayout = contentMotionLayout;
        this.creationDate = creationDate;
        this.customMediaControllerView = customMediaControllerView;
        this.doneButton = doneButton;
        this.frameLayoutPreview = frameLayoutPreview;
        this.recyclerViewActions = recyclerViewActions;
        this.silentAudioMessage = silentAudioMessage;
        this.squarePreview = squarePreview;
        this.textEditView = textEditView;
    }

    @Override
    @NonNull
    public MotionLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentCardBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is detached and gets no layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentCardBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the root's layout parameters come from
        // parent, while adding it is left to the branch below. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(2131558481, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentCardBinding bind(@NonNull View rootView) {
        // id holds the view id being looked up, for the error message below.
        int id;
        // id is assigned just before each lookup, so a break leaves the failing id in place. For
        // example, if the done button is missing, id holds R.id.doneButton at the break, and the
        // FrameLayout, RecyclerView, silent audio message, SquarePreview and TextEditView are
        // never searched.
        missingId: {
            id = R.id.actionsShimmer;
            ShimmerFrameLayout actionsShimmer = ViewBindings.findChildViewById(rootView, id);
            if (actionsShimmer == null) {
                break missingId;
            }

            id = R.id.callee_name;
            TextView calleeName = ViewBindings.findChildViewById(rootView, id);
            if (calleeName == null) {
                break missingId;
            }

            id = R.id.card_view_content;
            MaterialCardView cardViewContent = ViewBindings.findChildViewById(rootView, id);
            if (cardViewContent == null) {
                break missingId;
            }

            id = R.id.constraintLayout_action_list_and_media_controller;
            ConstraintLayout constraintLayoutActionListAndMediaController = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutActionListAndMediaController == null) {
                break missingId;
            }

            // The root is cast here, between lookups, without changing id. A root of the wrong
            // type therefore still produces the missing-view exception if one of the first four
            // children is absent; otherwise it throws ClassCastException at this point.
            MotionLayout contentMotionLayout = (MotionLayout) rootView;

            id = R.id.creation_date;
            TextView creationDate = ViewBindings.findChildViewById(rootView, id);
            if (creationDate == null) {
                break missingId;
            }

            id = R.id.customMediaControllerView;
            CustomMediaControllerView customMediaControllerView = ViewBindings.findChildViewById(rootView, id);
            if (customMediaControllerView == null) {
                break missingId;
            }

            id = R.id.doneButton;
            ImageButton doneButton = ViewBindings.findChildViewById(rootView, id);
            if (doneButton == null) {
                break missingId;
            }

            id = R.id.frameLayout_preview;
            FrameLayout frameLayoutPreview = ViewBindings.findChildViewById(rootView, id);
            if (frameLayoutPreview == null) {
                break missingId;
            }

            id = R.id.recyclerViewActions;
            RecyclerView recyclerViewActions = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewActions == null) {
                break missingId;
            }

            id = R.id.silent_audio_message;
            TextView silentAudioMessage = ViewBindings.findChildViewById(rootView, id);
            if (silentAudioMessage == null) {
                break missingId;
            }

            id = R.id.square_preview;
            SquarePreview squarePreview = ViewBindings.findChildViewById(rootView, id);
            if (squarePreview == null) {
                break missingId;
            }

            id = R.id.textEditView;
            TextEditView textEditView = ViewBindings.findChildViewById(rootView, id);
            if (textEditView == null) {
                break missingId;
            }

            // The root is cast again for the rootView parameter, so rootView and
            // contentMotionLayout end up as one object.
            return new ContentCardBinding((MotionLayout) rootView, actionsShimmer, calleeName, cardViewContent, constraintLayoutActionListAndMediaController, contentMotionLayout, creationDate, customMediaControllerView, doneButton, frameLayoutPreview, recyclerViewActions, silentAudioMessage, squarePreview, textEditView);
        }
        // Reached only through a break; id still holds the value set just before the lookup that
        // failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
