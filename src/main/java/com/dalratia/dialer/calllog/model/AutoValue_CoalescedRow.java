/*
 * Holds one coalesced call-log row as an immutable value: sixteen final fields are set once by the
 * private constructor and read back through accessor overrides of CoalescedRow. Rows are created
 * only by the nested Builder, whose build() checks that every required property was set before
 * calling that constructor. toBuilder() works the other way, copying all properties of an existing
 * row into a new Builder so a caller can change a few and build a fresh row. equals and hashCode
 * cover all sixteen fields, and treat the five nullable strings as equal when both are null.
 */
package com.dalratia.dialer.calllog.model;

import com.dalratia.dialer.CoalescedIds;
import com.dalratia.dialer.DialerPhoneNumber;
import com.dalratia.dialer.NumberAttributes;

import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

/**
 * The class is final and all its fields are final, so a row never changes after construction; to
 * alter a value, call toBuilder(), a setter and build() to get a new row.
 */
final class AutoValue_CoalescedRow extends CoalescedRow {

    private final int id;
    private final long timestamp;
    /**
     * number, numberAttributes and coalescedIds are never null in a built row, because their
     * setters reject null and build() reports them as missing; equals and hashCode call methods on
     * them with no null check and rely on this.
     */
    private final DialerPhoneNumber number;
    /**
     * This field and the other four String fields may be null; equals, hashCode and toString each
     * handle that case.
     */
    private final String formattedNumber;
    private final int numberPresentation;
    private final boolean isRead;
    private final boolean isNew;
    private final String geocodedLocation;
    private final String phoneAccountComponentName;
    private final String phoneAccountId;
    private final String phoneAccountLabel;
    private final int phoneAccountColor;
    private final int features;
    private final int callType;
    private final NumberAttributes numberAttributes;
    private final CoalescedIds coalescedIds;

    /**
     * Does no validation itself; the Builder's build() is its only caller and checks required
     * values first, and the arguments arrive in field declaration order.
     */
    private AutoValue_CoalescedRow(
            int id,
            long timestamp,
            DialerPhoneNumber number,
            @Nullable String formattedNumber,
            int numberPresentation,
            boolean isRead,
            boolean isNew,
            @Nullable String geocodedLocation,
            @Nullable String phoneAccountComponentName,
            @Nullable String phoneAccountId,
            @Nullable String phoneAccountLabel,
            int phoneAccountColor,
            int features,
            int callType,
            NumberAttributes numberAttributes,
            CoalescedIds coalescedIds) {
        this.id = id;
        this.timestamp = timestamp;
        this.number = number;
        this.formattedNumber = formattedNumber;
        this.numberPresentation = numberPresentation;
        this.isRead = isRead;
        this.isNew = isNew;
        this.geocodedLocation = geocodedLocation;
        this.phoneAccountComponentName = phoneAccountComponentName;
        this.phoneAccountId = phoneAccountId;
        this.phoneAccountLabel = phoneAccountLabel;
        this.phoneAccountColor = phoneAccountColor;
        this.features = features;
        this.callType = callType;
        this.numberAttributes = numberAttributes;
        this.coalescedIds = coalescedIds;
    }

    @Override
    public int id() {
        return id;
    }

    @Override
    public long timestamp() {
        return timestamp;
    }

    @Override
    public DialerPhoneNumber number() {
        return number;
    }

    @Nullable
    @Override
    public String formattedNumber() {
        return formattedNumber;
    }

    @Override
    public int numberPresentation() {
        return numberPresentation;
    }

    @Override
    public boolean isRead() {
        return isRead;
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Nullable
    @Override
    public String geocodedLocation() {
        return geocodedLocation;
    }

    @Nullable
    @Override
    public String phoneAccountComponentName() {
        return phoneAccountComponentName;
    }

    @Nullable
    @Override
    public String phoneAccountId() {
        return phoneAccountId;
    }

    @Nullable
    @Override
    public String phoneAccountLabel() {
        return phoneAccountLabel;
    }

    @ColorInt
    @Override
    public int phoneAccountColor() {
        return phoneAccountColor;
    }

    @Override
    public int features() {
        return features;
    }

    @Override
    public int callType() {
        return callType;
    }

    @Override
    public NumberAttributes numberAttributes() {
        return numberAttributes;
    }

    @Override
    public CoalescedIds coalescedIds() {
        return coalescedIds;
    }

    @Override
    public String toString() {
        // Prints every field, including the nullable strings, which string concatenation renders
        // as "null".
        return "CoalescedRow{"
                + "id=" + id + ", "
                + "timestamp=" + timestamp + ", "
                + "number=" + number + ", "
                + "formattedNumber=" + formattedNumber + ", "
                + "numberPresentation=" + numberPresentation + ", "
                + "isRead=" + isRead + ", "
                + "isNew=" + isNew + ", "
                + "geocodedLocation=" + geocodedLocation + ", "
                + "phoneAccountComponentName=" + phoneAccountComponentName + ", "
                + "phoneAccountId=" + phoneAccountId + ", "
                + "phoneAccountLabel=" + phoneAccountLabel + ", "
                + "phoneAccountColor=" + phoneAccountColor + ", "
                + "features=" + features + ", "
                + "callType=" + callType + ", "
                + "numberAttributes=" + numberAttributes + ", "
                + "coalescedIds=" + coalescedIds
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The test uses the CoalescedRow type, not this concrete class, so any CoalescedRow is
        // compared through its accessors; a null argument fails instanceof and falls through to
        // false.
        if (o instanceof CoalescedRow) {
            CoalescedRow that = (CoalescedRow) o;
            // Primitives are compared with ==; the three required objects use equals() directly;
            // each nullable string matches only if both are null or both are equal.
            return (this.id == that.id())
                    && (this.timestamp == that.timestamp())
                    && (this.number.equals(that.number()))
                    && ((this.formattedNumber == null) ? (that.formattedNumber() == null) : this.formattedNumber.equals(that.formattedNumber()))
                    && (this.numberPresentation == that.numberPresentation())
                    && (this.isRead == that.isRead())
                    && (this.isNew == that.isNew())
                    && ((this.geocodedLocation == null) ? (that.geocodedLocation() == null) : this.geocodedLocation.equals(that.geocodedLocation()))
                    && ((this.phoneAccountComponentName == null) ? (that.phoneAccountComponentName() == null) : this.phoneAccountComponentName.equals(that.phoneAccountComponentName()))
                    && ((this.phoneAccountId == null) ? (that.phoneAccountId() == null) : this.phoneAccountId.equals(that.phoneAccountId()))
                    && ((this.phoneAccountLabel == null) ? (that.phoneAccountLabel() == null) : this.phoneAccountLabel.equals(that.phoneAccountLabel()))
                    && (this.phoneAccountColor == that.phoneAccountColor())
                    && (this.features == that.features())
                    && (this.callType == that.callType())
                    && (this.numberAttributes.equals(that.numberAttributes()))
                    && (this.coalescedIds.equals(that.coalescedIds()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in
        // that field's hash, so moving or removing a step changes every hash value.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= id;
        h$ *= 1000003;
        // Folds the 64-bit timestamp into 32 bits by XORing its high half into its low half; for
        // 0x0000000100000002 the high half 1 XOR the low half 2 gives 3.
        h$ ^= (int) ((timestamp >>> 32) ^ timestamp);
        h$ *= 1000003;
        h$ ^= number.hashCode();
        h$ *= 1000003;
        // A null string adds 0, so two rows that equals() treats as equal because both have null
        // here also hash the same.
        h$ ^= (formattedNumber == null) ? 0 : formattedNumber.hashCode();
        h$ *= 1000003;
        h$ ^= numberPresentation;
        h$ *= 1000003;
        // Maps true to 1231 and false to 1237, the same values Boolean.hashCode gives.
        h$ ^= isRead ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= isNew ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= (geocodedLocation == null) ? 0 : geocodedLocation.hashCode();
        h$ *= 1000003;
        h$ ^= (phoneAccountComponentName == null) ? 0 : phoneAccountComponentName.hashCode();
        h$ *= 1000003;
        h$ ^= (phoneAccountId == null) ? 0 : phoneAccountId.hashCode();
        h$ *= 1000003;
        h$ ^= (phoneAccountLabel == null) ? 0 : phoneAccountLabel.hashCode();
        h$ *= 1000003;
        h$ ^= phoneAccountColor;
        h$ *= 1000003;
        h$ ^= features;
        h$ *= 1000003;
        h$ ^= callType;
        h$ *= 1000003;
        h$ ^= numberAttributes.hashCode();
        h$ *= 1000003;
        h$ ^= coalescedIds.hashCode();
        return h$;
    }

    @Override
    public CoalescedRow.Builder toBuilder() {
        // Starts the new Builder with every value of this row, so build() succeeds at once unless
        // a required setter is later given null, which throws instead.
        return new AutoValue_CoalescedRow.Builder(this);
    }

    /**
     * Uses boxed types for the primitive properties so that null can mean "never set", which
     * build() checks; a Builder is not reset by build(), so calling it twice yields two equal
     * rows.
     */
    public static final class Builder extends CoalescedRow.Builder {
        private Integer id;
        private Long timestamp;
        private DialerPhoneNumber number;
        /**
         * Like the other nullable strings, this is not required and stays null in the row if never
         * set.
         */
        private String formattedNumber;
        private Integer numberPresentation;
        private Boolean isRead;
        private Boolean isNew;
        private String geocodedLocation;
        private String phoneAccountComponentName;
        private String phoneAccountId;
        private String phoneAccountLabel;
        private Integer phoneAccountColor;
        private Integer features;
        private Integer callType;
        private NumberAttributes numberAttributes;
        private CoalescedIds coalescedIds;

        /**
         * Starts with every property null, so each required setter must be called before build().
         */
        public Builder() {
        }

        /**
         * Reads each accessor of the source and auto-boxes the primitive results, leaving every
         * required property set.
         */
        private Builder(CoalescedRow source) {
            this.id = source.id();
            this.timestamp = source.timestamp();
            this.number = source.number();
            this.formattedNumber = source.formattedNumber();
            this.numberPresentation = source.numberPresentation();
            this.isRead = source.isRead();
            this.isNew = source.isNew();
            this.geocodedLocation = source.geocodedLocation();
            this.phoneAccountComponentName = source.phoneAccountComponentName();
            this.phoneAccountId = source.phoneAccountId();
            this.phoneAccountLabel = source.phoneAccountLabel();
            this.phoneAccountColor = source.phoneAccountColor();
            this.features = source.features();
            this.callType = source.callType();
            this.numberAttributes = source.numberAttributes();
            this.coalescedIds = source.coalescedIds();
        }

        /**
         * Each setter overwrites any earlier value and returns this for chaining, so the last call
         * for a property wins.
         */
        @Override
        public CoalescedRow.Builder setId(int id) {
            this.id = id;
            return this;
        }

        @Override
        public CoalescedRow.Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public CoalescedRow.Builder setNumber(DialerPhoneNumber number) {
            // Rejects null at the call, so the error points to the bad setter rather than
            // surfacing later in build().
            if (number == null) {
                throw new NullPointerException("Null number");
            }
            this.number = number;
            return this;
        }

        @Override
        public CoalescedRow.Builder setFormattedNumber(@Nullable String formattedNumber) {
            // Accepts null, which clears any value set earlier.
            this.formattedNumber = formattedNumber;
            return this;
        }

        @Override
        public CoalescedRow.Builder setNumberPresentation(int numberPresentation) {
            this.numberPresentation = numberPresentation;
            return this;
        }

        @Override
        public CoalescedRow.Builder setIsRead(boolean isRead) {
            this.isRead = isRead;
            return this;
        }

        @Override
        public CoalescedRow.Builder setIsNew(boolean isNew) {
            this.isNew = isNew;
            return this;
        }

        @Override
        public CoalescedRow.Builder setGeocodedLocation(@Nullable String geocodedLocation) {
            this.geocodedLocation = geocodedLocation;
            return this;
        }

        @Override
        public CoalescedRow.Builder setPhoneAccountComponentName(@Nullable String phoneAccountComponentName) {
            this.phoneAccountComponentName = phoneAccountComponentName;
            return this;
        }

        @Override
        public CoalescedRow.Builder setPhoneAccountId(@Nullable String phoneAccountId) {
            this.phoneAccountId = phoneAccountId;
            return this;
        }

        @Override
        public CoalescedRow.Builder setPhoneAccountLabel(@Nullable String phoneAccountLabel) {
            this.phoneAccountLabel = phoneAccountLabel;
            return this;
        }

        @Override
        public CoalescedRow.Builder setPhoneAccountColor(int phoneAccountColor) {
            this.phoneAccountColor = phoneAccountColor;
            return this;
        }

        @Override
        public CoalescedRow.Builder setFeatures(int features) {
            this.features = features;
            return this;
        }

        @Override
        public CoalescedRow.Builder setCallType(int callType) {
            this.callType = callType;
            return this;
        }

        @Override
        public CoalescedRow.Builder setNumberAttributes(NumberAttributes numberAttributes) {
            // Same eager null check as setNumber, since equals and hashCode call methods on this
            // value.
            if (numberAttributes == null) {
                throw new NullPointerException("Null numberAttributes");
            }
            this.numberAttributes = numberAttributes;
            return this;
        }

        @Override
        public CoalescedRow.Builder setCoalescedIds(CoalescedIds coalescedIds) {
            // Same eager null check as the other required object setters.
            if (coalescedIds == null) {
                throw new NullPointerException("Null coalescedIds");
            }
            this.coalescedIds = coalescedIds;
            return this;
        }

        @Override
        public CoalescedRow build() {
            // Collects the names of all absent required properties before throwing, so one
            // exception lists every gap; each name is appended after a space, so a builder given
            // only id and timestamp reports "Missing required properties: number
            // numberPresentation isRead isNew phoneAccountColor features callType numberAttributes
            // coalescedIds".
            String missing = "";
            if (this.id == null) {
                missing += " id";
            }
            if (this.timestamp == null) {
                missing += " timestamp";
            }
            if (this.number == null) {
                missing += " number";
            }
            if (this.numberPresentation == null) {
                missing += " numberPresentation";
            }
            if (this.isRead == null) {
                missing += " isRead";
            }
            if (this.isNew == null) {
                missing += " isNew";
            }
            if (this.phoneAccountColor == null) {
                missing += " phoneAccountColor";
            }
            if (this.features == null) {
                missing += " features";
            }
            if (this.callType == null) {
                missing += " callType";
            }
            if (this.numberAttributes == null) {
                missing += " numberAttributes";
            }
            if (this.coalescedIds == null) {
                missing += " coalescedIds";
            }
            // Any absent required property stops construction with IllegalStateException, and no
            // row is created.
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The boxed values are unboxed here as they pass to the constructor; the checks above
            // ensure none of the required ones is null, and the nullable strings pass through
            // unchanged.
            return new AutoValue_CoalescedRow(
                    this.id,
                    this.timestamp,
                    this.number,
                    this.formattedNumber,
                    this.numberPresentation,
                    this.isRead,
                    this.isNew,
                    this.geocodedLocation,
                    this.phoneAccountComponentName,
                    this.phoneAccountId,
                    this.phoneAccountLabel,
                    this.phoneAccountColor,
                    this.features,
                    this.callType,
                    this.numberAttributes,
                    this.coalescedIds);
        }
    }

}
