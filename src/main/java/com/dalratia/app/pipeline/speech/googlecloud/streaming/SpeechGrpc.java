/*
 * Declares a single descriptor for the bidirectional StreamingRecognize method, built once when
 * the class loads. It marshals messages with protobuf-lite marshallers taken from each message's
 * default instance. newStub wraps a channel in a SpeechStub. The stub's build method lets gRPC's
 * with-methods return copies that carry new call options. streamingRecognize opens a call with the
 * stub's current options and hands back the request side.
 */
package com.dalratia.app.pipeline.speech.googlecloud.streaming;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;

/**
 * Client of Google Cloud Speech v1 ({@code google.cloud.speech.v1.Speech}): the bidirectional
 * {@code StreamingRecognize} call, with this package's lite messages on the wire.
 */
public final class SpeechGrpc {

    public static final String SERVICE_NAME = "google.cloud.speech.v1.Speech";

    /**
     * The full name becomes google.cloud.speech.v1.Speech/StreamingRecognize, the path the server
     * matches; the default instances supply the parsers for each message type.
     */
    private static final MethodDescriptor<StreamingRecognizeRequest, StreamingRecognizeResponse> STREAMING_RECOGNIZE =
            MethodDescriptor.<StreamingRecognizeRequest, StreamingRecognizeResponse>newBuilder()
                    .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "StreamingRecognize"))
                    .setRequestMarshaller(ProtoLiteUtils.marshaller(StreamingRecognizeRequest.getDefaultInstance()))
                    .setResponseMarshaller(ProtoLiteUtils.marshaller(StreamingRecognizeResponse.getDefaultInstance()))
                    .build();

    private SpeechGrpc() {
    }

    public static SpeechStub newStub(Channel channel) {
        // The stub starts with default call options; deadlines or credentials are added through
        // the stub's with-methods.
        return AbstractAsyncStub.newStub(SpeechStub::new, channel);
    }

    public static final class SpeechStub extends AbstractAsyncStub<SpeechStub> {
        private SpeechStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected SpeechStub build(Channel channel, CallOptions callOptions) {
            // gRPC calls this to build each copy when a with-method changes the options.
            return new SpeechStub(channel, callOptions);
        }

        /** Opens the stream: requests go to the returned observer, responses to {@code responseObserver}. */
        public StreamObserver<StreamingRecognizeRequest> streamingRecognize(
                StreamObserver<StreamingRecognizeResponse> responseObserver) {
            // The caller writes requests to the returned observer and must finish with onCompleted
            // or onError on it so the call can close.
            return ClientCalls.asyncBidiStreamingCall(
                    getChannel().newCall(STREAMING_RECOGNIZE, getCallOptions()), responseObserver);
        }
    }
}
