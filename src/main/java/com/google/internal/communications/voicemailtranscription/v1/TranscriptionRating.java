package com.google.internal.communications.voicemailtranscription.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;


import java.io.IOException;
import java.io.InputStream;

/**
 * Lite protobuf message holding a transcription id and its rating value.
 */
public  final class TranscriptionRating extends
    GeneratedMessageLite<
        TranscriptionRating, TranscriptionRating.Builder> implements
    TranscriptionRatingOrBuilder {
  public TranscriptionRating() {
    transcriptionId_ = "";
  }
  private int bitField0_;
  public static final int TRANSCRIPTION_ID_FIELD_NUMBER = 1;
  private String transcriptionId_;
  /**
   * <code>optional string transcription_id = 1;</code>
   * @return Whether the transcriptionId field is set.
   */
  @Override
  public boolean hasTranscriptionId() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional string transcription_id = 1;</code>
   * @return The transcriptionId.
   */
  @Override
  public String getTranscriptionId() {
    return transcriptionId_;
  }
  /**
   * <code>optional string transcription_id = 1;</code>
   * @return The bytes for transcriptionId.
   */
  @Override
  public ByteString
      getTranscriptionIdBytes() {
    return ByteString.copyFromUtf8(transcriptionId_);
  }
  /**
   * <code>optional string transcription_id = 1;</code>
   * @param value The transcriptionId to set.
   */
  private void setTranscriptionId(
      String value) {
    value.getClass();
  bitField0_ |= 0x00000001;
    transcriptionId_ = value;
  }
  /**
   * <code>optional string transcription_id = 1;</code>
   */
  private void clearTranscriptionId() {
    bitField0_ = (bitField0_ & ~0x00000001);
    transcriptionId_ = getDefaultInstance().getTranscriptionId();
  }
  /**
   * <code>optional string transcription_id = 1;</code>
   * @param value The bytes for transcriptionId to set.
   */
  private void setTranscriptionIdBytes(
      ByteString value) {
    transcriptionId_ = value.toStringUtf8();
    bitField0_ |= 0x00000001;
  }

  public static final int RATING_VALUE_FIELD_NUMBER = 2;
  private int ratingValue_;
  /**
   * <code>optional TranscriptionRatingValue rating_value = 2;</code>
   * @return Whether the ratingValue field is set.
   */
  @Override
  public boolean hasRatingValue() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>optional TranscriptionRatingValue rating_value = 2;</code>
   * @return The ratingValue.
   */
  @Override
  public TranscriptionRatingValue getRatingValue() {
    TranscriptionRatingValue result = TranscriptionRatingValue.forNumber(ratingValue_);
    return result == null ? TranscriptionRatingValue.TRANSCRIPTION_RATING_VALUE_UNSPECIFIED : result;
  }
  /**
   * <code>optional TranscriptionRatingValue rating_value = 2;</code>
   * @param value The ratingValue to set.
   */
  private void setRatingValue(TranscriptionRatingValue value) {
    ratingValue_ = value.getNumber();
  bitField0_ |= 0x00000002;
  }
  /**
   * <code>optional TranscriptionRatingValue rating_value = 2;</code>
   */
  private void clearRatingValue() {
    bitField0_ = (bitField0_ & ~0x00000002);
    ratingValue_ = 0;
  }

  public static TranscriptionRating parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static TranscriptionRating parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static TranscriptionRating parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static TranscriptionRating parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static TranscriptionRating parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static TranscriptionRating parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static TranscriptionRating parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static TranscriptionRating parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static TranscriptionRating parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static TranscriptionRating parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static TranscriptionRating parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static TranscriptionRating parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(TranscriptionRating prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Builder for {@link TranscriptionRating}.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
          TranscriptionRating, Builder> implements
      TranscriptionRatingOrBuilder {
    // Construct using com.google.internal.communications.voicemailtranscription.v1.TranscriptionRating.newBuilder()
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
    /**
     * <code>optional string transcription_id = 1;</code>
     * @return Whether the transcriptionId field is set.
     */
    @Override
    public boolean hasTranscriptionId() {
      return instance.hasTranscriptionId();
    }
    /**
     * <code>optional string transcription_id = 1;</code>
     * @return The transcriptionId.
     */
    @Override
    public String getTranscriptionId() {
      return instance.getTranscriptionId();
    }
    /**
     * <code>optional string transcription_id = 1;</code>
     * @return The bytes for transcriptionId.
     */
    @Override
    public ByteString
        getTranscriptionIdBytes() {
      return instance.getTranscriptionIdBytes();
    }
    /**
     * <code>optional string transcription_id = 1;</code>
     * @param value The transcriptionId to set.
     * @return This builder for chaining.
     */
    public Builder setTranscriptionId(
        String value) {
      copyOnWrite();
      instance.setTranscriptionId(value);
      return this;
    }
    /**
     * <code>optional string transcription_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearTranscriptionId() {
      copyOnWrite();
      instance.clearTranscriptionId();
      return this;
    }
    /**
     * <code>optional string transcription_id = 1;</code>
     * @param value The bytes for transcriptionId to set.
     * @return This builder for chaining.
     */
    public Builder setTranscriptionIdBytes(
        ByteString value) {
      copyOnWrite();
      instance.setTranscriptionIdBytes(value);
      return this;
    }

    /**
     * <code>optional TranscriptionRatingValue rating_value = 2;</code>
     * @return Whether the ratingValue field is set.
     */
    @Override
    public boolean hasRatingValue() {
      return instance.hasRatingValue();
    }
    /**
     * <code>optional TranscriptionRatingValue rating_value = 2;</code>
     * @return The ratingValue.
     */
    @Override
    public TranscriptionRatingValue getRatingValue() {
      return instance.getRatingValue();
    }
    /**
     * <code>optional TranscriptionRatingValue rating_value = 2;</code>
     * @param value The ratingValue to set.
     * @return This builder for chaining.
     */
    public Builder setRatingValue(TranscriptionRatingValue value) {
      copyOnWrite();
      instance.setRatingValue(value);
      return this;
    }
    /**
     * <code>optional TranscriptionRatingValue rating_value = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearRatingValue() {
      copyOnWrite();
      instance.clearRatingValue();
      return this;
    }
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new TranscriptionRating();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "transcriptionId_",
            "ratingValue_",
            TranscriptionRatingValue.internalGetVerifier(),
          };
          String info =
              "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1008\u0000\u0002\u180c" +
              "\u0001";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<TranscriptionRating> parser = PARSER;
        if (parser == null) {
          synchronized (TranscriptionRating.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<
                      TranscriptionRating>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final TranscriptionRating DEFAULT_INSTANCE;
  static {
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = new TranscriptionRating();
    GeneratedMessageLite.registerDefaultInstance(
      TranscriptionRating.class, DEFAULT_INSTANCE);
  }

  public static TranscriptionRating getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<TranscriptionRating> PARSER;

  public static Parser<TranscriptionRating> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
