/*
 * Binds the slide_over layout, whose root is a JalraVikTouchInterceptView, to eight child views:
 * two FrameLayout containers, two plain Views and four ImageViews. inflate builds the tree from
 * that layout and passes the root to bind. bind searches for each child by id in alphabetical
 * order and constructs the binding only after all eight are found. A missing child ends binding
 * with a NullPointerException naming the first absent id, and the root type is checked last, by
 * the cast in the return.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.R;
import com.dalratia.app.ui.jalravik.JalraVikTouchInterceptView;

public final class JalraVikBinding implements ViewBinding {
  @NonNull public final JalraVikTouchInterceptView rootView;

  @NonNull public final FrameLayout backgroundEffectsContainer;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull public final View blackBackground;

  @NonNull public final ImageView blurredBackground;

  @NonNull public final View dimmingOverlay;

  @NonNull public final ImageView lightBlurBackground;

  @NonNull public final ImageView mediumBlurBackground;

  /**
   * Resolved from sheet_container, seventh of the eight lookups.
   */
  @NonNull public final FrameLayout sheetContainer;

  @NonNull public final ImageView unblurredBackground;

  /**
   * Assigns each argument to the field of the same name with no checks; only bind guarantees the
   * views are present.
   */
  public JalraVikBinding(@NonNull JalraVikTouchInterceptView rootView,
      @NonNull FrameLayout backgroundEffectsContainer, @NonNull View blackBackground,
      @NonNull ImageView blurredBackground, @NonNull View dimmingOverlay,
      @NonNull ImageView lightBlurBackground, @NonNull ImageView mediumBlurBackground,
      @NonNull FrameLayout sheetContainer, @NonNull ImageView unblurredBackground) {
    this.rootView = rootView;
    this.backgroundEffectsContainer = backgroundEffectsContainer;
    this.blackBackground = blackBackground;
    this.blurredBackground = blurredBackground;
    this.dimmingOverlay = dimmingOverlay;
    this.lightBlurBackground = lightBlurBackground;
    this.mediumBlurBackground = mediumBlurBackground;
    this.sheetContainer = sheetContainer;
    this.unblurredBackground = unblurredBackground;
  }

  @Override
  @NonNull
  public JalraVikTouchInterceptView getRoot() {
    return rootView;
  }

  @NonNull
  public static JalraVikBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JalraVikBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only provides layout params. A true attachToParent then
    // adds the root explicitly and requires a non-null parent.
    View root = inflater.inflate(R.layout.slide_over, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JalraVikBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id left at that lookup. If light_blur_background were
    // missing, the first four views would be found and the message would name
    // light_blur_background.
    missingId: {
      id = R.id.background_effects_container;
      FrameLayout backgroundEffectsContainer = ViewBindings.findChildViewById(rootView, id);
      if (backgroundEffectsContainer == null) {
        break missingId;
      }

      id = R.id.black_background;
      View blackBackground = ViewBindings.findChildViewById(rootView, id);
      if (blackBackground == null) {
        break missingId;
      }

      id = R.id.blurred_background;
      ImageView blurredBackground = ViewBindings.findChildViewById(rootView, id);
      if (blurredBackground == null) {
        break missingId;
      }

      id = R.id.dimming_overlay;
      View dimmingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (dimmingOverlay == null) {
        break missingId;
      }

      id = R.id.light_blur_background;
      ImageView lightBlurBackground = ViewBindings.findChildViewById(rootView, id);
      if (lightBlurBackground == null) {
        break missingId;
      }

      id = R.id.medium_blur_background;
      ImageView mediumBlurBackground = ViewBindings.findChildViewById(rootView, id);
      if (mediumBlurBackground == null) {
        break missingId;
      }

      id = R.id.sheet_container;
      FrameLayout sheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (sheetContainer == null) {
        break missingId;
      }

      id = R.id.unblurred_background;
      ImageView unblurredBackground = ViewBindings.findChildViewById(rootView, id);
      if (unblurredBackground == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a JalraVikTouchInterceptView.
      return new JalraVikBinding((JalraVikTouchInterceptView) rootView,
          backgroundEffectsContainer, blackBackground, blurredBackground, dimmingOverlay,
          lightBlurBackground, mediumBlurBackground, sheetContainer, unblurredBackground);
    }
    // getResourceName maps the int id to its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
