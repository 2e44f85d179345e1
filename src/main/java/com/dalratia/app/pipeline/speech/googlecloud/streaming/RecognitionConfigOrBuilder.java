/*
 * Declares read accessors for speech recognition settings: encoding, sample rate, language, model,
 * channel and alternative counts, and punctuation and enhancement flags.
 */
package com.dalratia.app.pipeline.speech.googlecloud.streaming;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface RecognitionConfigOrBuilder extends MessageLiteOrBuilder {
	int getEncodingValue();
	RecognitionConfig.Encoding getEncoding();
	int getSampleRateHertz();
	String getLanguageCode();
	ByteString getLanguageCodeBytes();

	int getMaxAlternatives();
	int getAudioChannelCount();
	boolean getEnableAutomaticPunctuation();
	String getModel();
	ByteString getModelBytes();
	boolean getUseEnhanced();

	/**
	 * Repeated language codes can be read as a whole list, as a count, or one entry by index as
	 * String or ByteString.
	 */
	List<String> getAlternativeLanguageCodesList();
	int getAlternativeLanguageCodesCount();
	String getAlternativeLanguageCodes(int index);
	ByteString getAlternativeLanguageCodesBytes(int index);
}
