package com.google.internal.communications.voicemailtranscription.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read access shared by {@link TranscribeVoicemailResponse} and its builder.
 */
public interface TranscribeVoicemailResponseOrBuilder extends MessageLiteOrBuilder {

  /** <code>optional string transcript = 1;</code> */
  boolean hasTranscript();

  String getTranscript();

  ByteString getTranscriptBytes();
}
