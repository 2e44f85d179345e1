/*
 * Builds a typed holder for the scam_card_collapsed layout, a LinearLayout root exposed both as
 * rootView and as scamCard. The layout reuses the header icon, icon container and label ids of the
 * full scam card and adds a call-to-action text and a FrameLayout spacer. Either inflate overload
 * creates the tree and passes its root to bind. bind looks up the five child views in order and
 * throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalratia.app.R;

public final class ScamCollapsedBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Holds the same LinearLayout as rootView, because bind assigns it from the root by cast instead
   * of by id lookup.
   */
  @NonNull
  public final LinearLayout scamCard;

  @NonNull
  public final TextView scamCollapsedSmsCta;

  @NonNull
  public final FrameLayout scamCollapsedSpacer;

  @NonNull
  public final ImageView scamHeaderIcon;

  @NonNull
  public final FrameLayout scamHeaderIconContainer;

  @NonNull
  public final TextView scamHeaderLabel;

  public ScamCollapsedBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout scamCard,
      @NonNull TextView scamCollapsedSmsCta, @NonNull FrameLayout scamCollapsedSpacer,
      @NonNull ImageView scamHeaderIcon, @NonNull FrameLayout scamHeaderIconContainer,
      @NonNull TextView scamHeaderLabel) {
    this.rootView = rootView;
    this.scamCard = scamCard;
    this.scamCollapsedSmsCta = scamCollapsedSmsCta;
    this.scamCollapsedSpacer = scamCollapsedSpacer;
    this.scamHeaderIcon = scamHeaderIcon;
    this.scamHeaderIconContainer = scamHeaderIconContainer;
    this.scamHeaderLabel = scamHeaderLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScamCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScamCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the inflated root, not the parent, reaches bind; a true attachToParent
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.scam_card_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScamCollapsedBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A break lands on the throw after the block with id left at the failed lookup. If
    // scam_collapsed_spacer is absent, id holds that id when control reaches the throw, and the
    // three header lookups never run.
    missingId: {
      // A non-LinearLayout root throws ClassCastException here, before any lookup.
      LinearLayout scamCard = (LinearLayout) rootView;

      id = R.id.scam_collapsed_sms_cta;
      TextView scamCollapsedSmsCta = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamCollapsedSmsCta == null) {
        break missingId;
      }

      id = R.id.scam_collapsed_spacer;
      FrameLayout scamCollapsedSpacer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (scamCollapsedSpacer == null) {
        break missingId;
      }

      // These are the same header ids ScamCardBinding resolves. Each lookup searches only under
      // this binding's own root, so the header views of a full card elsewhere in the window are
      // not picked up.
      id = R.id.scam_header_icon;
      ImageView scamHeaderIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (scamHeaderIcon == null) {
        break missingId;
      }

      id = R.id.scam_header_icon_container;
      FrameLayout scamHeaderIconContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (scamHeaderIconContainer == null) {
        break missingId;
      }

      id = R.id.scam_header_label;
      TextView scamHeaderLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamHeaderLabel == null) {
        break missingId;
      }

      // Casts the root again for rootView, so rootView and scamCard hold the same view.
      return new ScamCollapsedBinding((LinearLayout) rootView, scamCard, scamCollapsedSmsCta,
          scamCollapsedSpacer, scamHeaderIcon, scamHeaderIconContainer, scamHeaderLabel);
    }
    // Turns the failed numeric id into its full resource name for the message, for example one
    // ending in id/scam_header_label when the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
