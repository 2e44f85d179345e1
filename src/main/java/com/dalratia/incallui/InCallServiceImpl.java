package com.dalratia.incallui;

import android.content.Intent;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.InCallService;

import com.dalratia.dialer.bindings.AppBindingsAccessor;

/**
 * The service Telecom binds while this app is the phone app and a call is up: it hands each call
 * to {@link InCallPresenter} and tells the app's bindings when the in-call UI comes and goes.
 */
public class InCallServiceImpl extends InCallService {

  @Override
  public IBinder onBind(Intent intent) {
    AppBindingsAccessor.get(this).onInCallServiceBind(InCallPresenter.getInstance());
    return super.onBind(intent);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    AppBindingsAccessor.get(this).onInCallServiceUnbind();
    return super.onUnbind(intent);
  }

  @Override
  public void onCallAdded(Call call) {
    InCallPresenter.getInstance().onCallAdded(this, call);
  }

  @Override
  public void onCallRemoved(Call call) {
    InCallPresenter.getInstance().onCallRemoved(call);
  }
}
