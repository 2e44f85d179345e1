/*
 * Six kinds of backpressure handling, used as the value of BackpressureSupport.
 */
package app.annotations2;

public enum BackpressureKind {
  PASS_THROUGH,
  FULL,
  SPECIAL,
  UNBOUNDED_IN,
  ERROR,
  NONE
}
