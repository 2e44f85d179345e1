package com.dalratia.app.pipeline.text.locallm

import logging.Logger2

/**
 * Runs the scripted debug harness started from [LocalLlmDebugActivity]'s `onCreate`. A crash is
 * logged, and the activity is finished in every case.
 */
internal suspend fun LocalLlmDebugActivity.runOnCreateHarness() {
    try {
        runHarness()
    } catch (e: Throwable) {
        // Catching Throwable logs Errors as well as exceptions before the finally block runs
        // finish.
        Logger2.error("debug harness crashed", e)
    } finally {
        finish()
    }
}
