/*
 * Declares read accessors for a streaming recognition request: its streaming config, its audio
 * bytes, a has-check for each, and a case value for the request.
 */
package com.dalratia.app.pipeline.speech.googlecloud.streaming;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface StreamingRecognizeRequestOrBuilder extends MessageLiteOrBuilder {
	
	StreamingRecognitionConfig getStreamingConfig();
	ByteString getAudioContent();
	boolean hasStreamingConfig();
	boolean hasAudioContent();
	StreamingRecognizeRequest.StreamingRequestCase getStreamingRequestCase();
	
}
