/*
 * Wraps an inflated accessibility_icon_compact layout, exposing its icon, its icon container and
 * its text as final fields. It looks up the same three IDs as the accessibility_icon binding, so
 * both layouts must declare them. The inflate overloads inflate the layout and hand the root to
 * bind. bind resolves the views in order and either returns a filled instance or throws a
 * NullPointerException naming the first ID it could not find.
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

public final class AccessibilityIconCompactBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final TextView text;

  public AccessibilityIconCompactBinding(@NonNull LinearLayout rootView,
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
  public static AccessibilityIconCompactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccessibilityIconCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent here only shapes the layout params, because attachToRoot is false. The
    // later addView does the attaching, and it throws if attachToParent is true while parent is
    // null.
    View root = inflater.inflate(R.layout.accessibility_icon_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccessibilityIconCompactBinding bind(@NonNull View rootView) {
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

      // The root must be a LinearLayout or this cast throws ClassCastException. Nothing is
      // constructed until all three views are found, so callers never get a partly filled binding.
      return new AccessibilityIconCompactBinding((LinearLayout) rootView, icon, iconContainer, text);
    }
    // Reached only through a break, at which point id holds the last ID tried, which is the one
    // that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
