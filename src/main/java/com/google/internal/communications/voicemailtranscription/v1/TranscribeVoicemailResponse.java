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
 * Lite protobuf message holding an optional transcript string.
 */
public  final class TranscribeVoicemailResponse extends
    GeneratedMessageLite<
        TranscribeVoicemailResponse, TranscribeVoicemailResponse.Builder> implements
    TranscribeVoicemailResponseOrBuilder {
  public TranscribeVoicemailResponse() {
    transcript_ = "";
  }
  private int bitField0_;
  public static final int TRANSCRIPT_FIELD_NUMBER = 1;
  private String transcript_;
  /**
   * <code>optional string transcript = 1;</code>
   * @return Whether the transcript field is set.
   */
  @Override
  public boolean hasTranscript() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional string transcript = 1;</code>
   * @return The transcript.
   */
  @Override
  public String getTranscript() {
    return transcript_;
  }
  /**
   * <code>optional string transcript = 1;</code>
   * @return The bytes for transcript.
   */
  @Override
  public ByteString
      getTranscriptBytes() {
    return ByteString.copyFromUtf8(transcript_);
  }
  /**
   * <code>optional string transcript = 1;</code>
   * @param value The transcript to set.
   */
  private void setTranscript(
      String value) {
    value.getClass();
  bitField0_ |= 0x00000001;
    transcript_ = value;
  }
  /**
   * <code>optional string transcript = 1;</code>
   */
  private void clearTranscript() {
    bitField0_ = (bitField0_ & ~0x00000001);
    transcript_ = getDefaultInstance().getTranscript();
  }
  /**
   * <code>optional string transcript = 1;</code>
   * @param value The bytes for transcript to set.
   */
  private void setTranscriptBytes(
      ByteString value) {
    transcript_ = value.toStringUtf8();
    bitField0_ |= 0x00000001;
  }

  public static TranscribeVoicemailResponse parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static TranscribeVoicemailResponse parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static TranscribeVoicemailResponse parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static TranscribeVoicemailResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static TranscribeVoicemailResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static TranscribeVoicemailResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static TranscribeVoicemailResponse parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static TranscribeVoicemailResponse parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static TranscribeVoicemailResponse parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static TranscribeVoicemailResponse parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static TranscribeVoicemailResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static TranscribeVoicemailResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(TranscribeVoicemailResponse prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Builder for {@link TranscribeVoicemailResponse}.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
          TranscribeVoicemailResponse, Builder> implements
      TranscribeVoicemailResponseOrBuilder {
    // Construct using com.google.internal.communications.voicemailtranscription.v1.TranscribeVoicemailResponse.newBuilder()
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
    /**
     * <code>optional string transcript = 1;</code>
     * @return Whether the transcript field is set.
     */
    @Override
    public boolean hasTranscript() {
      return instance.hasTranscript();
    }
    /**
     * <code>optional string transcript = 1;</code>
     * @return The transcript.
     */
    @Override
    public String getTranscript() {
      return instance.getTranscript();
    }
    /**
     * <code>optional string transcript = 1;</code>
     * @return The bytes for transcript.
     */
    @Override
    public ByteString
        getTranscriptBytes() {
      return instance.getTranscriptBytes();
    }
    /**
     * <code>optional string transcript = 1;</code>
     * @param value The transcript to set.
     * @return This builder for chaining.
     */
    public Builder setTranscript(
        String value) {
      copyOnWrite();
      instance.setTranscript(value);
      return this;
    }
    /**
     * <code>optional string transcript = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearTranscript() {
      copyOnWrite();
      instance.clearTranscript();
      return this;
    }
    /**
     * <code>optional string transcript = 1;</code>
     * @param value The bytes for transcript to set.
     * @return This builder for chaining.
     */
    public Builder setTranscriptBytes(
        ByteString value) {
      copyOnWrite();
      instance.setTranscriptBytes(value);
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
        return new TranscribeVoicemailResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "transcript_",
          };
          String info =
              "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1008\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<TranscribeVoicemailResponse> parser = PARSER;
        if (parser == null) {
          synchronized (TranscribeVoicemailResponse.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<
                      TranscribeVoicemailResponse>(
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


  private static final TranscribeVoicemailResponse DEFAULT_INSTANCE;
  static {
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = new TranscribeVoicemailResponse();
    GeneratedMessageLite.registerDefaultInstance(
      TranscribeVoicemailResponse.class, DEFAULT_INSTANCE);
  }

  public static TranscribeVoicemailResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<TranscribeVoicemailResponse> PARSER;

  public static Parser<TranscribeVoicemailResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
