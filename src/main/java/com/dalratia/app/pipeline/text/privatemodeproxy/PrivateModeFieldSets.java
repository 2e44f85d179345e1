package com.dalratia.app.pipeline.text.privatemodeproxy;

import java.util.Set;

import kotlin.collections.y0_2;
import kotlin.collections.z0_2;

/**
 * Field-name sets grouped by message kind. Each set is built once when the class loads and is
 * reached either statically or through INSTANCE.
 */
public final class PrivateModeFieldSets {
    @Od.l_2
    public static final PrivateModeFieldSets INSTANCE = new PrivateModeFieldSets();
    @Od.l_2
    public static final Set<String> REQUEST_FIELDS = z0_2.u(new String[]{"model", "stream_options", "max_tokens", "max_completion_tokens", "n", "stream"});
    @Od.l_2
    public static final Set<String> RESPONSE_FIELDS = z0_2.u(new String[]{"id", "usage"});
    @Od.l_2
    public static final Set<String> MODEL_FIELDS = y0_2.f("model");
    /**
     * Holds the same two names as RESPONSE_FIELDS but is a separate set object, so either can
     * change without affecting the other.
     */
    @Od.l_2
    public static final Set<String> STREAM_CHUNK_FIELDS = z0_2.u(new String[]{"id", "usage"});
    @Od.l_2
    public static final Set<String> DURATION_RESPONSE_FIELDS = z0_2.u(new String[]{"duration", "usage"});
    @Od.l_2
    public static final Set<String> STREAM_REQUEST_FIELDS = z0_2.u(new String[]{"model", "stream", "stream_include_usage", "stream_continuous_usage_stats"});

    /**
     * Each getter returns the static set itself rather than a copy, so every caller sees the same
     * object.
     */
    @Od.l_2
    public final Set<String> getREQUEST_FIELDS() {
        return REQUEST_FIELDS;
    }

    @Od.l_2
    public final Set<String> getRESPONSE_FIELDS() {
        return RESPONSE_FIELDS;
    }

    @Od.l_2
    public final Set<String> getMODEL_FIELDS() {
        return MODEL_FIELDS;
    }

    @Od.l_2
    public final Set<String> getSTREAM_CHUNK_FIELDS() {
        return STREAM_CHUNK_FIELDS;
    }

    @Od.l_2
    public final Set<String> getDURATION_RESPONSE_FIELDS() {
        return DURATION_RESPONSE_FIELDS;
    }

    @Od.l_2
    public final Set<String> getSTREAM_REQUEST_FIELDS() {
        return STREAM_REQUEST_FIELDS;
    }
}
