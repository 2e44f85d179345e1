/*
 * Caches one process-wide AppBindings: the first call asks the application context, if it is an
 * AppBindingsFactory, for one, and uses AppBindingsStub when there is no factory or it returns
 * null.
 */
package com.dalratia.dialer.bindings;

import android.content.Context;

import java.util.Objects;

public class AppBindingsAccessor {

  private static AppBindings instance;

  private AppBindingsAccessor(){
  }

  public static AppBindings get(Context context) {
    Objects.requireNonNull(context);
    if (instance != null) {
      return instance;
    }
    Context application = context.getApplicationContext();
    if(application instanceof AppBindingsFactory){
      instance = ((AppBindingsFactory) application).newAppBindings();
    }
    if(instance == null) {
      instance = new AppBindingsStub();
    }
    return instance;
  }
}
