/*
 * Binds the shimmer_placeholder layout, whose LinearLayout root is the only view. The root doubles
 * as textShimmerPlaceholder, so bind does no id lookups and only casts.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalratia.app.R;

public final class ShimmerPlaceholderBinding implements ViewBinding {
  @NonNull public final LinearLayout rootView;

  /**
   * The same object as rootView when built by bind.
   */
  @NonNull public final LinearLayout textShimmerPlaceholder;

  public ShimmerPlaceholderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout textShimmerPlaceholder) {
    this.rootView = rootView;
    this.textShimmerPlaceholder = textShimmerPlaceholder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and addView does the attaching, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.shimmer_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerPlaceholderBinding bind(@NonNull View rootView) {
    // With no lookups there is no missing-view error. A null fails here, and a root that is not a
    // LinearLayout fails with ClassCastException on the next line.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout textShimmerPlaceholder = (LinearLayout) rootView;

    return new ShimmerPlaceholderBinding((LinearLayout) rootView, textShimmerPlaceholder);
  }
}
