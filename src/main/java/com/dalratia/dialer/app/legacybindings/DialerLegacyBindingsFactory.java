package com.dalratia.dialer.app.legacybindings;

/** Implement on the Application class; a null result falls back to the stub. */
public interface DialerLegacyBindingsFactory {
  DialerLegacyBindings newDialerLegacyBindings();
}
