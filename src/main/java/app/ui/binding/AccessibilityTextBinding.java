/*
 * Wraps an inflated accessibility_text layout and holds its icon, its icon container and its text
 * in final fields. It searches for the same accessibility_icon, accessibility_icon_container and
 * accessibility_text IDs as the icon bindings, so the text layout must contain all three as well.
 * The inflate overloads funnel into bind. bind either returns a complete instance or throws a
 * NullPointerException naming the first missing ID.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.R;

public final class AccessibilityTextBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final TextView text;

  public AccessibilityTextBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView accessibilityIcon, @NonNull FrameLayout accessibilityIconContainer,
      @NonNull TextView accessibilityText) {
    this.rootView = rootView;
    this.icon = accessibilityIcon;
    this.iconContainer = accessibilityIconContainer;
    this.text = accessibilityText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccessibilityTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccessibilityTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when the caller wants attaching. The parent only supplies
    // layout params here, and the manual addView below attaches the view, failing if parent is
    // null.
    View root = inflater.inflate(R.layout.accessibility_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccessibilityTextBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its ID for the error.
    int id;
    missingId: {
      id = R.id.accessibility_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.accessibility_icon_container;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.accessibility_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The lookups above use findChildViewById, which searches below rootView. The cast then
      // requires rootView itself to be a LinearLayout, otherwise it throws ClassCastException.
      return new AccessibilityTextBinding((LinearLayout) rootView, icon, iconContainer, text);
    }
    // The resource name gives a readable ID in the exception text in place of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
