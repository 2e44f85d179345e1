package com.dalratia.app.pipeline.speech.googlecloud.streaming;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Shared read view of the message and its builder; each Bytes getter returns the UTF-8 form of its
 * string field.
 */
public interface RecognitionConfigOrBuilder extends MessageLiteOrBuilder {
	RecognitionConfig.Encoding getSpeechContext();
	int getEncodingValue();
	int getSampleRateHertz();
	String getLanguageCode();
	ByteString getLanguageCodeBytes();

	int getMaxAlternatives();
	ByteString getModelBytes();
	boolean hasSpeechContext();
	String getModel();
	List<String> getPhrasesList();
	boolean hasSpeechContextConfig();

	int getPhrasesCount();
	String getPhrases(int index);
	ByteString getPhrasesBytes(int index);
}
