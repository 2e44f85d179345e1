/*
 * Binds an inflated full_call layout, keeping its icon, its icon container and its text in final
 * fields read from the full_call_icon, full_call_icon_container and full_call_text IDs. The
 * inflate overloads inflate the layout and pass its root to bind, attaching it to a parent only
 * when asked. bind looks up the three views in a fixed order. A missing view ends in a
 * NullPointerException that names its ID.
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

public final class FullCallBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final TextView text;

  public FullCallBinding(@NonNull LinearLayout rootView, @NonNull ImageView fullCallIcon,
      @NonNull FrameLayout fullCallIconContainer, @NonNull TextView fullCallText) {
    this.rootView = rootView;
    this.icon = fullCallIcon;
    this.iconContainer = fullCallIconContainer;
    this.text = fullCallText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching stays under the caller's flag, while the parent
    // still supplies layout params. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.full_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullCallBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its ID for the error.
    int id;
    missingId: {
      id = R.id.full_call_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.full_call_icon_container;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.full_call_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast expects a LinearLayout root and throws ClassCastException for any other root
      // type. This line runs only after all three views were found.
      return new FullCallBinding((LinearLayout) rootView, icon, iconContainer, text);
    }
    // Converting the ID to its resource name makes the error message identify the missing view by
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
