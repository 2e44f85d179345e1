/*
 * Wraps an inflated accessibility_icon layout so callers reach its icon, its icon container and
 * its text through final fields instead of repeated lookups. Both inflate overloads end in bind.
 * bind resolves the three child views in a fixed order and builds the instance. A missing view
 * stops it with a NullPointerException naming that view's ID. The one-argument inflate passes a
 * null parent, so its root is left detached.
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

public final class AccessibilityIconBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final TextView text;

  public AccessibilityIconBinding(@NonNull LinearLayout rootView,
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
  public static AccessibilityIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccessibilityIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // without attaching the view. Attaching happens by hand below, so a null parent combined with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.accessibility_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccessibilityIconBinding bind(@NonNull View rootView) {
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

      // The cast expects the layout's root to be a LinearLayout. Any other root type throws
      // ClassCastException here, and only after all three lookups have succeeded.
      return new AccessibilityIconBinding((LinearLayout) rootView, icon, iconContainer, text);
    }
    // getResourceName turns the numeric ID into its readable package:type/name form, so the
    // message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
