/*
 * Binds the web activation layout, a LinearLayout root with an input field, a field button, a link
 * row, a scan area and a submit card with its label. inflate creates the tree, and bind resolves
 * all six children by id in a fixed order. It throws a NullPointerException naming the first id it
 * cannot find. Nothing is cached between calls; each bind walks the tree again and returns a new
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

/**
 * ViewBinding for the web activation layout.
 */
public final class WebActivateBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView fieldButton;

  @NonNull
  public final EditText input;

  @NonNull
  public final LinearLayout linkRow;

  @NonNull
  public final LinearLayout scan;

  /**
   * submit is a card view, and its text is held separately in submitLabel.
   */
  @NonNull
  public final MaterialCardView submit;

  @NonNull
  public final TextView submitLabel;

  /**
   * Parameter names carry a webActivate prefix that the fields drop; each assignment is one to one
   * and unchecked.
   */
  public WebActivateBinding(@NonNull LinearLayout rootView, @NonNull TextView webActivateFieldButton,
      @NonNull EditText webActivateInput, @NonNull LinearLayout webActivateLinkRow,
      @NonNull LinearLayout webActivateScan,
      @NonNull MaterialCardView webActivateSubmit, @NonNull TextView webActivateSubmitLabel) {
    this.rootView = rootView;
    this.fieldButton = webActivateFieldButton;
    this.input = webActivateInput;
    this.linkRow = webActivateLinkRow;
    this.scan = webActivateScan;
    this.submit = webActivateSubmit;
    this.submitLabel = webActivateSubmitLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebActivateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebActivateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the LinearLayout root itself; attaching happens
    // next, and only on request.
    View root = inflater.inflate(2131558518, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebActivateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The six ids are tried in ascending order; after a break, id still holds the one that failed,
    // which is all the code after the block needs.
    missingId: {
      id = 2131363258;
      TextView webActivateFieldButton = ViewBindings.findChildViewById(rootView, id);
      if (webActivateFieldButton == null) {
        break missingId;
      }

      id = 2131363259;
      EditText webActivateInput = ViewBindings.findChildViewById(rootView, id);
      if (webActivateInput == null) {
        break missingId;
      }

      id = 2131363260;
      LinearLayout webActivateLinkRow = ViewBindings.findChildViewById(rootView, id);
      if (webActivateLinkRow == null) {
        break missingId;
      }

      id = 2131363261;
      LinearLayout webActivateScan = ViewBindings.findChildViewById(rootView, id);
      if (webActivateScan == null) {
        break missingId;
      }

      id = 2131363262;
      MaterialCardView webActivateSubmit = ViewBindings.findChildViewById(rootView, id);
      if (webActivateSubmit == null) {
        break missingId;
      }

      id = 2131363263;
      TextView webActivateSubmitLabel = ViewBindings.findChildViewById(rootView, id);
      if (webActivateSubmitLabel == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the root is cast to LinearLayout here, so
      // a mismatched root fails last.
      return new WebActivateBinding((LinearLayout) rootView, webActivateFieldButton,
          webActivateInput, webActivateLinkRow, webActivateScan, webActivateSubmit,
          webActivateSubmitLabel);
    }
    // Turns the failing id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
