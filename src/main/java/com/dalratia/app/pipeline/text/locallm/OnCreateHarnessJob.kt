package com.dalratia.app.pipeline.text.locallm

import Xd.b_2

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
        b_2.a.H("LocalLlmDebug").f(e, "debug harness crashed")
    } finally {
        finish()
    }
}
