package analytics;

import org.jetbrains.annotations.NotNull;

public final class ThrottleGate {

  @NotNull public static final ThrottleGate INSTANCE = new ThrottleGate();

  /**
   * Always returns false, so callers are never throttled.
   */
  public final boolean shouldThrottle(long mills) {
    return false;
  }

  /** Default-argument bridge: bit 0 of {@code mask} selects the default interval of 3000 ms. */
  public static boolean shouldThrottleDefault(
      ThrottleGate gate, long mills, int mask, Object marker) {
    return gate.shouldThrottle((mask & 1) != 0 ? 3000L : mills);
  }
}
