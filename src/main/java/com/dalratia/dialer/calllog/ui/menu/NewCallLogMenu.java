/*
 * Builds the click listener for a coalesced call-log row. Each click shows the history action
 * bottom sheet from the row's primary action and modules. For a new row of call type 3, it also
 * clears the missed state for all system call-log ids coalesced into the row.
 */
package com.dalratia.dialer.calllog.ui.menu;

import android.content.Context;
import android.view.View;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.dalratia.dialer.calllog.CallLogComponent;
import com.dalratia.dialer.calllog.model.CoalescedRow;
import com.dalratia.dialer.common.concurrent.DefaultFutureCallback;
import com.dalratia.dialer.glidephotomanager.GlidePhotoManager;
import com.dalratia.dialer.historyitemactions.HistoryItemActionBottomSheet;

public final class NewCallLogMenu {

  public static View.OnClickListener createOnClickListener(
      Context context, CoalescedRow row, GlidePhotoManager contactPhotoManager) {
    return (view) -> {
      HistoryItemActionBottomSheet.show(
          context,
          PrimaryAction.fromRow(context, row),
          Modules.fromRow(context, row),
          contactPhotoManager);
      // Call type 3 is a missed call; opening the menu clears its "new" state.
      if (row.isNew() && row.callType() == 3) {
        // The clear runs asynchronously and the click does not wait for it; the direct executor
        // runs the callback on whichever thread completes the future.
        Futures.addCallback(
            CallLogComponent.get(context).getClearMissedCalls().clearBySystemCallLogId(row.coalescedIds()
                .getCoalescedIdList()),
            new DefaultFutureCallback<>(), MoreExecutors.directExecutor());
      }
    };
  }

}
