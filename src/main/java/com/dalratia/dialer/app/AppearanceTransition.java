package com.dalratia.dialer.app;

import android.os.SystemClock;

/**
 * Process-global holder for a pending appearance transition: the splash color to show and the
 * time it was armed.
 */
public final class AppearanceTransition {

  private static final long WINDOW_MS = 2000L;
  /**
   * -1 means never armed, so isPending is false until arm runs.
   */
  private static long armedAtMs = -1L;
  private static int splashColor;

  private AppearanceTransition() {
  }

  /** Arm a pending transition with this splash color. */
  public static void arm(int color) {
    splashColor = color;
    armedAtMs = SystemClock.elapsedRealtime();
  }

  /** True if a transition was armed less than {@link #WINDOW_MS} ago. */
  public static boolean isPending() {
    // elapsedRealtime is monotonic, so wall-clock changes cannot stretch or cut the 2000 ms
    // window.
    return armedAtMs >= 0 && SystemClock.elapsedRealtime() - armedAtMs < WINDOW_MS;
  }

  public static int splashColor() {
    return splashColor;
  }
}
