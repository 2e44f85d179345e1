/*
 * Builds the sheet's content in code, a vertical LinearLayout of padded TextViews, and shows the
 * dialog before returning it. The head row always runs the primary action and then dismisses;
 * module rows follow in list order and dismiss only when their onClick returns true.
 */
package com.dalratia.dialer.historyitemactions;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.dialer.calllog.ui.menu.PrimaryAction;
import com.dalratia.dialer.glidephotomanager.GlidePhotoManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

/**
 * A bottom sheet of actions for one history item (a call-log row): a head that runs the item's primary action, then one
 * row per module.
 */
public final class HistoryItemActionBottomSheet {

  private HistoryItemActionBottomSheet() {
  }

  public static BottomSheetDialog show(Context context, PrimaryAction primaryAction,
      List<HistoryItemActionModule> modules, GlidePhotoManager photoManager) {
    BottomSheetDialog sheet = new BottomSheetDialog(context);
    LinearLayout list = new LinearLayout(context);
    list.setOrientation(LinearLayout.VERTICAL);
    // A null subtitle leaves the title alone; otherwise the head reads as two lines, title then
    // subtitle.
    CharSequence head = primaryAction.subtitle == null ? primaryAction.title
        : primaryAction.title + "\n" + primaryAction.subtitle;
    list.addView(row(context, head, v -> {
      primaryAction.perform(context);
      sheet.dismiss();
    }));
    for (HistoryItemActionModule module : modules) {
      list.addView(row(context, module.getText(), v -> {
        if (module.onClick()) {
          sheet.dismiss();
        }
      }));
    }
    sheet.setContentView(list);
    sheet.show();
    return sheet;
  }

  private static TextView row(Context context, CharSequence text, View.OnClickListener listener) {
    TextView view = new TextView(context);
    // 16 dp rounded to pixels: at density 2.75 the padding is 44 px on each side.
    int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
    view.setPadding(padding, padding, padding, padding);
    view.setTextSize(16);
    view.setText(text);
    view.setOnClickListener(listener);
    return view;
  }
}
