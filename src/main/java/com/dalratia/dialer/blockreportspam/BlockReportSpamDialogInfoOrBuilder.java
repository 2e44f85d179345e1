/*
 * Gives the built block-or-report-spam dialog message and its builder one read view of the call it
 * concerns: normalized number, country ISO, call type, reporting location and contact source. Each
 * field pairs a has method with its getter.
 */
package com.dalratia.dialer.blockreportspam;

import com.dalratia.dialer.logging.ContactSource;
import com.dalratia.dialer.logging.ReportingLocation;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read access shared by {@link BlockReportSpamDialogInfo} and its builder.
 */
public interface BlockReportSpamDialogInfoOrBuilder extends MessageLiteOrBuilder {

    boolean hasNormalizedNumber();

    String getNormalizedNumber();

    ByteString getNormalizedNumberBytes();

    boolean hasCountryIso();

    String getCountryIso();

    ByteString getCountryIsoBytes();

    boolean hasCallType();

    int getCallType();

    boolean hasReportingLocation();

    ReportingLocation.Type getReportingLocation();

    boolean hasContactSource();

    ContactSource.Type getContactSource();
}
