package com.dalratia.app.pipeline.speech.googlecloud.streaming;

import com.google.protobuf.Duration;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class StreamingRecognizeResponse extends
		GeneratedMessageLite<StreamingRecognizeResponse, StreamingRecognizeResponse.Builder> implements
		StreamingRecognizeResponseOrBuilder {
	public enum SpeechEventType implements Internal.EnumLite {
		SPEECH_EVENT_UNSPECIFIED(0), END_OF_SINGLE_UTTERANCE(1), SPEECH_ACTIVITY_BEGIN(
				2), SPEECH_ACTIVITY_END(3), SPEECH_ACTIVITY_TIMEOUT(4), UNRECOGNIZED(
				-1);

		private final int value;
		public static final int SPEECH_EVENT_UNSPECIFIED_VALUE = 0;
		public static final int END_OF_SINGLE_UTTERANCE_VALUE = 1;
		public static final int SPEECH_ACTIVITY_BEGIN_VALUE = 2;
		public static final int SPEECH_ACTIVITY_END_VALUE = 3;
		public static final int SPEECH_ACTIVITY_TIMEOUT_VALUE = 4;

		/**
		 * @deprecated Use {@link #forNumber(int)} instead.
		 */
		@Deprecated
		public static SpeechEventType valueOf(int value) {
			return forNumber(value);
		}

		public static SpeechEventType forNumber(int value) {
			switch (value) {
			case 0:
				return SPEECH_EVENT_UNSPECIFIED;
			case 1:
				return END_OF_SINGLE_UTTERANCE;
			case 2:
				return SPEECH_ACTIVITY_BEGIN;
			case 3:
				return SPEECH_ACTIVITY_END;
			case 4:
				return SPEECH_ACTIVITY_TIMEOUT;
			}
			return null;
		}

		public static Internal.EnumLiteMap<SpeechEventType> internalGetValueMap() {
			return internalValueMap;
		}

		private static final Internal.EnumLiteMap<SpeechEventType> internalValueMap = new Internal.EnumLiteMap<SpeechEventType>() {
			@Override
			public SpeechEventType findValueByNumber(int number) {
				return SpeechEventType.forNumber(number);
			}
		};

		public static Internal.EnumVerifier internalGetVerifier() {
			return SpeechEventTypeVerifier.INSTANCE;
		}

		private static final class SpeechEventTypeVerifier implements
				Internal.EnumVerifier {
			static final Internal.EnumVerifier INSTANCE = new SpeechEventTypeVerifier();

			@Override
			public boolean isInRange(int number) {
				return SpeechEventType.forNumber(number) != null;
			}
		};

		@Override
		public final int getNumber() {
			if (this == UNRECOGNIZED) {
				throw new IllegalArgumentException(
						"Can't get the number of an unknown enum value.");
			}
			return value;
		}

		private SpeechEventType(int value) {
			this.value = value;
		}
	}

	public static final class Builder
			extends
			com.google.protobuf.GeneratedMessageLite.Builder<StreamingRecognizeResponse, StreamingRecognizeResponse.Builder>
			implements StreamingRecognizeResponseOrBuilder {
		private Builder() {
			super(StreamingRecognizeResponse.getDefaultInstance());
		}

		@Override
		public SpeechEventType getSpeechEventType() {
			return ((StreamingRecognizeResponse) instance)
					.getSpeechEventType();
		}

		public Builder setSpeechEventType(SpeechEventType value) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).setSpeechEventType(value);
			return this;
		}

		@Override
		public int getSpeechEventTypeValue() {
			return ((StreamingRecognizeResponse) instance)
					.getSpeechEventTypeValue();
		}

		public Builder setSpeechEventTypeValue(int value) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).setSpeechEventTypeValue(value);
			return this;
		}

		public Builder clearSpeechEventType() {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).clearSpeechEventType();
			return this;
		}

		@Override
		public List<StreamingRecognitionResult> getResultsList() {
			return Collections.unmodifiableList(((StreamingRecognizeResponse) instance)
					.getResultsList());
		}

		@Override
		public int getResultsCount() {
			return ((StreamingRecognizeResponse) instance).getResultsCount();
		}

		@Override
		public StreamingRecognitionResult getResults(int index) {
			return ((StreamingRecognizeResponse) instance).getResults(index);
		}

		public Builder setResults(int index,
								  StreamingRecognitionResult value) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).setResults(index, value);
			return this;
		}

		public Builder setResults(int index,
								  StreamingRecognitionResult.Builder builderForValue) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).setResults(index,
					builderForValue.build());
			return this;
		}

		public Builder addResults(StreamingRecognitionResult value) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).addResults(value);
			return this;
		}

		public Builder addResults(int index,
								  StreamingRecognitionResult value) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).addResults(index, value);
			return this;
		}

		public Builder addResults(
				StreamingRecognitionResult.Builder builderForValue) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).addResults(
					builderForValue.build());
			return this;
		}

		public Builder addResults(int index,
								  StreamingRecognitionResult.Builder builderForValue) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).addResults(index,
					builderForValue.build());
			return this;
		}

		public Builder addAllResults(
				Iterable<? extends StreamingRecognitionResult> values) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).addAllResults(values);
			return this;
		}

		public Builder clearResults() {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).clearResults();
			return this;
		}

		public Builder removeResults(int index) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).removeResults(index);
			return this;
		}

		@Override
		public boolean hasSpeechEventTime() {
			return ((StreamingRecognizeResponse) instance).hasSpeechEventTime();
		}

		@Override
		public Duration getSpeechEventTime() {
			return ((StreamingRecognizeResponse) instance).getSpeechEventTime();
		}

		public Builder setSpeechEventTime(Duration value) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).setSpeechEventTime(value);
			return this;
		}

		public Builder setSpeechEventTime(Duration.Builder builderForValue) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).setSpeechEventTime(
					builderForValue.build());
			return this;
		}

		public Builder mergeSpeechEventTime(Duration value) {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).mergeSpeechEventTime(value);
			return this;
		}

		public Builder clearSpeechEventTime() {
			copyOnWrite();
			((StreamingRecognizeResponse) instance).clearSpeechEventTime();
			return this;
		}

	}

	@Override
	protected final Object dynamicMethod(
			MethodToInvoke method, Object arg0, Object arg1) {
		switch (method) {
		case NEW_MUTABLE_INSTANCE:
			return new StreamingRecognizeResponse();
		case NEW_BUILDER:
			return new Builder();
		case BUILD_MESSAGE_INFO: {
			Object[] objects = new Object[]{
					"bitField0_",
					"results_",
					StreamingRecognitionResult.class,
					"speechEventType_",
					"speechEventTime_",
			};
			String info = "\u0000\u0003\u0000\u0001\u0002\b\u0003\u0000\u0001\u0000\u0002\u001b\u0004\f\b\u1009\u0000";
			return newMessageInfo(DEFAULT_INSTANCE, info, objects);
		}

		case GET_DEFAULT_INSTANCE:
			return DEFAULT_INSTANCE;
		case GET_PARSER: {
			com.google.protobuf.Parser<StreamingRecognizeResponse> parser = PARSER;
			if (parser == null) {
				synchronized (StreamingRecognizeResponse.class) {
					parser = PARSER;
					if (parser == null) {
						parser = new DefaultInstanceBasedParser<StreamingRecognizeResponse>(
								DEFAULT_INSTANCE);
						PARSER = parser;
					}
				}
			}
			return parser;
		}
		case GET_MEMOIZED_IS_INITIALIZED: {
			return Byte.valueOf((byte) 1);
		}
		case SET_MEMOIZED_IS_INITIALIZED: {
			return null;
		}
		}
		throw new UnsupportedOperationException();
	}

	public static final int SPEECH_EVENT_TYPE_FIELD_NUMBER = 4;
	private int speechEventType_;

	@Override
	public SpeechEventType getSpeechEventType() {
		SpeechEventType result = SpeechEventType.forNumber(speechEventType_);
		return result == null ? SpeechEventType.UNRECOGNIZED : result;
	}

	@Override
	public int getSpeechEventTypeValue() {
		return speechEventType_;
	}

	private void setSpeechEventType(SpeechEventType value) {
		speechEventType_ = value.getNumber();
	}

	private void setSpeechEventTypeValue(int value) {
		speechEventType_ = value;
	}

	private void clearSpeechEventType() {
		speechEventType_ = 0;
	}

	public static final int RESULTS_FIELD_NUMBER = 2;
	private Internal.ProtobufList<StreamingRecognitionResult> results_ = emptyProtobufList();

	@Override
	public List<StreamingRecognitionResult> getResultsList() {
		return results_;
	}

	public List<? extends StreamingRecognitionResultOrBuilder>
	getResultsOrBuilderList() {
		return results_;
	}

	@Override
	public int getResultsCount() {
		return results_.size();
	}

	@Override
	public StreamingRecognitionResult getResults(int index) {
		return results_.get(index);
	}

	public StreamingRecognitionResultOrBuilder getResultsOrBuilder(
			int index) {
		return results_.get(index);
	}

	private void ensureResultsIsMutable() {
		Internal.ProtobufList<StreamingRecognitionResult> tmp = results_;
		if (!tmp.isModifiable()) {
			results_ =
					mutableCopy(tmp);
		}
	}

	private void setResults(
			int index, StreamingRecognitionResult value) {
		value.getClass();
		ensureResultsIsMutable();
		results_.set(index, value);
	}

	private void addResults(StreamingRecognitionResult value) {
		value.getClass();
		ensureResultsIsMutable();
		results_.add(value);
	}

	private void addResults(
			int index, StreamingRecognitionResult value) {
		value.getClass();
		ensureResultsIsMutable();
		results_.add(index, value);
	}

	private void addAllResults(
			Iterable<? extends StreamingRecognitionResult> values) {
		ensureResultsIsMutable();
		com.google.protobuf.AbstractMessageLite.addAll(
				values, results_);
	}

	private void clearResults() {
		results_ = emptyProtobufList();
	}

	private void removeResults(int index) {
		ensureResultsIsMutable();
		results_.remove(index);
	}

	public static final int SPEECH_EVENT_TIME_FIELD_NUMBER = 8;
	private Duration speechEventTime_;

	@Override
	public boolean hasSpeechEventTime() {
		return ((bitField0_ & 0x00000001) != 0);
	}

	@Override
	public Duration getSpeechEventTime() {
		return speechEventTime_ == null ? Duration.getDefaultInstance() : speechEventTime_;
	}

	private void setSpeechEventTime(Duration value) {
		value.getClass();
		speechEventTime_ = value;
		bitField0_ |= 0x00000001;
	}

	private void mergeSpeechEventTime(Duration value) {
		value.getClass();
		if (speechEventTime_ != null &&
				speechEventTime_ != Duration.getDefaultInstance()) {
			speechEventTime_ =
					Duration.newBuilder(speechEventTime_).mergeFrom(value).buildPartial();
		} else {
			speechEventTime_ = value;
		}
		bitField0_ |= 0x00000001;
	}

	private void clearSpeechEventTime() {
		speechEventTime_ = null;
		bitField0_ = (bitField0_ & ~0x00000001);
	}

	public static StreamingRecognizeResponse parseFrom(
			ByteBuffer data)
			throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data);
	}

	public static StreamingRecognizeResponse parseFrom(
			ByteBuffer data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static StreamingRecognizeResponse parseFrom(
			com.google.protobuf.ByteString data)
			throws InvalidProtocolBufferException {
		return parseFrom(
				DEFAULT_INSTANCE, data);
	}

	public static StreamingRecognizeResponse parseFrom(
			com.google.protobuf.ByteString data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	public static StreamingRecognizeResponse parseFrom(byte[] data)
			throws InvalidProtocolBufferException {
		return parseFrom(
				DEFAULT_INSTANCE, data);
	}

	public static StreamingRecognizeResponse parseFrom(
			byte[] data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	public static StreamingRecognizeResponse parseFrom(InputStream input)
			throws IOException {
		return parseFrom(
				DEFAULT_INSTANCE, input);
	}

	public static StreamingRecognizeResponse parseFrom(
			InputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	public static StreamingRecognizeResponse parseDelimitedFrom(InputStream input)
			throws IOException {
		return parseDelimitedFrom(DEFAULT_INSTANCE, input);
	}

	public static StreamingRecognizeResponse parseDelimitedFrom(
			InputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static StreamingRecognizeResponse parseFrom(
			CodedInputStream input)
			throws IOException {
		return parseFrom(
				DEFAULT_INSTANCE, input);
	}

	public static StreamingRecognizeResponse parseFrom(
			CodedInputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static Builder newBuilder() {
		return (Builder) DEFAULT_INSTANCE.createBuilder();
	}

	public static Builder newBuilder(StreamingRecognizeResponse prototype) {
		return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
	}


	private StreamingRecognizeResponse() {}

	private int bitField0_;
	private static final StreamingRecognizeResponse DEFAULT_INSTANCE;
	static {
		StreamingRecognizeResponse defaultInstance = new StreamingRecognizeResponse();
		DEFAULT_INSTANCE = defaultInstance;
		GeneratedMessageLite.registerDefaultInstance(
				StreamingRecognizeResponse.class, defaultInstance);
	}

	public static StreamingRecognizeResponse getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private static volatile com.google.protobuf.Parser<StreamingRecognizeResponse> PARSER;

	public static com.google.protobuf.Parser<StreamingRecognizeResponse> parser() {
		return DEFAULT_INSTANCE.getParserForType();
	}
}
