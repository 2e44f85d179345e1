/*
 * Gives the built number-attributes message and its builder one read view of how a number shows:
 * name, photo URI and id, lookup URI, number-type label, the business, voicemail,
 * report-as-invalid, incomplete-info, blocked and spam flags, and the contact source. Each field
 * pairs a has method with its getter, and each of the four string fields also comes as bytes.
 */
package com.dalratia.dialer;

import com.dalratia.dialer.logging.ContactSource;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read access shared by {@link NumberAttributes} and its builder.
 */
public interface NumberAttributesOrBuilder extends MessageLiteOrBuilder {

    boolean hasName();

    String getName();

    ByteString getNameBytes();

    boolean hasPhotoUri();

    String getPhotoUri();

    ByteString getPhotoUriBytes();

    boolean hasPhotoId();

    long getPhotoId();

    boolean hasLookupUri();

    String getLookupUri();

    ByteString getLookupUriBytes();

    boolean hasNumberTypeLabel();

    String getNumberTypeLabel();

    ByteString getNumberTypeLabelBytes();

    boolean hasIsBusiness();

    boolean getIsBusiness();

    boolean hasIsVoicemail();

    boolean getIsVoicemail();

    boolean hasCanReportAsInvalidNumber();

    boolean getCanReportAsInvalidNumber();

    boolean hasIsCp2InfoIncomplete();

    boolean getIsCp2InfoIncomplete();

    boolean hasIsBlocked();

    boolean getIsBlocked();

    boolean hasIsSpam();

    boolean getIsSpam();

    boolean hasContactSource();

    ContactSource.Type getContactSource();
}
