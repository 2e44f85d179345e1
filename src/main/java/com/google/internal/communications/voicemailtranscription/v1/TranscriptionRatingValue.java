package com.google.internal.communications.voicemailtranscription.v1;

import com.google.protobuf.Internal;

/**
 * The rating a user gave a transcription (proto2 enum, closed: numbers without a constant stay unknown).
 */
public enum TranscriptionRatingValue implements Internal.EnumLite {
  TRANSCRIPTION_RATING_VALUE_UNSPECIFIED(0);

  public static final int TRANSCRIPTION_RATING_VALUE_UNSPECIFIED_VALUE = 0;

  private final int value;

  TranscriptionRatingValue(int value) {
    this.value = value;
  }

  @Override
  public final int getNumber() {
    return value;
  }

  /** The constant with this number, or null if there is none. */
  public static TranscriptionRatingValue forNumber(int value) {
    switch (value) {
      case 0: return TRANSCRIPTION_RATING_VALUE_UNSPECIFIED;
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
