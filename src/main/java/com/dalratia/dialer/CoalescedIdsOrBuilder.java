package com.dalratia.dialer;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Read access shared by {@link CoalescedIds} and its builder.
 */
public interface CoalescedIdsOrBuilder extends MessageLiteOrBuilder {

    List<Long> getCoalescedIdList();

    int getCoalescedIdCount();

    long getCoalescedId(int index);
}
