package com.dalratia.dialer.app.alert;

import android.view.View;

/** Adds, clears and inflates alert views. */
public interface AlertManager {

  /** Inflates an alert layout. */
  View inflate(int layoutId);

  /** Adds the alert view to the host. */
  void add(View view);

  /** Clears the host's alerts. */
  void clear();
}
