/*
 * Binds an inflated internet layout, holding the views with IDs internet_icon,
 * internet_icon_container and internet_text as final fields, plus the LinearLayout root. Both
 * inflate overloads inflate the layout and pass the root to bind. Only the three-argument form can
 * attach the root to a parent. bind resolves the views in order and throws a NullPointerException
 * naming the first ID it could not find.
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

public final class InternetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final TextView text;

  public InternetBinding(@NonNull LinearLayout rootView, @NonNull ImageView internetIcon,
      @NonNull FrameLayout internetIconContainer, @NonNull TextView internetText) {
    this.rootView = rootView;
    this.icon = internetIcon;
    this.iconContainer = internetIconContainer;
    this.text = internetText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InternetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InternetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and calling addView separately lets parent shape the
    // layout params even when no attaching is wanted. A null parent with attachToParent true
    // throws at addView.
    View root = inflater.inflate(R.layout.internet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InternetBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its ID for the error.
    int id;
    missingId: {
      id = R.id.internet_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.internet_icon_container;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.internet_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Requires rootView to be a LinearLayout and throws ClassCastException otherwise. It is
      // reached only when no lookup came back null.
      return new InternetBinding((LinearLayout) rootView, icon, iconContainer, text);
    }
    // getResourceName maps the failed ID to its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
