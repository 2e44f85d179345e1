package com.dalratia.dialer.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.Collection;
import java.util.Collections;

/**
 * Marks missed calls in the system call log as seen: read and no longer new. Needs WRITE_CALL_LOG.
 */
public final class ClearMissedCalls {

  private final Context appContext;
  private final ListeningExecutorService backgroundExecutor;

  ClearMissedCalls(Context appContext, ListeningExecutorService backgroundExecutor) {
    this.appContext = appContext;
    this.backgroundExecutor = backgroundExecutor;
  }

  /** Clears the calls with these system call-log ids, on the background executor. */
  public ListenableFuture<Void> clearBySystemCallLogId(Collection<Long> ids) {
    return backgroundExecutor.submit(() -> {
      if (ids.isEmpty()) {
        return null;
      }
      ContentValues values = new ContentValues();
      values.put(Calls.NEW, 0);
      values.put(Calls.IS_READ, 1);
      String[] args = new String[ids.size()];
      int i = 0;
      for (long id : ids) {
        args[i++] = Long.toString(id);
      }
      String where = Calls._ID + " IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")";
      appContext.getContentResolver().update(Calls.CONTENT_URI, values, where, args);
      return null;
    });
  }
}
