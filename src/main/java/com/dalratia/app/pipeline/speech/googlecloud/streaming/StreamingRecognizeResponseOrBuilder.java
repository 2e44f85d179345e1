/*
 * Declares reads that both the response message and its builder serve: results as list, count or
 * indexed entry, plus the speech event type and its time.
 */
package com.dalratia.app.pipeline.speech.googlecloud.streaming;

import com.google.protobuf.Duration;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface StreamingRecognizeResponseOrBuilder extends MessageLiteOrBuilder {
	
	StreamingRecognitionResult getResults(int index);

	StreamingRecognizeResponse.SpeechEventType getSpeechEventType();	
	List<StreamingRecognitionResult> getResultsList();
	Duration getSpeechEventTime();
	/**
	 * Raw stored number; getSpeechEventType maps numbers without a constant to UNRECOGNIZED.
	 */
	int getSpeechEventTypeValue();
	boolean hasSpeechEventTime();
	int getResultsCount();
	
}
