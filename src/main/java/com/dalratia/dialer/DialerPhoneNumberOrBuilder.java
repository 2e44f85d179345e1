package com.dalratia.dialer;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read access shared by {@link DialerPhoneNumber} and its builder.
 */
public interface DialerPhoneNumberOrBuilder extends MessageLiteOrBuilder {

    boolean hasNormalizedNumber();

    String getNormalizedNumber();

    ByteString getNormalizedNumberBytes();
}
