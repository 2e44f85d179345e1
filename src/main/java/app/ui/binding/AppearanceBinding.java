/*
 * Holds the icon, the icon container and the text of an inflated appearance layout as final
 * fields, taken from the appearance_icon, appearance_icon_container and appearance_text IDs.
 * Callers either inflate a fresh layout, optionally attaching it to a parent, or call bind on a
 * view they already have. bind checks the three views in order and throws a NullPointerException
 * naming the first one absent. It never returns a binding with a missing view.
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

public final class AppearanceBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final TextView text;

  public AppearanceBinding(@NonNull LinearLayout rootView, @NonNull ImageView appearanceIcon,
      @NonNull FrameLayout appearanceIconContainer, @NonNull TextView appearanceText) {
    this.rootView = rootView;
    this.icon = appearanceIcon;
    this.iconContainer = appearanceIconContainer;
    this.text = appearanceText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppearanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppearanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the new root correct layout params without attaching it. Attaching waits
    // for the addView below, which throws when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.appearance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppearanceBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its ID for the error.
    int id;
    missingId: {
      id = R.id.appearance_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.appearance_icon_container;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.appearance_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after every lookup has
      // passed.
      return new AppearanceBinding((LinearLayout) rootView, icon, iconContainer, text);
    }
    // id still holds the ID whose lookup returned null, because each break happens right after the
    // assignment it tested.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
