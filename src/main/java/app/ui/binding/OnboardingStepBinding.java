/*
 * Gives typed access to six views of one inflated layout whose root must be a ConstraintLayout:
 * two MaterialButtons, a LinearLayout container, a TextView and a Lottie animation view. Both
 * inflate overloads end in bind, and bind can also be called on a view tree built elsewhere. bind
 * looks each child up by id in a fixed order and creates the object only after every lookup has
 * found a view. The fields are final, so the references never change afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.dalratia.app.R;

public final class OnboardingStepBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final MaterialButton actionButton;
    @NonNull
    public final LinearLayout buttonContainer;
    @NonNull
    public final TextView description;
    @NonNull
    public final LottieAnimationView lottieView;
    @NonNull
    public final MaterialButton skipButton;
    public OnboardingStepBinding(@NonNull ConstraintLayout rootView,
                                 @NonNull MaterialButton actionButton,
                                 @NonNull LinearLayout buttonContainer,
                                 @NonNull TextView description,
                                 @NonNull LottieAnimationView lottieView,
                                 @NonNull MaterialButton skipButton) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.buttonContainer = buttonContainer;
        this.description = description;
        this.lottieView = lottieView;
        this.skipButton = skipButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnboardingStepBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // id is overwritten just before each lookup, so a break leaves it on the lookup that
        // failed. For example, with description and skipButton both absent, control leaves here at
        // description, and that is the name reported.
        missingId: {
            id = R.id.actionButton;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.buttonContainer;
            LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
            if (buttonContainer == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.lottieView;
            LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
            if (lottieView == null) {
                break missingId;
            }

            id = R.id.skipButton;
            MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) {
                break missingId;
            }

            // The root itself must be a ConstraintLayout; any other root type throws
            // ClassCastException here even when all five children were found.
            return new OnboardingStepBinding((ConstraintLayout) rootView, actionButton,
                    buttonContainer, description, lottieView, skipButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static OnboardingStepBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnboardingStepBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only lets LayoutInflater build LayoutParams for the root. attachToRoot is false,
        // so the returned view is the layout root and never the parent.
        View root = inflater.inflate(2131558442, parent, false);
        // Calling with attachToParent true needs a non-null parent, because addView is called on
        // it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
