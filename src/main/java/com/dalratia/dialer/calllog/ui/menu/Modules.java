/*
 * fromRow asks PrimaryAction.dialableNumber for the row's number and returns an empty list when it
 * gives null. Otherwise it builds a message action and a copy action around that number, each a
 * label and a Runnable wrapped by module.
 */
package com.dalratia.dialer.calllog.ui.menu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalratia.app.R;
import com.dalratia.dialer.calllog.model.CoalescedRow;
import com.dalratia.dialer.historyitemactions.HistoryItemActionModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions a call-log row's sheet offers below its head: send a message and copy the number, for a number the
 * caller did not withhold.
 */
public final class Modules {

  private Modules() {
  }

  public static List<HistoryItemActionModule> fromRow(Context context, CoalescedRow row) {
    // A new mutable list on every call, in the order message then copy.
    List<HistoryItemActionModule> modules = new ArrayList<>();
    String number = PrimaryAction.dialableNumber(row);
    if (number == null) {
      return modules;
    }
    modules.add(module(context.getText(R.string.calllog_send_message), () -> {
      // SENDTO with an sms URI opens a messaging app addressed to the number; NEW_TASK lets a
      // non-activity context start it.
      Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null));
      context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }));
    // The clip has no label and carries the number as plain text.
    modules.add(module(context.getText(R.string.calllog_copy_number), () ->
        context.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, number))));
    return modules;
  }

  /**
   * Adapts a label and a Runnable to the module interface; onClick runs the action and returns
   * true.
   */
  private static HistoryItemActionModule module(CharSequence text, Runnable action) {
    return new HistoryItemActionModule() {
      @Override
      public CharSequence getText() {
        return text;
      }

      @Override
      public boolean onClick() {
        action.run();
        return true;
      }
    };
  }
}
