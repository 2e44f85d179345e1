package com.google.internal.communications.voicemailtranscription.v1;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read access shared by {@link SendTranscriptionFeedbackResponse} and its builder; the message has no fields.
 */
public interface SendTranscriptionFeedbackResponseOrBuilder extends MessageLiteOrBuilder {
}
