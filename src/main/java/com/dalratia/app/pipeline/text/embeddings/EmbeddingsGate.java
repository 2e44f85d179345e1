package com.dalratia.app.pipeline.text.embeddings;

import androidx.annotation.Keep;
import com.dalratia.app.pipeline.DeviceCapabilities;

/**
 * Central place where we decide whether the embedding pipeline is
 * allowed to run in this process.
 */
public final class EmbeddingsGate {

    /**
     * Loading the class, for example through preload(), creates this instance.
     */
    public static final EmbeddingsGate INSTANCE = new EmbeddingsGate();

    /** True when the embedding pipeline is usable in this process. */
    public static final boolean isEnabled() {
        // Process bitness is the only condition checked here.
        return DeviceCapabilities.isProcess64Bit();
    }

    /** Empty hook; calling it loads this class. */
    @Keep
    public static void preload() {
    }
}
