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
 * Holds the views of the expanded card layout; each field is set once in the constructor and is
 * final.
 */
public final class ScamCardBinding implements b_2 {
  @P_2
  public final LinearLayout rootView;

  @P_2
  public final LinearLayout scamCard;

  @P_2
  public final ImageView scamHeaderIcon;

  @P_2
  public final FrameLayout scamHeaderIconContainer;

  @P_2
  public final TextView scamHeaderLabel;

  @P_2
  public final LinearLayout scamRowAlert;

  @P_2
  public final ImageView scamRowAlertCheck;

  @P_2
  public final TextView scamRowAlertName;

  @P_2
  public final LinearLayout scamRowHold;

  @P_2
  public final ImageView scamRowHoldCheck;

  @P_2
  public final TextView scamRowHoldChip;

  @P_2
  public final TextView scamRowHoldName;

  @P_2
  public final LinearLayout scamRowOff;

  @P_2
  public final ImageView scamRowOffCheck;

  @P_2
  public final TextView scamRowOffName;

  @P_2
  public final LinearLayout scamRowSms;

  @P_2
  public final ImageView scamRowSmsCheck;

  @P_2
  public final TextView scamRowSmsChip;

  @P_2
  public final TextView scamRowSmsName;

  @P_2
  public final TextView scamShelfSub;

  @P_2
  public final TextView scamShelfUnlock;

  @P_2
  public final TextView scamSmsSetupButton;

  @P_2
  public final LinearLayout scamSubscribeFooter;

  public ScamCardBinding(@P_2 LinearLayout rootView, @P_2 LinearLayout scamCard,
      @P_2 ImageView scamHeaderIcon, @P_2 FrameLayout scamHeaderIconContainer,
      @P_2 TextView scamHeaderLabel, @P_2 LinearLayout scamRowAlert,
      @P_2 ImageView scamRowAlertCheck, @P_2 TextView scamRowAlertName,
      @P_2 LinearLayout scamRowHold, @P_2 ImageView scamRowHoldCheck,
      @P_2 TextView scamRowHoldChip, @P_2 TextView scamRowHoldName,
      @P_2 LinearLayout scamRowOff, @P_2 ImageView scamRowOffCheck,
      @P_2 TextView scamRowOffName, @P_2 LinearLayout scamRowSms,
      @P_2 ImageView scamRowSmsCheck, @P_2 TextView scamRowSmsChip,
      @P_2 TextView scamRowSmsName, @P_2 TextView scamShelfSub,
      @P_2 TextView scamShelfUnlock, @P_2 TextView scamSmsSetupButton,
      @P_2 LinearLayout scamSubscribeFooter) {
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

  /**
   * Returns the root passed to the constructor, which here is also scamCard.
   */
  @Override
  @P_2
  public LinearLayout t() {
    return rootView;
  }

  @P_2
  public static ScamCardBinding inflate(@P_2 LayoutInflater inflater) {
    // Inflates with no parent and leaves the view detached; the caller adds it to a hierarchy
    // later.
    return inflate(inflater, null, false);
  }

  @P_2
  public static ScamCardBinding inflate(@P_2 LayoutInflater inflater,
      @S_2 ViewGroup parent, boolean attachToParent) {
    // The parent is passed even though attaching happens below, so the inflater can build layout
    // params from the root's layout_ attributes. With a null parent those attributes are dropped.
    View root = inflater.inflate(R.layout.scam_card, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must be non-null, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated card root; every listed id is required and none is optional.
   */
  @P_2
  public static ScamCardBinding bind(@P_2 View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run in field order, and the first one that comes back null jumps past the return to
    // the error below. Only the first missing id is reported, even when several are absent.
    missingId: {
      // The root is the card itself, so scamCard and rootView are the same object. The root must
      // be a LinearLayout, or this cast throws ClassCastException before any lookup runs.
      LinearLayout scamCard = (LinearLayout) rootView;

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

      id = R.id.scam_row_alert;
      LinearLayout scamRowAlert = (LinearLayout) c_2.a(rootView, id);
      if (scamRowAlert == null) {
        break missingId;
      }

      id = R.id.scam_row_alert_check;
      ImageView scamRowAlertCheck = (ImageView) c_2.a(rootView, id);
      if (scamRowAlertCheck == null) {
        break missingId;
      }

      id = R.id.scam_row_alert_name;
      TextView scamRowAlertName = (TextView) c_2.a(rootView, id);
      if (scamRowAlertName == null) {
        break missingId;
      }

      id = R.id.scam_row_hold;
      LinearLayout scamRowHold = (LinearLayout) c_2.a(rootView, id);
      if (scamRowHold == null) {
        break missingId;
      }

      id = R.id.scam_row_hold_check;
      ImageView scamRowHoldCheck = (ImageView) c_2.a(rootView, id);
      if (scamRowHoldCheck == null) {
        break missingId;
      }

      id = R.id.scam_row_hold_chip;
      TextView scamRowHoldChip = (TextView) c_2.a(rootView, id);
      if (scamRowHoldChip == null) {
        break missingId;
      }

      id = R.id.scam_row_hold_name;
      TextView scamRowHoldName = (TextView) c_2.a(rootView, id);
      if (scamRowHoldName == null) {
        break missingId;
      }

      id = R.id.scam_row_off;
      LinearLayout scamRowOff = (LinearLayout) c_2.a(rootView, id);
      if (scamRowOff == null) {
        break missingId;
      }

      id = R.id.scam_row_off_check;
      ImageView scamRowOffCheck = (ImageView) c_2.a(rootView, id);
      if (scamRowOffCheck == null) {
        break missingId;
      }

      id = R.id.scam_row_off_name;
      TextView scamRowOffName = (TextView) c_2.a(rootView, id);
      if (scamRowOffName == null) {
        break missingId;
      }

      id = R.id.scam_row_sms;
      LinearLayout scamRowSms = (LinearLayout) c_2.a(rootView, id);
      if (scamRowSms == null) {
        break missingId;
      }

      id = R.id.scam_row_sms_check;
      ImageView scamRowSmsCheck = (ImageView) c_2.a(rootView, id);
      if (scamRowSmsCheck == null) {
        break missingId;
      }

      id = R.id.scam_row_sms_chip;
      TextView scamRowSmsChip = (TextView) c_2.a(rootView, id);
      if (scamRowSmsChip == null) {
        break missingId;
      }

      id = R.id.scam_row_sms_name;
      TextView scamRowSmsName = (TextView) c_2.a(rootView, id);
      if (scamRowSmsName == null) {
        break missingId;
      }

      id = R.id.scam_shelf_sub;
      TextView scamShelfSub = (TextView) c_2.a(rootView, id);
      if (scamShelfSub == null) {
        break missingId;
      }

      id = R.id.scam_shelf_unlock;
      TextView scamShelfUnlock = (TextView) c_2.a(rootView, id);
      if (scamShelfUnlock == null) {
        break missingId;
      }

      id = R.id.scam_sms_setup_button;
      TextView scamSmsSetupButton = (TextView) c_2.a(rootView, id);
      if (scamSmsSetupButton == null) {
        break missingId;
      }

      id = R.id.scam_subscribe_footer;
      LinearLayout scamSubscribeFooter = (LinearLayout) c_2.a(rootView, id);
      if (scamSubscribeFooter == null) {
        break missingId;
      }

      return new ScamCardBinding((LinearLayout) rootView, scamCard, scamHeaderIcon,
          scamHeaderIconContainer, scamHeaderLabel, scamRowAlert, scamRowAlertCheck,
          scamRowAlertName, scamRowHold, scamRowHoldCheck, scamRowHoldChip, scamRowHoldName,
          scamRowOff, scamRowOffCheck, scamRowOffName, scamRowSms, scamRowSmsCheck, scamRowSmsChip,
          scamRowSmsName, scamShelfSub, scamShelfUnlock, scamSmsSetupButton, scamSubscribeFooter);
    }
    // getResourceName gives the full "package:type/entry" form, for example
    // "<package>:id/scam_row_hold_chip" when that chip is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means the layout and this class disagree. A view found under the
    // right id but of another class fails earlier, at its cast.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
