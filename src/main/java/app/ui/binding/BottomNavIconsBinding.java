/*
 * Holds typed references to the three ImageViews of the bottom_nav_icons layout, whose root is a
 * LinearLayout. Both inflate variants build the view tree and pass it to bind. bind finds each
 * icon by id, stops at the first one that is absent, and builds the binding only when all three
 * are present. The constructor only stores what it is given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.R;

public final class BottomNavIconsBinding implements ViewBinding {
  @NonNull public final LinearLayout rootView;

  @NonNull public final ImageView iconNotes;

  @NonNull public final ImageView iconPhone;

  @NonNull public final ImageView iconSettings;

  public BottomNavIconsBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconNotes,
      @NonNull ImageView iconPhone, @NonNull ImageView iconSettings) {
    this.rootView = rootView;
    this.iconNotes = iconNotes;
    this.iconPhone = iconPhone;
    this.iconSettings = iconSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomNavIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view. Adding is done by hand below, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.bottom_nav_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavIconsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first missing view breaks out of this block with id still
    // set to its id, so the exception names that view. The root cast runs only after all three are
    // found.
    missingId: {
      id = R.id.icon_notes;
      ImageView iconNotes = ViewBindings.findChildViewById(rootView, id);
      if (iconNotes == null) {
        break missingId;
      }

      id = R.id.icon_phone;
      ImageView iconPhone = ViewBindings.findChildViewById(rootView, id);
      if (iconPhone == null) {
        break missingId;
      }

      id = R.id.icon_settings;
      ImageView iconSettings = ViewBindings.findChildViewById(rootView, id);
      if (iconSettings == null) {
        break missingId;
      }

      return new BottomNavIconsBinding((LinearLayout) rootView, iconNotes, iconPhone,
          iconSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
