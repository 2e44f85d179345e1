package com.dalratia.app.pipeline

import logging.Logger2
import android.os.Process

/**
 * Whether the app runs in a 64-bit process. On a 32-bit process the on-device models
 * stay off.
 */
object DeviceCapabilities {
    // Computed lazily on first read.
    @JvmStatic
    val isProcess64Bit: Boolean by lazy(Is64BitProbe)

    private object Is64BitProbe : () -> Boolean {
        // lazy runs this once, so the 32-bit notice is logged at most once per process.
        override fun invoke(): Boolean =
            Process.is64Bit().also {
                if (!it) Logger2.log(
                    "32-bit process: on-device models are off (speech, scam detection, local LLM)"
                )
            }
    }
}
