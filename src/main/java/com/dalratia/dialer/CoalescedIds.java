package com.dalratia.dialer;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.util.List;

/**
 * The system call-log ids that one call-log row stands for (protobuf-lite message, proto2):
 * <code>repeated int64 coalesced_id = 1;</code>
 */
public final class CoalescedIds extends GeneratedMessageLite<CoalescedIds, CoalescedIds.Builder>
        implements CoalescedIdsOrBuilder {
    private static final CoalescedIds DEFAULT_INSTANCE = new CoalescedIds();
    private static volatile Parser<CoalescedIds> PARSER = null;
    public static final int COALESCED_ID_FIELD_NUMBER = 1;
    private Internal.LongList coalescedId_ = GeneratedMessageLite.emptyLongList();

    static {
        GeneratedMessageLite.registerDefaultInstance(CoalescedIds.class, DEFAULT_INSTANCE);
    }

    private CoalescedIds() {
    }

    @Override
    public List<Long> getCoalescedIdList() {
        return this.coalescedId_;
    }

    @Override
    public int getCoalescedIdCount() {
        return this.coalescedId_.size();
    }

    @Override
    public long getCoalescedId(int index) {
        return this.coalescedId_.getLong(index);
    }

    private void ensureCoalescedIdIsMutable() {
        Internal.LongList list = this.coalescedId_;
        if (!list.isModifiable()) {
            this.coalescedId_ = GeneratedMessageLite.mutableCopy(list);
        }
    }

    private void addCoalescedId(long value) {
        ensureCoalescedIdIsMutable();
        this.coalescedId_.addLong(value);
    }

    private void addAllCoalescedId(Iterable<? extends Long> values) {
        ensureCoalescedIdIsMutable();
        AbstractMessageLite.addAll(values, this.coalescedId_);
    }

    private void clearCoalescedId() {
        this.coalescedId_ = GeneratedMessageLite.emptyLongList();
    }

    public static CoalescedIds parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(CoalescedIds prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<CoalescedIds, Builder>
            implements CoalescedIdsOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public List<Long> getCoalescedIdList() {
            return java.util.Collections.unmodifiableList(instance.getCoalescedIdList());
        }

        @Override
        public int getCoalescedIdCount() {
            return instance.getCoalescedIdCount();
        }

        @Override
        public long getCoalescedId(int index) {
            return instance.getCoalescedId(index);
        }

        public Builder addCoalescedId(long value) {
            copyOnWrite();
            instance.addCoalescedId(value);
            return this;
        }

        public Builder addAllCoalescedId(Iterable<? extends Long> values) {
            copyOnWrite();
            instance.addAllCoalescedId(values);
            return this;
        }

        public Builder clearCoalescedId() {
            copyOnWrite();
            instance.clearCoalescedId();
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CoalescedIds();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u0014",
                        new Object[]{"coalescedId_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<CoalescedIds> parser = PARSER;
                if (parser == null) {
                    synchronized (CoalescedIds.class) {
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

    public static CoalescedIds getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<CoalescedIds> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
