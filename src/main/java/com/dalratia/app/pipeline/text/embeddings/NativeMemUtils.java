package com.dalratia.app.pipeline.text.embeddings;

import logging.Logger2;

/**
 * JNI shim around {@code libnailmem.so}, used to purge memory that the
 * native allocator keeps after it has been freed.
 *
 * <p>Callers use {@link #purgeMalloc()}, which is a safe wrapper that
 * no-ops when the native lib failed to load.
 */
public final class NativeMemUtils {

    /**
     * An instance is needed because the native bridge is an instance method.
     */
    public static final NativeMemUtils INSTANCE = new NativeMemUtils();

    public static final String TAG = "NativeMemUtils";

    /**
     * True if {@code libnailmem.so} loaded successfully in this process.
     * We track this so callers don't have to wrap every call in try/catch.
     */
    public static final boolean nativeLoaded;

    static {
        // Throwable is caught so a missing or incompatible library leaves the class usable instead
        // of failing its static initialisation.
        boolean ok = false;
        try {
            System.loadLibrary("nailmem");
            ok = true;
        } catch (Throwable t) {
            // Stays false — calls become no-ops.
            Logger2.error(t, "Failed to load libnailmem.so — malloc purge will no-op");
        }
        nativeLoaded = ok;
    }

    /**
     * Returns whatever the native purge reported. Always returns 0 if the
     * native lib wasn't loaded or the call threw.
     */
    public final int purgeMalloc() {
        if (!nativeLoaded) return 0;
        try {
            return purgeMallocNative();
        } catch (Throwable t) {
            Logger2.error(t, "purgeMalloc threw — ignored");
            // A result of 0 cannot be told apart from a skipped purge, a failed one, or a native
            // result of 0.
            return 0;
        }
    }

    /** Native bridge in {@code libnailmem.so}. */
    private final native int purgeMallocNative();
}
