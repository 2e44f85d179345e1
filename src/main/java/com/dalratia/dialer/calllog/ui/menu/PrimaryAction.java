package com.dalratia.dialer.calllog.ui.menu;

import android.content.Context;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalratia.app.R;
import com.dalratia.dialer.calllog.model.CoalescedRow;
import com.dalratia.dialer.util.CallUtil;

/**
 * The head of a call-log row's action sheet: who the row is, and the row's primary action, calling the number back.
 */
public final class PrimaryAction {

  public final CharSequence title;
  @Nullable public final CharSequence subtitle;
  /** The number to call back; null when the caller withheld it. */
  @Nullable public final String number;

  private PrimaryAction(CharSequence title, @Nullable CharSequence subtitle, @Nullable String number) {
    this.title = title;
    this.subtitle = subtitle;
    this.number = number;
  }

  public static PrimaryAction fromRow(Context context, CoalescedRow row) {
    String number = dialableNumber(row);
    String shown = row.formattedNumber() != null ? row.formattedNumber() : number;
    String name = row.numberAttributes().getName();
    if (!name.isEmpty()) {
      return new PrimaryAction(name, shown, number);
    }
    return new PrimaryAction(number != null ? shown : context.getString(R.string.calllog_private_number),
        row.geocodedLocation(), number);
  }

  /** Calls the number back; does nothing for a withheld number. */
  public void perform(Context context) {
    if (number != null) {
      CallUtil.placeCall(context, number);
    }
  }

  /** The row's number as it can be dialled, or null when the caller withheld it or it is empty. */
  @Nullable
  static String dialableNumber(CoalescedRow row) {
    if (row.numberPresentation() != TelecomManager.PRESENTATION_ALLOWED) {
      return null;
    }
    String normalized = row.number().getNormalizedNumber();
    String number = normalized.isEmpty() ? row.formattedNumber() : normalized;
    return TextUtils.isEmpty(number) ? null : number;
  }
}
