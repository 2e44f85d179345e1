/*
 * Holds six read-only sets of JSON field-name strings, built once when the class loads, for the
 * request, response, model, stream-chunk, duration-response and stream-request shapes. Each getter
 * returns the shared static set itself, so all callers see the same object. Kotlin's setOf keeps
 * the order in which the names are listed when the set is iterated.
 */
package com.dalratia.app.pipeline.text.privatemodeproxy;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class PrivateModeFieldSets {
    @org.jetbrains.annotations.NotNull
    public static final PrivateModeFieldSets INSTANCE = new PrivateModeFieldSets();
    @org.jetbrains.annotations.NotNull
    public static final Set<String> REQUEST_FIELDS = SetsKt.setOf(new String[]{"model", "stream_options", "max_tokens", "max_completion_tokens", "n", "stream"});
    @org.jetbrains.annotations.NotNull
    public static final Set<String> RESPONSE_FIELDS = SetsKt.setOf(new String[]{"id", "usage"});
    @org.jetbrains.annotations.NotNull
    public static final Set<String> MODEL_FIELDS = SetsKt.setOf("model");
    @org.jetbrains.annotations.NotNull
    public static final Set<String> STREAM_CHUNK_FIELDS = SetsKt.setOf(new String[]{"id", "usage"});
    @org.jetbrains.annotations.NotNull
    public static final Set<String> DURATION_RESPONSE_FIELDS = SetsKt.setOf(new String[]{"duration", "usage"});
    @org.jetbrains.annotations.NotNull
    public static final Set<String> STREAM_REQUEST_FIELDS = SetsKt.setOf(new String[]{"model", "stream", "stream_include_usage", "stream_continuous_usage_stats"});

    @org.jetbrains.annotations.NotNull
    public final Set<String> getREQUEST_FIELDS() {
        return REQUEST_FIELDS;
    }

    @org.jetbrains.annotations.NotNull
    public final Set<String> getRESPONSE_FIELDS() {
        return RESPONSE_FIELDS;
    }

    @org.jetbrains.annotations.NotNull
    public final Set<String> getMODEL_FIELDS() {
        return MODEL_FIELDS;
    }

    @org.jetbrains.annotations.NotNull
    public final Set<String> getSTREAM_CHUNK_FIELDS() {
        return STREAM_CHUNK_FIELDS;
    }

    @org.jetbrains.annotations.NotNull
    public final Set<String> getDURATION_RESPONSE_FIELDS() {
        return DURATION_RESPONSE_FIELDS;
    }

    @org.jetbrains.annotations.NotNull
    public final Set<String> getSTREAM_REQUEST_FIELDS() {
        return STREAM_REQUEST_FIELDS;
    }
}
