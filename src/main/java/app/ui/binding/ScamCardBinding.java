/*
 * Builds a typed holder for the scam_card layout, whose LinearLayout root is exposed both as
 * rootView and as scamCard. The holder also covers a header made of an icon, its container and a
 * label, and four rows, each a container with a check image and a name text, where the hold and
 * sms rows add a chip text. Two shelf texts, a setup text and a subscribe footer complete it.
 * Either inflate overload creates the tree and passes its root to bind, which looks up the 21
 * child views in a fixed order and throws a NullPointerException naming the first missing id.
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

public final class ScamCardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Holds the same LinearLayout as rootView; bind takes it from the root by cast, so no id lookup
   * backs it and it can never be the reported missing view.
   */
  @NonNull
  public final LinearLayout scamCard;

  @NonNull
  public final ImageView scamHeaderIcon;

  @NonNull
  public final FrameLayout scamHeaderIconContainer;

  @NonNull
  public final TextView scamHeaderLabel;

  /**
   * The four rows follow one pattern: container, check image and name text, looked up in that
   * order. Only hold and sms add a chip, looked up between check and name.
   */
  @NonNull
  public final LinearLayout scamRowAlert;

  @NonNull
  public final ImageView scamRowAlertCheck;

  @NonNull
  public final TextView scamRowAlertName;

  @NonNull
  public final LinearLayout scamRowHold;

  @NonNull
  public final ImageView scamRowHoldCheck;

  @NonNull
  public final TextView scamRowHoldChip;

  @NonNull
  public final TextView scamRowHoldName;

  @NonNull
  public final LinearLayout scamRowOff;

  @NonNull
  public final ImageView scamRowOffCheck;

  @NonNull
  public final TextView scamRowOffName;

  @NonNull
  public final LinearLayout scamRowSms;

  @NonNull
  public final ImageView scamRowSmsCheck;

  @NonNull
  public final TextView scamRowSmsChip;

  @NonNull
  public final TextView scamRowSmsName;

  @NonNull
  public final TextView scamShelfSub;

  @NonNull
  public final TextView scamShelfUnlock;

  @NonNull
  public final TextView scamSmsSetupButton;

  @NonNull
  public final LinearLayout scamSubscribeFooter;

  /**
   * Stores every argument as given without checking for null; bind is the path that fills every
   * field only after all 21 lookups succeed.
   */
  public ScamCardBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout scamCard,
      @NonNull ImageView scamHeaderIcon, @NonNull FrameLayout scamHeaderIconContainer,
      @NonNull TextView scamHeaderLabel, @NonNull LinearLayout scamRowAlert,
      @NonNull ImageView scamRowAlertCheck, @NonNull TextView scamRowAlertName,
      @NonNull LinearLayout scamRowHold, @NonNull ImageView scamRowHoldCheck,
      @NonNull TextView scamRowHoldChip, @NonNull TextView scamRowHoldName,
      @NonNull LinearLayout scamRowOff, @NonNull ImageView scamRowOffCheck,
      @NonNull TextView scamRowOffName, @NonNull LinearLayout scamRowSms,
      @NonNull ImageView scamRowSmsCheck, @NonNull TextView scamRowSmsChip,
      @NonNull TextView scamRowSmsName, @NonNull TextView scamShelfSub,
      @NonNull TextView scamShelfUnlock, @NonNull TextView scamSmsSetupButton,
      @NonNull LinearLayout scamSubscribeFooter) {
    this.rootView = rootView;
    this.scamCard = scamCard;
    this.scamHeaderIcon = scamHeaderIcon;
    this.scamHeaderIconContainer = scamHeaderIconContainer;
    this.scamHeaderLabel = scamHeaderLabel;
    this.scamRowAlert = scamRowAlert;
    this.scamRowAlertCheck = scamRowAlertCheck;
    this.scamRowAlertName = scamRowAlertName;
    this.scamRowHold = scamRowHold;
    this.scamRowHoldCheck = scamRowHoldCheck;
    this.scamRowHoldChip = scamRowHoldChip;
    this.scamRowHoldName = scamRowHoldName;
    this.scamRowOff = scamRowOff;
    this.scamRowOffCheck = scamRowOffCheck;
    this.scamRowOffName = scamRowOffName;
    this.scamRowSms = scamRowSms;
    this.scamRowSmsCheck = scamRowSmsCheck;
    this.scamRowSmsChip = scamRowSmsChip;
    this.scamRowSmsName = scamRowSmsName;
    this.scamShelfSub = scamShelfSub;
    this.scamShelfUnlock = scamShelfUnlock;
    this.scamSmsSetupButton = scamSmsSetupButton;
    this.scamSubscribeFooter = scamSubscribeFooter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScamCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScamCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the card's own root, which bind
    // casts to LinearLayout; a non-null parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.scam_card, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScamCardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A break jumps past the return to the throw after the block. Because the lookups run in a
    // fixed order, the first gap ends binding: with scam_row_hold_chip and scam_shelf_sub both
    // absent, the error names scam_row_hold_chip and the later lookups never run.
    missingId: {
      // Taken by cast before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before any missing id can be reported.
      LinearLayout scamCard = (LinearLayout) rootView;

      // ScamCollapsedBinding also looks up these three header ids, so both card layouts must
      // define views with matching ids and types.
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

      id = R.id.scam_row_alert;
      LinearLayout scamRowAlert = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (scamRowAlert == null) {
        break missingId;
      }

      id = R.id.scam_row_alert_check;
      ImageView scamRowAlertCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (scamRowAlertCheck == null) {
        break missingId;
      }

      id = R.id.scam_row_alert_name;
      TextView scamRowAlertName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamRowAlertName == null) {
        break missingId;
      }

      id = R.id.scam_row_hold;
      LinearLayout scamRowHold = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (scamRowHold == null) {
        break missingId;
      }

      id = R.id.scam_row_hold_check;
      ImageView scamRowHoldCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (scamRowHoldCheck == null) {
        break missingId;
      }

      id = R.id.scam_row_hold_chip;
      TextView scamRowHoldChip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamRowHoldChip == null) {
        break missingId;
      }

      id = R.id.scam_row_hold_name;
      TextView scamRowHoldName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamRowHoldName == null) {
        break missingId;
      }

      id = R.id.scam_row_off;
      LinearLayout scamRowOff = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (scamRowOff == null) {
        break missingId;
      }

      id = R.id.scam_row_off_check;
      ImageView scamRowOffCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (scamRowOffCheck == null) {
        break missingId;
      }

      id = R.id.scam_row_off_name;
      TextView scamRowOffName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamRowOffName == null) {
        break missingId;
      }

      id = R.id.scam_row_sms;
      LinearLayout scamRowSms = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (scamRowSms == null) {
        break missingId;
      }

      id = R.id.scam_row_sms_check;
      ImageView scamRowSmsCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (scamRowSmsCheck == null) {
        break missingId;
      }

      id = R.id.scam_row_sms_chip;
      TextView scamRowSmsChip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamRowSmsChip == null) {
        break missingId;
      }

      id = R.id.scam_row_sms_name;
      TextView scamRowSmsName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamRowSmsName == null) {
        break missingId;
      }

      id = R.id.scam_shelf_sub;
      TextView scamShelfSub = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamShelfSub == null) {
        break missingId;
      }

      id = R.id.scam_shelf_unlock;
      TextView scamShelfUnlock = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamShelfUnlock == null) {
        break missingId;
      }

      id = R.id.scam_sms_setup_button;
      TextView scamSmsSetupButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scamSmsSetupButton == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return means all 21 child views resolved to
      // non-null views of the cast types.
      id = R.id.scam_subscribe_footer;
      LinearLayout scamSubscribeFooter = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (scamSubscribeFooter == null) {
        break missingId;
      }

      // Casts the root again for rootView, so rootView and scamCard end up referring to the same
      // LinearLayout.
      return new ScamCardBinding((LinearLayout) rootView, scamCard, scamHeaderIcon,
          scamHeaderIconContainer, scamHeaderLabel, scamRowAlert, scamRowAlertCheck,
          scamRowAlertName, scamRowHold, scamRowHoldCheck, scamRowHoldChip, scamRowHoldName,
          scamRowOff, scamRowOffCheck, scamRowOffName, scamRowSms, scamRowSmsCheck, scamRowSmsChip,
          scamRowSmsName, scamShelfSub, scamShelfUnlock, scamSmsSetupButton, scamSubscribeFooter);
    }
    // getResourceName turns the failed numeric id into its full package:type/entry name, so a
    // missing footer gives a message ending in id/scam_subscribe_footer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
