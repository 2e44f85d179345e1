package com.dalratia.app.pipeline.speech.googlecloud.streaming;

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

/**
 * Protobuf-lite message holding the speech recognition settings.
 */
public final class RecognitionConfig extends GeneratedMessageLite<
        RecognitionConfig, RecognitionConfig.Builder> implements
        RecognitionConfigOrBuilder {
    /**
     * Audio encoding of the data sent for recognition.
     */
    public enum Encoding implements Internal.EnumLite {
        ENCODING_UNSPECIFIED(0),
        LINEAR16(1),
        UNRECOGNIZED(-1),
        ;

        public static final int ENCODING_UNSPECIFIED_NUMBER = 0;
        public static final int LINEAR16_NUMBER = 1;

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Encoding forNumberLegacy(int value) {
            return forNumber(value);
        }

        public static Encoding forNumber(int value) {
            switch (value) {
                case 0:
                    return ENCODING_UNSPECIFIED;
                case 1:
                    return LINEAR16;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<Encoding> internalGetValueMap() {
            return CONVERTER;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return EncodingVerifier.INSTANCE;
        }

        public static final class EncodingVerifier implements
                Internal.EnumVerifier {
            public static final Internal.EnumVerifier
                    INSTANCE = new EncodingVerifier();

            @Override
            public boolean isInRange(int number) {
                return Encoding.forNumber(number) != null;
            }
        }

        private final int value;

        private Encoding(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        public static final Internal.EnumLiteMap<
                Encoding> CONVERTER = new Internal.EnumLiteMap<
                Encoding>() {
            @Override
            public Encoding findValueByNumber(int number) {
                return Encoding.forNumber(number);
            }
        };
    }

    public static final int ENCODING_FIELD_NUMBER = 1;
    private int encoding_ = 0;

    @Override
    public int getEncodingValue() {
        return encoding_;
    }

    /**
     * @return The encoding, or {@link Encoding#UNRECOGNIZED} for an unknown wire value.
     */
    @Override
    public Encoding getEncoding() {
        Encoding result = Encoding.forNumber(encoding_);
        return result == null ? Encoding.UNRECOGNIZED : result;
    }

    public final void setEncodingValue(int value) {
        encoding_ = value;
    }

    public final void setEncoding(Encoding value) {
        encoding_ = value.getNumber();

    }

    public final void clearEncoding() {

        encoding_ = 0;
    }

    public static final int SAMPLE_RATE_HERTZ_FIELD_NUMBER = 2;
    private int sampleRateHertz_;

    @Override
    public int getSampleRateHertz() {
        return sampleRateHertz_;
    }

    public final void setSampleRateHertz(int value) {

        sampleRateHertz_ = value;
    }

    public final void clearSampleRateHertz() {

        sampleRateHertz_ = 0;
    }

    public static final int LANGUAGE_CODE_FIELD_NUMBER = 3;
    private String languageCode_ = "";

    @Override
    public String getLanguageCode() {
        return languageCode_;
    }

    @Override
    public ByteString
    getLanguageCodeBytes() {
        return ByteString.copyFromUtf8(languageCode_);
    }

    public final void setLanguageCode(
            String value) {
        value.getClass();

        languageCode_ = value;
    }

    public final void clearLanguageCode() {

        languageCode_ = getDefaultInstance().getLanguageCode();
    }

    public final void setLanguageCodeBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        languageCode_ = value.toStringUtf8();
    }

    public static final int MAX_ALTERNATIVES_FIELD_NUMBER = 4;
    private int maxAlternatives_;

    @Override
    public int getMaxAlternatives() {
        return maxAlternatives_;
    }

    public final void setMaxAlternatives(int value) {

        maxAlternatives_ = value;
    }

    public final void clearMaxAlternatives() {

        maxAlternatives_ = 0;
    }

    public static final int AUDIO_CHANNEL_COUNT_FIELD_NUMBER = 7;
    private int audioChannelCount_;

    @Override
    public int getAudioChannelCount() {
        return audioChannelCount_;
    }

    public final void setAudioChannelCount(int value) {
        audioChannelCount_ = value;
    }

    public static final int ENABLE_AUTOMATIC_PUNCTUATION_FIELD_NUMBER = 11;
    private boolean enableAutomaticPunctuation_;

    @Override
    public boolean getEnableAutomaticPunctuation() {
        return enableAutomaticPunctuation_;
    }

    public final void setEnableAutomaticPunctuation(boolean value) {

        enableAutomaticPunctuation_ = value;
    }

    public final void clearEnableAutomaticPunctuation() {

        enableAutomaticPunctuation_ = false;
    }

    public static final int MODEL_FIELD_NUMBER = 13;
    private String model_ = "";

    @Override
    public String getModel() {
        return model_;
    }

    @Override
    public ByteString getModelBytes() {
        return ByteString.copyFromUtf8(model_);
    }

    public final void setModel(
            String value) {
        value.getClass();

        model_ = value;
    }

    public final void clearModel() {

        model_ = getDefaultInstance().getModel();
    }

    public final void setModelBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        model_ = value.toStringUtf8();
    }

    public static final int USE_ENHANCED_FIELD_NUMBER = 14;
    private boolean useEnhanced_;

    @Override
    public boolean getUseEnhanced() {
        return useEnhanced_;
    }

    public final void setUseEnhanced(boolean value) {

        useEnhanced_ = value;
    }

    public final void clearUseEnhanced() {

        useEnhanced_ = false;
    }

    public static final int ALTERNATIVE_LANGUAGE_CODES_FIELD_NUMBER = 18;
    private Internal.ProtobufList<String> alternativeLanguageCodes_ = GeneratedMessageLite.emptyProtobufList();

    @Override
    public List<String> getAlternativeLanguageCodesList() {
        return alternativeLanguageCodes_;
    }

    @Override
    public int getAlternativeLanguageCodesCount() {
        return alternativeLanguageCodes_.size();
    }

    @Override
    public String getAlternativeLanguageCodes(int index) {
        return alternativeLanguageCodes_.get(index);
    }

    @Override
    public ByteString
    getAlternativeLanguageCodesBytes(int index) {
        return ByteString.copyFromUtf8(alternativeLanguageCodes_.get(index));
    }

    public final void setAlternativeLanguageCodes(
            int index, String value) {
        value.getClass();
        ensureAlternativeLanguageCodesMutable();
        alternativeLanguageCodes_.set(index, value);
    }

    public final void addAlternativeLanguageCodes(
            String value) {
        value.getClass();
        ensureAlternativeLanguageCodesMutable();
        alternativeLanguageCodes_.add(value);
    }

    public final void addAllAlternativeLanguageCodes(
            Iterable<String> values) {
        ensureAlternativeLanguageCodesMutable();
        AbstractMessageLite.addAll(
                values, alternativeLanguageCodes_);
    }

    public final void clearAlternativeLanguageCodes() {
        alternativeLanguageCodes_ = GeneratedMessageLite.emptyProtobufList();
    }

    public final void addAlternativeLanguageCodesBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        ensureAlternativeLanguageCodesMutable();
        alternativeLanguageCodes_.add(value.toStringUtf8());
    }

    /**
     * Replaces the shared immutable list with a mutable copy before it is changed.
     */
    public final void ensureAlternativeLanguageCodesMutable() {
        Internal.ProtobufList<String> tmp = alternativeLanguageCodes_;
        if (!tmp.isModifiable()) {
            alternativeLanguageCodes_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    public static RecognitionConfig parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static RecognitionConfig parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static RecognitionConfig parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static RecognitionConfig parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static RecognitionConfig parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static RecognitionConfig parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static RecognitionConfig parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static RecognitionConfig parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static RecognitionConfig parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static RecognitionConfig parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static RecognitionConfig parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static RecognitionConfig parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(RecognitionConfig prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Builder for {@link RecognitionConfig}.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    RecognitionConfig, Builder> implements
            RecognitionConfigOrBuilder {
        public Builder() {
            super(RecognitionConfig.getDefaultInstanceForBuilder());
        }

        @Override
        public int getEncodingValue() {
            return instance.getEncodingValue();
        }

        public Builder setEncodingValue(int value) {
            copyOnWrite();
            setEncodingValueOn(instance, value);
            return this;
        }

        @Override
        public Encoding getEncoding() {
            return instance.getEncoding();
        }

        public Builder setEncoding(Encoding value) {
            copyOnWrite();
            setEncodingOn(instance, value);
            return this;
        }

        public Builder clearEncoding() {
            copyOnWrite();
            clearEncodingOn(instance);
            return this;
        }

        @Override
        public int getSampleRateHertz() {
            return instance.getSampleRateHertz();
        }

        public Builder setSampleRateHertz(int value) {
            copyOnWrite();
            setSampleRateHertzOn(instance, value);
            return this;
        }

        public Builder clearSampleRateHertz() {
            copyOnWrite();
            clearSampleRateHertzOn(instance);
            return this;
        }

        @Override
        public String getLanguageCode() {
            return instance.getLanguageCode();
        }

        @Override
        public ByteString
        getLanguageCodeBytes() {
            return instance.getLanguageCodeBytes();
        }

        public Builder setLanguageCode(
                String value) {
            copyOnWrite();
            setLanguageCodeOn(instance, value);
            return this;
        }

        public Builder clearLanguageCode() {
            copyOnWrite();
            clearLanguageCodeOn(instance);
            return this;
        }

        public Builder setLanguageCodeBytes(
                ByteString value) {
            copyOnWrite();
            setLanguageCodeBytesOn(instance, value);
            return this;
        }

        @Override
        public int getMaxAlternatives() {
            return instance.getMaxAlternatives();
        }

        public Builder setMaxAlternatives(int value) {
            copyOnWrite();
            setMaxAlternativesOn(instance, value);
            return this;
        }

        public Builder clearMaxAlternatives() {
            copyOnWrite();
            clearMaxAlternativesOn(instance);
            return this;
        }

        @Override
        public int getAudioChannelCount() {
            return instance.getAudioChannelCount();
        }

        public Builder setAudioChannelCount(int value) {
            copyOnWrite();
            instance.setAudioChannelCount(value);
            return this;
        }

        @Override
        public boolean getEnableAutomaticPunctuation() {
            return instance.getEnableAutomaticPunctuation();
        }

        public Builder setEnableAutomaticPunctuation(boolean value) {
            copyOnWrite();
            setEnableAutomaticPunctuationOn(instance, value);
            return this;
        }

        public Builder clearEnableAutomaticPunctuation() {
            copyOnWrite();
            clearEnableAutomaticPunctuationOn(instance);
            return this;
        }

        @Override
        public String getModel() {
            return instance.getModel();
        }

        @Override
        public ByteString getModelBytes() {
            return instance.getModelBytes();
        }

        public Builder setModel(
                String value) {
            copyOnWrite();
            setModelOn(instance, value);
            return this;
        }

        public Builder clearModel() {
            copyOnWrite();
            clearModelOn(instance);
            return this;
        }

        public Builder setModelBytes(
                ByteString value) {
            copyOnWrite();
            setModelBytesOn(instance, value);
            return this;
        }

        @Override
        public boolean getUseEnhanced() {
            return instance.getUseEnhanced();
        }

        public Builder setUseEnhanced(boolean value) {
            copyOnWrite();
            setUseEnhancedOn(instance, value);
            return this;
        }

        public Builder clearUseEnhanced() {
            copyOnWrite();
            clearUseEnhancedOn(instance);
            return this;
        }

        @Override
        public List<String> getAlternativeLanguageCodesList() {
            return Collections.unmodifiableList(
                    instance.getAlternativeLanguageCodesList());
        }

        @Override
        public int getAlternativeLanguageCodesCount() {
            return instance.getAlternativeLanguageCodesCount();
        }

        @Override
        public String getAlternativeLanguageCodes(int index) {
            return instance.getAlternativeLanguageCodes(index);
        }

        @Override
        public ByteString
        getAlternativeLanguageCodesBytes(int index) {
            return instance.getAlternativeLanguageCodesBytes(index);
        }

        public Builder setAlternativeLanguageCodes(
                int index, String value) {
            copyOnWrite();
            setAlternativeLanguageCodesOn(instance, index, value);
            return this;
        }

        public Builder addAlternativeLanguageCodes(
                String value) {
            copyOnWrite();
            addAlternativeLanguageCodesOn(instance, value);
            return this;
        }

        public Builder addAllAlternativeLanguageCodes(
                Iterable<String> values) {
            copyOnWrite();
            addAllAlternativeLanguageCodesOn(instance, values);
            return this;
        }

        public Builder clearAlternativeLanguageCodes() {
            copyOnWrite();
            clearAlternativeLanguageCodesOn(instance);
            return this;
        }

        public Builder addAlternativeLanguageCodesBytes(
                ByteString value) {
            copyOnWrite();
            addAlternativeLanguageCodesBytesOn(instance, value);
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
                return new RecognitionConfig();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                // Field names in the order the encoded message info refers to them.
                Object[] objects = new Object[]{
                        "encoding_",
                        "sampleRateHertz_",
                        "languageCode_",
                        "maxAlternatives_",
                        "audioChannelCount_",
                        "enableAutomaticPunctuation_",
                        "model_",
                        "useEnhanced_",
                        "alternativeLanguageCodes_",
                };
                String info =
                        "\u0000\t\u0000\u0000\u0001\u0012\t\u0000\u0001\u0000\u0001\f\u0002\u0004\u0003" +
                                "\u0208\u0004\u0004\u0007\u0004\u000b\u0007\r\u0208\u000e\u0007\u0012\u021a";
                return GeneratedMessageLite.
                        newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<RecognitionConfig> parser = PARSER;
                if (parser == null) {
                    synchronized (RecognitionConfig.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


    private static final RecognitionConfig DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new RecognitionConfig();
        GeneratedMessageLite.registerDefaultInstance(RecognitionConfig.class, DEFAULT_INSTANCE);
    }

    public static RecognitionConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<RecognitionConfig> PARSER;

    public static Parser<RecognitionConfig> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static RecognitionConfig getDefaultInstanceForBuilder() {
        return DEFAULT_INSTANCE;
    }

    public static void setEncodingValueOn(RecognitionConfig instance, int value) {
        instance.setEncodingValue(value);
    }

    public static void setEncodingOn(RecognitionConfig instance, Encoding value) {
        instance.setEncoding(value);
    }

    public static void clearEncodingOn(RecognitionConfig instance) {
        instance.clearEncoding();
    }

    public static void setSampleRateHertzOn(RecognitionConfig instance, int value) {
        instance.setSampleRateHertz(value);
    }

    public static void clearSampleRateHertzOn(RecognitionConfig instance) {
        instance.clearSampleRateHertz();
    }

    public static void setLanguageCodeOn(
            RecognitionConfig instance, String value) {
        instance.setLanguageCode(value);
    }

    public static void clearLanguageCodeOn(RecognitionConfig instance) {
        instance.clearLanguageCode();
    }

    public static void setLanguageCodeBytesOn(
            RecognitionConfig instance, ByteString value) {
        instance.setLanguageCodeBytes(value);
    }

    public static void setMaxAlternativesOn(RecognitionConfig instance, int value) {
        instance.setMaxAlternatives(value);
    }

    public static void clearMaxAlternativesOn(RecognitionConfig instance) {
        instance.clearMaxAlternatives();
    }

    public static void setEnableAutomaticPunctuationOn(RecognitionConfig instance, boolean value) {
        instance.setEnableAutomaticPunctuation(value);
    }

    public static void clearEnableAutomaticPunctuationOn(RecognitionConfig instance) {
        instance.clearEnableAutomaticPunctuation();
    }

    public static void setModelOn(
            RecognitionConfig instance, String value) {
        instance.setModel(value);
    }

    public static void clearModelOn(RecognitionConfig instance) {
        instance.clearModel();
    }

    public static void setModelBytesOn(
            RecognitionConfig instance, ByteString value) {
        instance.setModelBytes(value);
    }

    public static void setUseEnhancedOn(RecognitionConfig instance, boolean value) {
        instance.setUseEnhanced(value);
    }

    public static void clearUseEnhancedOn(RecognitionConfig instance) {
        instance.clearUseEnhanced();
    }

    public static void setAlternativeLanguageCodesOn(
            RecognitionConfig instance, int index, String value) {
        instance.setAlternativeLanguageCodes(index, value);
    }

    public static void addAlternativeLanguageCodesOn(
            RecognitionConfig instance,
            String value) {
        instance.addAlternativeLanguageCodes(value);
    }

    public static void addAllAlternativeLanguageCodesOn(
            RecognitionConfig instance,
            Iterable<String> values) {
        instance.addAllAlternativeLanguageCodes(values);
    }

    public static void clearAlternativeLanguageCodesOn(RecognitionConfig instance) {
        instance.clearAlternativeLanguageCodes();
    }

    public static void addAlternativeLanguageCodesBytesOn(
            RecognitionConfig instance,
            ByteString value) {
        instance.addAlternativeLanguageCodesBytes(value);
    }

}
