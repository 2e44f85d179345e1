package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

import Z1.b_2;
import Z1.c_2;
import metadata.P_2;
import metadata.S_2;

/**
 * Binds the onboarding layout, whose root must be a ConstraintLayout and is kept only as rootView.
 */
public final class OnboardingBinding implements b_2 {
  @P_2
  public final ConstraintLayout rootView;

  @P_2
  public final MaterialButton actionButton;

  @P_2
  public final LinearLayout buttonContainer;

  @P_2
  public final TextView description;

  @P_2
  public final LottieAnimationView lottieView;

  @P_2
  public final MaterialButton skipButton;

  public OnboardingBinding(@P_2 ConstraintLayout rootView,
      @P_2 MaterialButton actionButton, @P_2 LinearLayout buttonContainer,
      @P_2 TextView description, @P_2 LottieAnimationView lottieView,
      @P_2 MaterialButton skipButton) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.buttonContainer = buttonContainer;
    this.description = description;
    this.lottieView = lottieView;
    this.skipButton = skipButton;
  }

  @Override
  @P_2
  public ConstraintLayout t() {
    return rootView;
  }

  @P_2
  public static OnboardingBinding inflate(@P_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @P_2
  public static OnboardingBinding inflate(@P_2 LayoutInflater inflater,
      @S_2 ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @P_2
  public static OnboardingBinding bind(@P_2 View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Five required views are looked up in field order; the first null skips the return, and the
    // error names that id. A view found under an id but of another class, such as a plain Button
    // for action_button, throws ClassCastException instead.
    missingId: {
      id = R.id.action_button;
      MaterialButton actionButton = (MaterialButton) c_2.a(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = (LinearLayout) c_2.a(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = (TextView) c_2.a(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.lottie_view;
      LottieAnimationView lottieView = (LottieAnimationView) c_2.a(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.skip_button;
      MaterialButton skipButton = (MaterialButton) c_2.a(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root class shows up only after all child ids are
      // found.
      return new OnboardingBinding((ConstraintLayout) rootView, actionButton, buttonContainer,
          description, lottieView, skipButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
