/*
 * The application context implements this to supply the bindings AppBindingsAccessor caches.
 */
package com.dalratia.dialer.bindings;

public interface AppBindingsFactory {
  AppBindings newAppBindings();
}
