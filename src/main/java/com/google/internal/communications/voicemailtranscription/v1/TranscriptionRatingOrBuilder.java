package com.google.internal.communications.voicemailtranscription.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read access shared by {@link TranscriptionRating} and its builder.
 */
public interface TranscriptionRatingOrBuilder extends MessageLiteOrBuilder {

  /** <code>optional string transcription_id = 1;</code> */
  boolean hasTranscriptionId();

  String getTranscriptionId();

  ByteString getTranscriptionIdBytes();

  /** <code>optional TranscriptionRatingValue rating_value = 2;</code> */
  boolean hasRatingValue();

  TranscriptionRatingValue getRatingValue();
}
