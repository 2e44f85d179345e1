package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;

import com.dalratia.app.R;

/**
 * Binding for a merged layout: its views are inflated straight into the given parent,
 * which then serves as the root.
 */
public final class ScamSensitivityBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final FrameLayout scamSensitivityCircle;

  @NonNull
  public final TextView scamSensitivityLevel;

  public ScamSensitivityBinding(@NonNull View rootView,
      @NonNull FrameLayout scamSensitivityCircle, @NonNull TextView scamSensitivityLevel) {
    this.rootView = rootView;
    this.scamSensitivityCircle = scamSensitivityCircle;
    this.scamSensitivityLevel = scamSensitivityLevel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ScamSensitivityBinding inflateInto(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A merged layout has no root of its own, so it can only be inflated into a real parent; null
    // is rejected up front.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument call attaches to the parent, so each call adds another copy of the views.
    inflater.inflate(R.layout.scam_sensitivity, parent);
    // The parent is bound as rootView, so getRoot() returns it rather than any inflated view.
    return bind(parent);
  }

  @NonNull
  public static ScamSensitivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.scam_sensitivity_circle;
      FrameLayout scamSensitivityCircle = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (scamSensitivityCircle == null) {
        break missingId;
      }

      id = R.id.scam_sensitivity_level;
      TextView scamSensitivityLevel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamSensitivityLevel == null) {
        break missingId;
      }

      return new ScamSensitivityBinding(rootView, scamSensitivityCircle, scamSensitivityLevel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
