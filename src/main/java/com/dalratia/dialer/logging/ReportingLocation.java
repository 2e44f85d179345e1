package com.dalratia.dialer.logging;

import com.google.protobuf.Internal;

/**
 * The screen a user blocked or reported a number from. Only the message's {@link Type} enum is used (by
 * BlockReportSpamDialogInfo).
 */
public final class ReportingLocation {

  private ReportingLocation() {
  }

  /** proto2 enum, closed: numbers without a constant stay unknown. */
  public enum Type implements Internal.EnumLite {
    UNKNOWN_REPORTING_LOCATION(0);

    public static final int UNKNOWN_REPORTING_LOCATION_VALUE = 0;

    private final int value;

    Type(int value) {
      this.value = value;
    }

    @Override
    public final int getNumber() {
      return value;
    }

    /** The constant with this number, or null if there is none. */
    public static Type forNumber(int value) {
      switch (value) {
        case 0: return UNKNOWN_REPORTING_LOCATION;
        default: return null;
      }
    }

    public static Internal.EnumVerifier internalGetVerifier() {
      return Verifier.INSTANCE;
    }

    private static final class Verifier implements Internal.EnumVerifier {
      static final Internal.EnumVerifier INSTANCE = new Verifier();

      @Override
      public boolean isInRange(int number) {
        return forNumber(number) != null;
      }
    }
  }
}
