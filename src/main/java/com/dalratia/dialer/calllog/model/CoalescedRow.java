package com.dalratia.dialer.calllog.model;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.dalratia.dialer.CoalescedIds;
import com.dalratia.dialer.DialerPhoneNumber;
import com.dalratia.dialer.NumberAttributes;

/**
 * One row of the call log as the dialer shows it: consecutive calls with the same number coalesced into one. An
 * immutable value; {@link AutoValue_CoalescedRow} is its implementation.
 */
public abstract class CoalescedRow {

    CoalescedRow() {
    }

    public static Builder builder() {
        return new AutoValue_CoalescedRow.Builder();
    }

    /** The id of the latest call in the row. */
    public abstract int id();

    public abstract long timestamp();

    public abstract DialerPhoneNumber number();

    @Nullable
    public abstract String formattedNumber();

    /** A {@code TelecomManager.PRESENTATION_*} value. */
    public abstract int numberPresentation();

    public abstract boolean isRead();

    public abstract boolean isNew();

    @Nullable
    public abstract String geocodedLocation();

    @Nullable
    public abstract String phoneAccountComponentName();

    @Nullable
    public abstract String phoneAccountId();

    @Nullable
    public abstract String phoneAccountLabel();

    @ColorInt
    public abstract int phoneAccountColor();

    public abstract int features();

    /** A {@code CallLog.Calls} type: 1 incoming, 2 outgoing, 3 missed, ... */
    public abstract int callType();

    public abstract NumberAttributes numberAttributes();

    /** The system call-log ids of every call in the row. */
    public abstract CoalescedIds coalescedIds();

    public abstract Builder toBuilder();

    public abstract static class Builder {
        public abstract Builder setId(int id);

        public abstract Builder setTimestamp(long timestamp);

        public abstract Builder setNumber(DialerPhoneNumber number);

        public abstract Builder setFormattedNumber(@Nullable String formattedNumber);

        public abstract Builder setNumberPresentation(int numberPresentation);

        public abstract Builder setIsRead(boolean isRead);

        public abstract Builder setIsNew(boolean isNew);

        public abstract Builder setGeocodedLocation(@Nullable String geocodedLocation);

        public abstract Builder setPhoneAccountComponentName(@Nullable String phoneAccountComponentName);

        public abstract Builder setPhoneAccountId(@Nullable String phoneAccountId);

        public abstract Builder setPhoneAccountLabel(@Nullable String phoneAccountLabel);

        public abstract Builder setPhoneAccountColor(@ColorInt int phoneAccountColor);

        public abstract Builder setFeatures(int features);

        public abstract Builder setCallType(int callType);

        public abstract Builder setNumberAttributes(NumberAttributes numberAttributes);

        public abstract Builder setCoalescedIds(CoalescedIds coalescedIds);

        public abstract CoalescedRow build();
    }
}
