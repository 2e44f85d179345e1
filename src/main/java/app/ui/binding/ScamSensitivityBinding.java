package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import Z1.b_2;
import Z1.c_2;
import metadata.P_2;

/**
 * Binding for a merged layout: its views are inflated straight into the given parent,
 * which then serves as the root.
 */
public final class ScamSensitivityBinding implements b_2 {
  @P_2
  public final View rootView;

  @P_2
  public final FrameLayout scamSensitivityCircle;

  @P_2
  public final TextView scamSensitivityLevel;

  public ScamSensitivityBinding(@P_2 View rootView,
      @P_2 FrameLayout scamSensitivityCircle, @P_2 TextView scamSensitivityLevel) {
    this.rootView = rootView;
    this.scamSensitivityCircle = scamSensitivityCircle;
    this.scamSensitivityLevel = scamSensitivityLevel;
  }

  @Override
  @P_2
  public View t() {
    return rootView;
  }

  @P_2
  public static ScamSensitivityBinding inflateInto(@P_2 LayoutInflater inflater,
      @P_2 ViewGroup parent) {
    // A merged layout has no root of its own, so it can only be inflated into a real parent; null
    // is rejected up front.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument call attaches to the parent, so each call adds another copy of the views.
    inflater.inflate(R.layout.scam_sensitivity, parent);
    // The parent is bound as rootView, so t() returns it rather than any inflated view.
    return bind(parent);
  }

  @P_2
  public static ScamSensitivityBinding bind(@P_2 View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.scam_sensitivity_circle;
      FrameLayout scamSensitivityCircle = (FrameLayout) c_2.a(rootView, id);
      if (scamSensitivityCircle == null) {
        break missingId;
      }

      id = R.id.scam_sensitivity_level;
      TextView scamSensitivityLevel = (TextView) c_2.a(rootView, id);
      if (scamSensitivityLevel == null) {
        break missingId;
      }

      return new ScamSensitivityBinding(rootView, scamSensitivityCircle, scamSensitivityLevel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
