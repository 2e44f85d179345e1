/*
 * Lazily builds and caches one legacy-bindings object: the application context creates it when it
 * implements the factory, else a stub is used; later calls return the cached instance.
 */
package com.dalratia.dialer.app;

import android.content.Context;

import com.dalratia.dialer.app.legacybindings.DialerLegacyBindings;
import com.dalratia.dialer.app.legacybindings.DialerLegacyBindingsFactory;
import com.dalratia.dialer.app.legacybindings.DialerLegacyBindingsStub;

import java.util.Objects;

/** Lazily provides the legacy bindings, falling back to a stub. */
public class Bindings {
  private static DialerLegacyBindings legacyInstance;

  private Bindings() {
  }

  public static DialerLegacyBindings getLegacy(Context context) {
    Objects.requireNonNull(context);

    if (legacyInstance != null) {
      return legacyInstance;
    }
    Context applicationContext = context.getApplicationContext();
    if (applicationContext instanceof DialerLegacyBindingsFactory) {
      legacyInstance = ((DialerLegacyBindingsFactory) applicationContext).newDialerLegacyBindings();
    }
    // Also covers a factory that returned null, so getLegacy never returns null.
    if (legacyInstance == null) {
      legacyInstance = new DialerLegacyBindingsStub();
    }
    return legacyInstance;
  }
}
