package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import Z1.b_2;
import Z1.c_2;
import metadata.P_2;
import metadata.S_2;

/**
 * Binds the collapsed card layout. It shares the header ids with the expanded card, so both
 * bindings expect scam_header_icon, its container and scam_header_label.
 */
public final class ScamCollapsedBinding implements b_2 {
  @P_2
  public final LinearLayout rootView;

  @P_2
  public final LinearLayout scamCard;

  @P_2
  public final TextView scamCollapsedSmsCta;

  @P_2
  public final FrameLayout scamCollapsedSpacer;

  @P_2
  public final ImageView scamHeaderIcon;

  @P_2
  public final FrameLayout scamHeaderIconContainer;

  @P_2
  public final TextView scamHeaderLabel;

  public ScamCollapsedBinding(@P_2 LinearLayout rootView, @P_2 LinearLayout scamCard,
      @P_2 TextView scamCollapsedSmsCta, @P_2 FrameLayout scamCollapsedSpacer,
      @P_2 ImageView scamHeaderIcon, @P_2 FrameLayout scamHeaderIconContainer,
      @P_2 TextView scamHeaderLabel) {
    this.rootView = rootView;
    this.scamCard = scamCard;
    this.scamCollapsedSmsCta = scamCollapsedSmsCta;
    this.scamCollapsedSpacer = scamCollapsedSpacer;
    this.scamHeaderIcon = scamHeaderIcon;
    this.scamHeaderIconContainer = scamHeaderIconContainer;
    this.scamHeaderLabel = scamHeaderLabel;
  }

  @Override
  @P_2
  public LinearLayout t() {
    return rootView;
  }

  @P_2
  public static ScamCollapsedBinding inflate(@P_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @P_2
  public static ScamCollapsedBinding inflate(@P_2 LayoutInflater inflater,
      @S_2 ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater apply the root's layout_ attributes. Attaching is left
    // to the check below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.scam_card_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @P_2
  public static ScamCollapsedBinding bind(@P_2 View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The two collapsed-only views are looked up first. The first null ends the block, and only
    // that id is named in the error.
    missingId: {
      // scamCard is the root itself, which must be a LinearLayout.
      LinearLayout scamCard = (LinearLayout) rootView;

      id = R.id.scam_collapsed_sms_cta;
      TextView scamCollapsedSmsCta = (TextView) c_2.a(rootView, id);
      if (scamCollapsedSmsCta == null) {
        break missingId;
      }

      id = R.id.scam_collapsed_spacer;
      FrameLayout scamCollapsedSpacer = (FrameLayout) c_2.a(rootView, id);
      if (scamCollapsedSpacer == null) {
        break missingId;
      }

      id = R.id.scam_header_icon;
      ImageView scamHeaderIcon = (ImageView) c_2.a(rootView, id);
      if (scamHeaderIcon == null) {
        break missingId;
      }

      id = R.id.scam_header_icon_container;
      FrameLayout scamHeaderIconContainer = (FrameLayout) c_2.a(rootView, id);
      if (scamHeaderIconContainer == null) {
        break missingId;
      }

      id = R.id.scam_header_label;
      TextView scamHeaderLabel = (TextView) c_2.a(rootView, id);
      if (scamHeaderLabel == null) {
        break missingId;
      }

      return new ScamCollapsedBinding((LinearLayout) rootView, scamCard, scamCollapsedSmsCta,
          scamCollapsedSpacer, scamHeaderIcon, scamHeaderIconContainer, scamHeaderLabel);
    }
    // The message carries the full resource name, such as "<package>:id/scam_collapsed_spacer".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
