package com.dalratia.dialer.common.concurrent;

import com.dalratia.dialer.common.LogUtil;
import com.google.common.util.concurrent.FutureCallback;

/**
 * A callback for work whose result nobody waits for: success is ignored, a failure is logged.
 */
public class DefaultFutureCallback<T> implements FutureCallback<T> {

  @Override
  public void onSuccess(T unused) {
  }

  @Override
  public void onFailure(Throwable throwable) {
    LogUtil.e("DefaultFutureCallback.onFailure", "background work failed", throwable);
  }
}
