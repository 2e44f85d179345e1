package com.google.internal.communications.voicemailtranscription.v1;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Read access shared by {@link SendTranscriptionFeedbackRequest} and its builder.
 */
public interface SendTranscriptionFeedbackRequestOrBuilder extends MessageLiteOrBuilder {

  /** <code>repeated TranscriptionRating rating = 1;</code> */
  List<TranscriptionRating> getRatingList();

  TranscriptionRating getRating(int index);

  int getRatingCount();
}
