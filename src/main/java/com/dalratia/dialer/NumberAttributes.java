package com.dalratia.dialer;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.dalratia.dialer.logging.ContactSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NumberAttributes extends GeneratedMessageLite<NumberAttributes, NumberAttributes.Builder> implements NumberAttributesOrBuilder {
    private static final NumberAttributes DEFAULT_INSTANCE = new NumberAttributes();
    public static final int NAME_FIELD_NUMBER = 1;
    private static volatile Parser<NumberAttributes> PARSER = null;
    public static final int PHOTO_URI_FIELD_NUMBER = 2;
    public static final int PHOTO_ID_FIELD_NUMBER = 3;
    public static final int LOOKUP_URI_FIELD_NUMBER = 4;
    public static final int NUMBER_TYPE_LABEL_FIELD_NUMBER = 5;
    public static final int IS_BUSINESS_FIELD_NUMBER = 6;
    public static final int IS_VOICEMAIL_FIELD_NUMBER = 7;
    public static final int CAN_REPORT_AS_INVALID_NUMBER_FIELD_NUMBER = 8;
    public static final int IS_CP2_INFO_INCOMPLETE_FIELD_NUMBER = 9;
    public static final int IS_BLOCKED_FIELD_NUMBER = 10;
    public static final int IS_SPAM_FIELD_NUMBER = 11;
    public static final int CONTACT_SOURCE_FIELD_NUMBER = 12;
    private int bitField0_;
    private boolean canReportAsInvalidNumber_;
    private int contactSource_;
    private boolean isBlocked_;
    private boolean isBusiness_;
    private boolean isCp2InfoIncomplete_;
    private boolean isSpam_;
    private boolean isVoicemail_;
    private long photoId_;
    private String name_ = "";
    private String photoUri_ = "";
    private String lookupUri_ = "";
    private String numberTypeLabel_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(NumberAttributes.class, DEFAULT_INSTANCE);
    }

    private NumberAttributes() {
    }

    public boolean hasName() {
        return (this.bitField0_ & 1) != 0;
    }

    public String getName() {
        return this.name_;
    }

    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(this.name_);
    }

    private void setName(String value) {
        if (value != null) {
            this.bitField0_ |= 1;
            this.name_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setNameBytes(ByteString value) {
        this.name_ = value.toStringUtf8();
        this.bitField0_ |= 1;
    }

    private void clearName() {
        this.bitField0_ &= -2;
        this.name_ = getDefaultInstance().getName();
    }

    public boolean hasPhotoUri() {
        return (this.bitField0_ & 2) != 0;
    }

    public String getPhotoUri() {
        return this.photoUri_;
    }

    public ByteString getPhotoUriBytes() {
        return ByteString.copyFromUtf8(this.photoUri_);
    }

    private void setPhotoUri(String value) {
        if (value != null) {
            this.bitField0_ |= 2;
            this.photoUri_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setPhotoUriBytes(ByteString value) {
        this.photoUri_ = value.toStringUtf8();
        this.bitField0_ |= 2;
    }

    private void clearPhotoUri() {
        this.bitField0_ &= -3;
        this.photoUri_ = getDefaultInstance().getPhotoUri();
    }

    public boolean hasPhotoId() {
        return (this.bitField0_ & 4) != 0;
    }

    public long getPhotoId() {
        return this.photoId_;
    }

    private void setPhotoId(long value) {
        this.bitField0_ |= 4;
        this.photoId_ = value;
    }

    private void clearPhotoId() {
        this.bitField0_ &= -5;
        this.photoId_ = 0;
    }

    public boolean hasLookupUri() {
        return (this.bitField0_ & 8) != 0;
    }

    public String getLookupUri() {
        return this.lookupUri_;
    }

    public ByteString getLookupUriBytes() {
        return ByteString.copyFromUtf8(this.lookupUri_);
    }

    private void setLookupUri(String value) {
        if (value != null) {
            this.bitField0_ |= 8;
            this.lookupUri_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setLookupUriBytes(ByteString value) {
        this.lookupUri_ = value.toStringUtf8();
        this.bitField0_ |= 8;
    }

    private void clearLookupUri() {
        this.bitField0_ &= -9;
        this.lookupUri_ = getDefaultInstance().getLookupUri();
    }

    public boolean hasNumberTypeLabel() {
        return (this.bitField0_ & 16) != 0;
    }

    public String getNumberTypeLabel() {
        return this.numberTypeLabel_;
    }

    public ByteString getNumberTypeLabelBytes() {
        return ByteString.copyFromUtf8(this.numberTypeLabel_);
    }

    private void setNumberTypeLabel(String value) {
        if (value != null) {
            this.bitField0_ |= 16;
            this.numberTypeLabel_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setNumberTypeLabelBytes(ByteString value) {
        this.numberTypeLabel_ = value.toStringUtf8();
        this.bitField0_ |= 16;
    }

    private void clearNumberTypeLabel() {
        this.bitField0_ &= -17;
        this.numberTypeLabel_ = getDefaultInstance().getNumberTypeLabel();
    }

    public boolean hasIsBusiness() {
        return (this.bitField0_ & 32) != 0;
    }

    public boolean getIsBusiness() {
        return this.isBusiness_;
    }

    private void setIsBusiness(boolean value) {
        this.bitField0_ |= 32;
        this.isBusiness_ = value;
    }

    private void clearIsBusiness() {
        this.bitField0_ &= -33;
        this.isBusiness_ = false;
    }

    public boolean hasIsVoicemail() {
        return (this.bitField0_ & 64) != 0;
    }

    public boolean getIsVoicemail() {
        return this.isVoicemail_;
    }

    private void setIsVoicemail(boolean value) {
        this.bitField0_ |= 64;
        this.isVoicemail_ = value;
    }

    private void clearIsVoicemail() {
        this.bitField0_ &= -65;
        this.isVoicemail_ = false;
    }

    public boolean hasCanReportAsInvalidNumber() {
        return (this.bitField0_ & 128) != 0;
    }

    public boolean getCanReportAsInvalidNumber() {
        return this.canReportAsInvalidNumber_;
    }

    private void setCanReportAsInvalidNumber(boolean value) {
        this.bitField0_ |= 128;
        this.canReportAsInvalidNumber_ = value;
    }

    private void clearCanReportAsInvalidNumber() {
        this.bitField0_ &= -129;
        this.canReportAsInvalidNumber_ = false;
    }

    public boolean hasIsCp2InfoIncomplete() {
        return (this.bitField0_ & 256) != 0;
    }

    public boolean getIsCp2InfoIncomplete() {
        return this.isCp2InfoIncomplete_;
    }

    private void setIsCp2InfoIncomplete(boolean value) {
        this.bitField0_ |= 256;
        this.isCp2InfoIncomplete_ = value;
    }

    private void clearIsCp2InfoIncomplete() {
        this.bitField0_ &= -257;
        this.isCp2InfoIncomplete_ = false;
    }

    public boolean hasIsBlocked() {
        return (this.bitField0_ & 512) != 0;
    }

    public boolean getIsBlocked() {
        return this.isBlocked_;
    }

    private void setIsBlocked(boolean value) {
        this.bitField0_ |= 512;
        this.isBlocked_ = value;
    }

    private void clearIsBlocked() {
        this.bitField0_ &= -513;
        this.isBlocked_ = false;
    }

    public boolean hasIsSpam() {
        return (this.bitField0_ & 1024) != 0;
    }

    public boolean getIsSpam() {
        return this.isSpam_;
    }

    private void setIsSpam(boolean value) {
        this.bitField0_ |= 1024;
        this.isSpam_ = value;
    }

    private void clearIsSpam() {
        this.bitField0_ &= -1025;
        this.isSpam_ = false;
    }

    public boolean hasContactSource() {
        return (this.bitField0_ & 2048) != 0;
    }

    public ContactSource.Type getContactSource() {
        ContactSource.Type result = ContactSource.Type.forNumber(this.contactSource_);
        return result == null ? ContactSource.Type.UNKNOWN_SOURCE_TYPE : result;
    }

    private void setContactSource(ContactSource.Type value) {
        this.contactSource_ = value.getNumber();
        this.bitField0_ |= 2048;
    }

    private void clearContactSource() {
        this.bitField0_ &= -2049;
        this.contactSource_ = 0;
    }

    public static NumberAttributes parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (NumberAttributes) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NumberAttributes parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NumberAttributes) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NumberAttributes parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (NumberAttributes) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NumberAttributes parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NumberAttributes) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NumberAttributes parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (NumberAttributes) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NumberAttributes parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NumberAttributes) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NumberAttributes parseFrom(InputStream input) throws IOException {
        return (NumberAttributes) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NumberAttributes parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NumberAttributes) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NumberAttributes parseDelimitedFrom(InputStream input) throws IOException {
        return (NumberAttributes) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NumberAttributes parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NumberAttributes) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NumberAttributes parseFrom(CodedInputStream input) throws IOException {
        return (NumberAttributes) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NumberAttributes parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NumberAttributes) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NumberAttributes prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NumberAttributes, Builder> implements NumberAttributesOrBuilder {
        private Builder() {
            super(NumberAttributes.DEFAULT_INSTANCE);
        }

        public boolean hasName() {
            return ((NumberAttributes) this.instance).hasName();
        }

        public String getName() {
            return ((NumberAttributes) this.instance).getName();
        }

        public ByteString getNameBytes() {
            return ((NumberAttributes) this.instance).getNameBytes();
        }

        public Builder setName(String value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setName(value);
            return this;
        }

        public Builder setNameBytes(ByteString value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setNameBytes(value);
            return this;
        }

        public Builder clearName() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearName();
            return this;
        }

        public boolean hasPhotoUri() {
            return ((NumberAttributes) this.instance).hasPhotoUri();
        }

        public String getPhotoUri() {
            return ((NumberAttributes) this.instance).getPhotoUri();
        }

        public ByteString getPhotoUriBytes() {
            return ((NumberAttributes) this.instance).getPhotoUriBytes();
        }

        public Builder setPhotoUri(String value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setPhotoUri(value);
            return this;
        }

        public Builder setPhotoUriBytes(ByteString value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setPhotoUriBytes(value);
            return this;
        }

        public Builder clearPhotoUri() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearPhotoUri();
            return this;
        }

        public boolean hasPhotoId() {
            return ((NumberAttributes) this.instance).hasPhotoId();
        }

        public long getPhotoId() {
            return ((NumberAttributes) this.instance).getPhotoId();
        }

        public Builder setPhotoId(long value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setPhotoId(value);
            return this;
        }

        public Builder clearPhotoId() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearPhotoId();
            return this;
        }

        public boolean hasLookupUri() {
            return ((NumberAttributes) this.instance).hasLookupUri();
        }

        public String getLookupUri() {
            return ((NumberAttributes) this.instance).getLookupUri();
        }

        public ByteString getLookupUriBytes() {
            return ((NumberAttributes) this.instance).getLookupUriBytes();
        }

        public Builder setLookupUri(String value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setLookupUri(value);
            return this;
        }

        public Builder setLookupUriBytes(ByteString value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setLookupUriBytes(value);
            return this;
        }

        public Builder clearLookupUri() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearLookupUri();
            return this;
        }

        public boolean hasNumberTypeLabel() {
            return ((NumberAttributes) this.instance).hasNumberTypeLabel();
        }

        public String getNumberTypeLabel() {
            return ((NumberAttributes) this.instance).getNumberTypeLabel();
        }

        public ByteString getNumberTypeLabelBytes() {
            return ((NumberAttributes) this.instance).getNumberTypeLabelBytes();
        }

        public Builder setNumberTypeLabel(String value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setNumberTypeLabel(value);
            return this;
        }

        public Builder setNumberTypeLabelBytes(ByteString value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setNumberTypeLabelBytes(value);
            return this;
        }

        public Builder clearNumberTypeLabel() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearNumberTypeLabel();
            return this;
        }

        public boolean hasIsBusiness() {
            return ((NumberAttributes) this.instance).hasIsBusiness();
        }

        public boolean getIsBusiness() {
            return ((NumberAttributes) this.instance).getIsBusiness();
        }

        public Builder setIsBusiness(boolean value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setIsBusiness(value);
            return this;
        }

        public Builder clearIsBusiness() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearIsBusiness();
            return this;
        }

        public boolean hasIsVoicemail() {
            return ((NumberAttributes) this.instance).hasIsVoicemail();
        }

        public boolean getIsVoicemail() {
            return ((NumberAttributes) this.instance).getIsVoicemail();
        }

        public Builder setIsVoicemail(boolean value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setIsVoicemail(value);
            return this;
        }

        public Builder clearIsVoicemail() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearIsVoicemail();
            return this;
        }

        public boolean hasCanReportAsInvalidNumber() {
            return ((NumberAttributes) this.instance).hasCanReportAsInvalidNumber();
        }

        public boolean getCanReportAsInvalidNumber() {
            return ((NumberAttributes) this.instance).getCanReportAsInvalidNumber();
        }

        public Builder setCanReportAsInvalidNumber(boolean value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setCanReportAsInvalidNumber(value);
            return this;
        }

        public Builder clearCanReportAsInvalidNumber() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearCanReportAsInvalidNumber();
            return this;
        }

        public boolean hasIsCp2InfoIncomplete() {
            return ((NumberAttributes) this.instance).hasIsCp2InfoIncomplete();
        }

        public boolean getIsCp2InfoIncomplete() {
            return ((NumberAttributes) this.instance).getIsCp2InfoIncomplete();
        }

        public Builder setIsCp2InfoIncomplete(boolean value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setIsCp2InfoIncomplete(value);
            return this;
        }

        public Builder clearIsCp2InfoIncomplete() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearIsCp2InfoIncomplete();
            return this;
        }

        public boolean hasIsBlocked() {
            return ((NumberAttributes) this.instance).hasIsBlocked();
        }

        public boolean getIsBlocked() {
            return ((NumberAttributes) this.instance).getIsBlocked();
        }

        public Builder setIsBlocked(boolean value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setIsBlocked(value);
            return this;
        }

        public Builder clearIsBlocked() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearIsBlocked();
            return this;
        }

        public boolean hasIsSpam() {
            return ((NumberAttributes) this.instance).hasIsSpam();
        }

        public boolean getIsSpam() {
            return ((NumberAttributes) this.instance).getIsSpam();
        }

        public Builder setIsSpam(boolean value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setIsSpam(value);
            return this;
        }

        public Builder clearIsSpam() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearIsSpam();
            return this;
        }

        public boolean hasContactSource() {
            return ((NumberAttributes) this.instance).hasContactSource();
        }

        public ContactSource.Type getContactSource() {
            return ((NumberAttributes) this.instance).getContactSource();
        }

        public Builder setContactSource(ContactSource.Type value) {
            copyOnWrite();
            ((NumberAttributes) this.instance).setContactSource(value);
            return this;
        }

        public Builder clearContactSource() {
            copyOnWrite();
            ((NumberAttributes) this.instance).clearContactSource();
            return this;
        }
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NumberAttributes();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\f\u0000\u0001\u0001\f\f\u0000\u0000\u0000\u0001\u1008\u0000\u0002\u1008\u0001\u0003\u1002\u0002\u0004\u1008\u0003\u0005\u1008\u0004\u0006\u1007\u0005\u0007\u1007\u0006\b\u1007\u0007\t\u1007\b\n\u1007\t\u000b\u1007\n\f\u180c\u000b", new Object[]{"bitField0_", "name_", "photoUri_", "photoId_", "lookupUri_", "numberTypeLabel_", "isBusiness_", "isVoicemail_", "canReportAsInvalidNumber_", "isCp2InfoIncomplete_", "isBlocked_", "isSpam_", "contactSource_", ContactSource.Type.internalGetVerifier()});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NumberAttributes> parser = PARSER;
                if (parser == null) {
                    synchronized (NumberAttributes.class) {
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

    public static NumberAttributes getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NumberAttributes> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
