/*
 * Immutable pair of booleans with value equality. The with method builds a new instance, and
 * withDefaults lets a bit mask choose which fields are copied from an existing instance.
 */
package com.dalratia.app.ui.live;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MomentChange {
    public final boolean label;
    public final boolean value;

    public MomentChange(boolean label, boolean value) {
        this.label = label;
        this.value = value;
    }

    // Bits of mask pick the fields that are taken over from change instead of the arguments.
    public static MomentChange withDefaults(MomentChange change, boolean label, boolean value, int mask, Object unused) {
        // Mask 1 keeps change.label and mask 2 keeps change.value. Mask 3 yields a copy equal to
        // change, and mask 0 takes both arguments. The last parameter is never read.
        return change.with((mask & 1) != 0 ? change.label : label, (mask & 2) != 0 ? change.value : value);
    }

    public final boolean hasLabel() {
        return label;
    }

    public final boolean hasValue() {
        return value;
    }

    public final boolean getLabel() {
        return label;
    }

    public final boolean getValue() {
        return value;
    }

    @NotNull
    public final MomentChange with(boolean label, boolean value) {
        return new MomentChange(label, value);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (!(other instanceof MomentChange))
                return false;
            MomentChange that = (MomentChange) other;
            if (label != that.label) return false;
            return value == that.value;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result;
        // Yields 0, 1, 31 or 32 for the four combinations, so each distinct pair gets its own
        // hash.
        result = (label ? 1 : 0) * 31;
        result += (value ? 1 : 0);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "MomentChange(label=" + label + ", value=" + value + ")";
    }
}
