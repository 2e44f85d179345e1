/*
 * Maps a swipe progress value to a 0..1 fraction and derives an offset, a scale and a reduced
 * overscroll offset from it. Every curve first passes progress through clamp01, so NaN counts as 0
 * and values outside 0..1 are pulled to the nearest end.
 */
package com.dalratia.app.datastore;

import kotlin.ranges.RangesKt;

public final class SwipeCurves {

    public static final float MIN_PROGRESS = 0f;
    public static final float MAX_PROGRESS = 1f;

    public static final float MIN_OFFSET = 0f;
    public static final float OFFSET_FACTOR = 0.15f;
    public static final float OVERSCROLL_THRESHOLD = 0.20f;

    @org.jetbrains.annotations.NotNull
    public static final SwipeCurves INSTANCE = new SwipeCurves();

    public final float clamp01(float value) {
        // NaN has to be caught first, because coerceIn would otherwise return it unchanged.
        if (Float.isNaN(value)) return MIN_PROGRESS;
        return RangesKt.coerceIn(value, MIN_PROGRESS, MAX_PROGRESS);
    }

    public final float normalize(float progress) {
        float p = clamp01(progress);
        return (p - MIN_PROGRESS) / (MAX_PROGRESS - MIN_PROGRESS);
    }

    // Moves the offset toward min(offset, threshold) as progress goes from 0 to 1
    public final float reduceByOverscroll(float progress, float offset) {
        float n = normalize(progress);
        // For example, offset 0.4 has an excess of 0.2 over the threshold: at progress 0.5 the
        // result is 0.4 - 0.1 = 0.3, and at progress 1 it is 0.2. An offset at or below 0.20 has
        // no excess and comes back unchanged.
        float factor = RangesKt.coerceAtLeast(offset - OVERSCROLL_THRESHOLD, 0f);
        float reduction = n * factor;
        return offset - reduction;
    }

    public final float offsetFor(float progress) {
        // Progress 0.5 gives -0.075, and full progress gives -0.15.
        return -normalize(progress) * OFFSET_FACTOR;
    }

    public final float scaleFor(float progress) {
        // Progress 0 gives 1, 0.5 gives 0.75, and 1 gives 0.5.
        return 1f - normalize(progress) / 2;
    }
}
