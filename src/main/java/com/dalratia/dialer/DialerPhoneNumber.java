package com.dalratia.dialer;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/**
 * A phone number as the call log keeps it (protobuf-lite message, proto2): <code>optional string
 * normalized_number = 1;</code>, the number in E.164 form where it could be normalized, else as dialled.
 */
public final class DialerPhoneNumber extends GeneratedMessageLite<DialerPhoneNumber, DialerPhoneNumber.Builder>
        implements DialerPhoneNumberOrBuilder {
    private static final DialerPhoneNumber DEFAULT_INSTANCE = new DialerPhoneNumber();
    private static volatile Parser<DialerPhoneNumber> PARSER = null;
    public static final int NORMALIZED_NUMBER_FIELD_NUMBER = 1;
    private int bitField0_;
    private String normalizedNumber_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(DialerPhoneNumber.class, DEFAULT_INSTANCE);
    }

    private DialerPhoneNumber() {
    }

    @Override
    public boolean hasNormalizedNumber() {
        return (this.bitField0_ & 1) != 0;
    }

    @Override
    public String getNormalizedNumber() {
        return this.normalizedNumber_;
    }

    @Override
    public ByteString getNormalizedNumberBytes() {
        return ByteString.copyFromUtf8(this.normalizedNumber_);
    }

    private void setNormalizedNumber(String value) {
        value.getClass();
        this.bitField0_ |= 1;
        this.normalizedNumber_ = value;
    }

    private void clearNormalizedNumber() {
        this.bitField0_ &= -2;
        this.normalizedNumber_ = getDefaultInstance().getNormalizedNumber();
    }

    public static DialerPhoneNumber parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(DialerPhoneNumber prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<DialerPhoneNumber, Builder>
            implements DialerPhoneNumberOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public boolean hasNormalizedNumber() {
            return instance.hasNormalizedNumber();
        }

        @Override
        public String getNormalizedNumber() {
            return instance.getNormalizedNumber();
        }

        @Override
        public ByteString getNormalizedNumberBytes() {
            return instance.getNormalizedNumberBytes();
        }

        public Builder setNormalizedNumber(String value) {
            copyOnWrite();
            instance.setNormalizedNumber(value);
            return this;
        }

        public Builder clearNormalizedNumber() {
            copyOnWrite();
            instance.clearNormalizedNumber();
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new DialerPhoneNumber();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1008\u0000",
                        new Object[]{"bitField0_", "normalizedNumber_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<DialerPhoneNumber> parser = PARSER;
                if (parser == null) {
                    synchronized (DialerPhoneNumber.class) {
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

    public static DialerPhoneNumber getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<DialerPhoneNumber> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
