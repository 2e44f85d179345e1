package com.dalratia.dialer.blockreportspam;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.dalratia.dialer.logging.ContactSource;
import com.dalratia.dialer.logging.ReportingLocation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class BlockReportSpamDialogInfo
        extends GeneratedMessageLite<BlockReportSpamDialogInfo, BlockReportSpamDialogInfo.Builder>
        implements BlockReportSpamDialogInfoOrBuilder {
    public static final int CALL_TYPE_FIELD_NUMBER = 3;
    public static final int CONTACT_SOURCE_FIELD_NUMBER = 5;
    private static final BlockReportSpamDialogInfo DEFAULT_INSTANCE = new BlockReportSpamDialogInfo();
    public static final int COUNTRY_ISO_FIELD_NUMBER = 2;
    public static final int NORMALIZED_NUMBER_FIELD_NUMBER = 1;
    private static volatile Parser<BlockReportSpamDialogInfo> PARSER = null;
    public static final int REPORTING_LOCATION_FIELD_NUMBER = 4;
    private int bitField0_;
    private int callType_;
    private int contactSource_;
    private int reportingLocation_;
    private String normalizedNumber_ = "";
    private String countryIso_ = "";

    public static final class Builder extends GeneratedMessageLite.Builder<BlockReportSpamDialogInfo, Builder> implements BlockReportSpamDialogInfoOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder clearCallType() {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).clearCallType();
            return this;
        }

        public Builder clearContactSource() {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).clearContactSource();
            return this;
        }

        public Builder clearCountryIso() {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).clearCountryIso();
            return this;
        }

        public Builder clearNormalizedNumber() {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).clearNormalizedNumber();
            return this;
        }

        public Builder clearReportingLocation() {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).clearReportingLocation();
            return this;
        }

        @Override
        public int getCallType() {
            return instance.getCallType();
        }

        @Override
        public ContactSource.Type getContactSource() {
            return instance.getContactSource();
        }

        @Override
        public String getCountryIso() {
            return instance.getCountryIso();
        }

        @Override
        public ByteString getCountryIsoBytes() {
            return instance.getCountryIsoBytes();
        }

        @Override
        public String getNormalizedNumber() {
            return instance.getNormalizedNumber();
        }

        @Override
        public ByteString getNormalizedNumberBytes() {
            return instance.getNormalizedNumberBytes();
        }

        @Override
        public ReportingLocation.Type getReportingLocation() {
            return instance.getReportingLocation();
        }

        @Override
        public boolean hasCallType() {
            return instance.hasCallType();
        }

        @Override
        public boolean hasContactSource() {
            return instance.hasContactSource();
        }

        @Override
        public boolean hasCountryIso() {
            return instance.hasCountryIso();
        }

        @Override
        public boolean hasNormalizedNumber() {
            return instance.hasNormalizedNumber();
        }

        @Override
        public boolean hasReportingLocation() {
            return instance.hasReportingLocation();
        }

        public Builder setCallType(int value) {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).setCallType(value);
            return this;
        }

        public Builder setContactSource(ContactSource.Type type) {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).setContactSource(type);
            return this;
        }

        public Builder setCountryIso(String str) {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).setCountryIso(str);
            return this;
        }

        public Builder setCountryIsoBytes(ByteString bytes) {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).setCountryIsoBytes(bytes);
            return this;
        }

        public Builder setNormalizedNumber(String str) {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).setNormalizedNumber(str);
            return this;
        }

        public Builder setNormalizedNumberBytes(ByteString bytes) {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).setNormalizedNumberBytes(bytes);
            return this;
        }

        public Builder setReportingLocation(com.dalratia.dialer.logging.ReportingLocation.Type type) {
            copyOnWrite();
            ((BlockReportSpamDialogInfo) instance).setReportingLocation(type);
            return this;
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(BlockReportSpamDialogInfo.class, DEFAULT_INSTANCE);
    }

    private BlockReportSpamDialogInfo() {
    }

    private void clearCallType() {
        this.bitField0_ &= -5;
        this.callType_ = 0;
    }

    private void clearContactSource() {
        this.bitField0_ &= -17;
        this.contactSource_ = 0;
    }

    private void clearCountryIso() {
        this.bitField0_ &= -3;
        this.countryIso_ = getDefaultInstance().getCountryIso();
    }

    private void clearNormalizedNumber() {
        this.bitField0_ &= -2;
        this.normalizedNumber_ = getDefaultInstance().getNormalizedNumber();
    }

    private void clearReportingLocation() {
        this.bitField0_ &= -9;
        this.reportingLocation_ = 0;
    }

    public static BlockReportSpamDialogInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(BlockReportSpamDialogInfo blockReportSpamDialogInfo) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(blockReportSpamDialogInfo);
    }

    public static BlockReportSpamDialogInfo parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static BlockReportSpamDialogInfo parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static BlockReportSpamDialogInfo parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static BlockReportSpamDialogInfo parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static BlockReportSpamDialogInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BlockReportSpamDialogInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BlockReportSpamDialogInfo parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static BlockReportSpamDialogInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BlockReportSpamDialogInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BlockReportSpamDialogInfo parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static BlockReportSpamDialogInfo parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static BlockReportSpamDialogInfo parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
    }

    public static Parser<BlockReportSpamDialogInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setCallType(int value) {
        this.bitField0_ |= 4;
        this.callType_ = value;
    }

    private void setContactSource(ContactSource.Type type) {
        this.contactSource_ = type.getNumber();
        this.bitField0_ |= 16;
    }

    private void setCountryIso(String str) {
        str.getClass();
        this.bitField0_ |= 2;
        this.countryIso_ = str;
    }

    private void setCountryIsoBytes(ByteString bytes) {
        this.countryIso_ = bytes.toStringUtf8();
        this.bitField0_ |= 2;
    }

    private void setNormalizedNumber(String str) {
        str.getClass();
        this.bitField0_ |= 1;
        this.normalizedNumber_ = str;
    }

    private void setNormalizedNumberBytes(ByteString bytes) {
        this.normalizedNumber_ = bytes.toStringUtf8();
        this.bitField0_ |= 1;
    }

    private void setReportingLocation(com.dalratia.dialer.logging.ReportingLocation.Type type) {
        this.reportingLocation_ = type.getNumber();
        this.bitField0_ |= 8;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BlockReportSpamDialogInfo();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[8];
                objects[0] = "bitField0_";
                objects[1] = "normalizedNumber_";
                objects[2] = "countryIso_";
                objects[3] = "callType_";
                objects[4] = "reportingLocation_";
                objects[5] = ReportingLocation.Type.internalGetVerifier();
                objects[6] = "contactSource_";
                objects[7] = ContactSource.Type.internalGetVerifier();
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u1008\u0000\u0002\u1008\u0001\u0003\u1004\u0002\u0004\u180c\u0003\u0005\u180c\u0004", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<BlockReportSpamDialogInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (BlockReportSpamDialogInfo.class) {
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

    @Override
    public int getCallType() {
        return this.callType_;
    }

    @Override
    public ContactSource.Type getContactSource() {
        ContactSource.Type forNumber = ContactSource.Type.forNumber(this.contactSource_);
        return forNumber == null ? ContactSource.Type.UNKNOWN_SOURCE_TYPE : forNumber;
    }

    @Override
    public String getCountryIso() {
        return this.countryIso_;
    }

    @Override
    public ByteString getCountryIsoBytes() {
        return ByteString.copyFromUtf8(this.countryIso_);
    }

    @Override
    public String getNormalizedNumber() {
        return this.normalizedNumber_;
    }

    @Override
    public ByteString getNormalizedNumberBytes() {
        return ByteString.copyFromUtf8(this.normalizedNumber_);
    }

    @Override
    public ReportingLocation.Type getReportingLocation() {
        ReportingLocation.Type forNumber = ReportingLocation.Type.forNumber(this.reportingLocation_);
        return forNumber == null ? ReportingLocation.Type.UNKNOWN_REPORTING_LOCATION : forNumber;
    }

    @Override
    public boolean hasCallType() {
        return (this.bitField0_ & 4) != 0;
    }

    @Override
    public boolean hasContactSource() {
        return (this.bitField0_ & 16) != 0;
    }

    @Override
    public boolean hasCountryIso() {
        return (this.bitField0_ & 2) != 0;
    }

    @Override
    public boolean hasNormalizedNumber() {
        return (this.bitField0_ & 1) != 0;
    }

    @Override
    public boolean hasReportingLocation() {
        return (this.bitField0_ & 8) != 0;
    }
}
