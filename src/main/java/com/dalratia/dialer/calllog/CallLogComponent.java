/*
 * Holds the call-log helpers for the whole process, created on the first get and reused after.
 */
package com.dalratia.dialer.calllog;

import android.content.Context;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

/**
 * The call log's shared objects, one set per process.
 */
public final class CallLogComponent {

  private static CallLogComponent instance;

  private final ClearMissedCalls clearMissedCalls;

  private CallLogComponent(Context appContext) {
    // One worker thread runs the clears one at a time in submission order; the decorator makes
    // submit return ListenableFutures.
    clearMissedCalls = new ClearMissedCalls(appContext,
        MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor()));
  }

  /**
   * Synchronized so racing first calls build one instance; later calls ignore their context.
   */
  public static synchronized CallLogComponent get(Context context) {
    if (instance == null) {
      instance = new CallLogComponent(context.getApplicationContext());
    }
    return instance;
  }

  public ClearMissedCalls getClearMissedCalls() {
    return clearMissedCalls;
  }
}
