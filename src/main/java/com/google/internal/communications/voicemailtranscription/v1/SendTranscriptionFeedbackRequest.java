package com.google.internal.communications.voicemailtranscription.v1;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;


import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class SendTranscriptionFeedbackRequest extends GeneratedMessageLite<SendTranscriptionFeedbackRequest, SendTranscriptionFeedbackRequest.Builder> implements SendTranscriptionFeedbackRequestOrBuilder {
    private static final SendTranscriptionFeedbackRequest DEFAULT_INSTANCE = new SendTranscriptionFeedbackRequest();
    private static volatile Parser<SendTranscriptionFeedbackRequest> PARSER = null;
    public static final int RATING_FIELD_NUMBER = 1;
    private Internal.ProtobufList<TranscriptionRating> rating_ = GeneratedMessageLite.emptyProtobufList();

    static {
        GeneratedMessageLite.registerDefaultInstance(SendTranscriptionFeedbackRequest.class, DEFAULT_INSTANCE);
    }

    // Static accessors used by the builder to modify its instance.
    public static SendTranscriptionFeedbackRequest defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setRatingAt(SendTranscriptionFeedbackRequest request, int index, TranscriptionRating rating) {
        request.setRating(index, rating);
    }

    public static void appendRating(SendTranscriptionFeedbackRequest request, TranscriptionRating rating) {
        request.addRating(rating);
    }

    public static void insertRatingAt(SendTranscriptionFeedbackRequest request, int index, TranscriptionRating rating) {
        request.insertRating(index, rating);
    }

    public static void addAllRatingsTo(SendTranscriptionFeedbackRequest request, Iterable iterable) {
        request.addAllRatings(iterable);
    }

    public static void clearRatingsOf(SendTranscriptionFeedbackRequest request) {
        request.clearRatings();
    }

    public static void removeRatingAt(SendTranscriptionFeedbackRequest request, int index) {
        request.removeRating(index);
    }

    @Override // voicemail.SendTranscriptionFeedbackRequestOrBuilder
    public List<TranscriptionRating> getRatingList() {
        return this.rating_;
    }

    public List<? extends TranscriptionRatingOrBuilder> getRatingOrBuilderList() {
        return this.rating_;
    }

    @Override // voicemail.SendTranscriptionFeedbackRequestOrBuilder
    public int getRatingCount() {
        return this.rating_.size();
    }

    @Override // voicemail.SendTranscriptionFeedbackRequestOrBuilder
    public TranscriptionRating getRating(int index) {
        return this.rating_.get(index);
    }

    public TranscriptionRatingOrBuilder getRatingOrBuilder(int index) {
        return this.rating_.get(index);
    }

    public final void ensureRatingsMutable() {
        Internal.ProtobufList<TranscriptionRating> protobufList = this.rating_;
        if (!protobufList.isModifiable()) {
            this.rating_ = GeneratedMessageLite.mutableCopy(protobufList);
        }
    }

    public final void setRating(int index, TranscriptionRating transcriptionRating) {
        transcriptionRating.getClass();
        ensureRatingsMutable();
        this.rating_.set(index, transcriptionRating);
    }

    public final void addRating(TranscriptionRating transcriptionRating) {
        transcriptionRating.getClass();
        ensureRatingsMutable();
        this.rating_.add(transcriptionRating);
    }

    public final void insertRating(int index, TranscriptionRating transcriptionRating) {
        transcriptionRating.getClass();
        ensureRatingsMutable();
        this.rating_.add(index, transcriptionRating);
    }

    public final void addAllRatings(Iterable<? extends TranscriptionRating> iterable) {
        ensureRatingsMutable();
        AbstractMessageLite.addAll(iterable, this.rating_);
    }

    public final void clearRatings() {
        this.rating_ = GeneratedMessageLite.emptyProtobufList();
    }

    public final void removeRating(int index) {
        ensureRatingsMutable();
        this.rating_.remove(index);
    }

    public static SendTranscriptionFeedbackRequest parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static SendTranscriptionFeedbackRequest parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static SendTranscriptionFeedbackRequest parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static SendTranscriptionFeedbackRequest parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static SendTranscriptionFeedbackRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static SendTranscriptionFeedbackRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistryLite);
    }

    public static SendTranscriptionFeedbackRequest parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static SendTranscriptionFeedbackRequest parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static SendTranscriptionFeedbackRequest parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static SendTranscriptionFeedbackRequest parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static SendTranscriptionFeedbackRequest parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static SendTranscriptionFeedbackRequest parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(SendTranscriptionFeedbackRequest sendTranscriptionFeedbackRequest) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(sendTranscriptionFeedbackRequest);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArgument, Object secondArgument) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new SendTranscriptionFeedbackRequest();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"rating_", TranscriptionRating.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<SendTranscriptionFeedbackRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (SendTranscriptionFeedbackRequest.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static SendTranscriptionFeedbackRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SendTranscriptionFeedbackRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<SendTranscriptionFeedbackRequest, Builder> implements SendTranscriptionFeedbackRequestOrBuilder {
        public Builder addAllRatings(Iterable<? extends TranscriptionRating> iterable) {
            copyOnWrite();
            SendTranscriptionFeedbackRequest.addAllRatingsTo(this.instance, iterable);
            return this;
        }

        public Builder clearRatings() {
            copyOnWrite();
            SendTranscriptionFeedbackRequest.clearRatingsOf(this.instance);
            return this;
        }

        @Override // voicemail.SendTranscriptionFeedbackRequestOrBuilder
        public TranscriptionRating getRating(int index) {
            return this.instance.getRating(index);
        }

        @Override // voicemail.SendTranscriptionFeedbackRequestOrBuilder
        public int getRatingCount() {
            return this.instance.getRatingCount();
        }

        @Override // voicemail.SendTranscriptionFeedbackRequestOrBuilder
        public List<TranscriptionRating> getRatingList() {
            return Collections.unmodifiableList(this.instance.getRatingList());
        }

        public Builder() {
            super(SendTranscriptionFeedbackRequest.defaultInstance());
        }

        public Builder addRating(int index, TranscriptionRating transcriptionRating) {
            copyOnWrite();
            SendTranscriptionFeedbackRequest.insertRatingAt(this.instance, index, transcriptionRating);
            return this;
        }

        public Builder removeRating(int index) {
            copyOnWrite();
            SendTranscriptionFeedbackRequest.removeRatingAt(this.instance, index);
            return this;
        }

        public Builder setRating(int index, TranscriptionRating transcriptionRating) {
            copyOnWrite();
            SendTranscriptionFeedbackRequest.setRatingAt(this.instance, index, transcriptionRating);
            return this;
        }

        public Builder addRating(TranscriptionRating transcriptionRating) {
            copyOnWrite();
            SendTranscriptionFeedbackRequest.appendRating(this.instance, transcriptionRating);
            return this;
        }

        public Builder addRating(int index, TranscriptionRating.Builder builder) {
            copyOnWrite();
            SendTranscriptionFeedbackRequest.insertRatingAt(this.instance, index, builder.build());
            return this;
        }

        public Builder addRating(TranscriptionRating.Builder builder) {
            copyOnWrite();
            SendTranscriptionFeedbackRequest.appendRating(this.instance, builder.build());
            return this;
        }

        public Builder setRating(int index, TranscriptionRating.Builder builder) {
            copyOnWrite();
            SendTranscriptionFeedbackRequest.setRatingAt(this.instance, index, builder.build());
            return this;
        }
    }
}
