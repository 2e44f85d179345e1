package com.dalratia.app.velmenex.impl

import logging.Logger2
import android.os.SystemClock
import app.text.Summary
import com.dalratia.app.datastore.VoiceNote
import com.dalratia.app.velmenex.impl.live.LiveSession

/** Callback invoked when the live prompt finishes. */
class LivePromptCallback(
    private val t0: Long,
    private val service: VelmeNexService,
    private val session: LiveSession,
    private val n: Int
) : (Summary?) -> Unit {
    override fun invoke(result: Summary?) {
        val total = SystemClock.elapsedRealtime() - t0
        val summary = result?.summary
        val illustrationPath = result?.illustrationPath
        // Identity check: a result for any session but the current one is dropped, but its
        // illustration path still goes to deleteIllustration.
        if (service.session !== session) {
            Logger2.info("[Live] prompt #" + n + " done T+" + total + "ms after the session ended, dropping")
            service.deleteIllustration(illustrationPath)
        } else if (service.isPromptUseful(summary, illustrationPath)) {
            Logger2.info("[Live] prompt #" + n + " done T+" + total + "ms, summaryLen=" + (if (summary != null) summary.length else 0) + ", illustration=" + (illustrationPath != null))
            // A card is published unless translation is on and no illustration came back. The old
            // shownIllustrationPath goes to deleteIllustration and this illustration becomes the new one.
            if (!session.translationEnabled || (illustrationPath != null && !illustrationPath.isBlank())) {
                service.deleteIllustration(session.shownIllustrationPath)
                session.shownIllustrationPath = illustrationPath
                service.publishVoiceNote(VoiceNote(null, 0L, null, 0L, 0L, null, summary, illustrationPath, null))
            } else {
                // summary must be non-null here, or summary!! throws.
                service.finishWithSummary(session, summary!!.trim())
            }
        } else {
            Logger2.info("[Live] prompt #" + n + " done T+" + total + "ms, not useful; keeping previous card")
            service.deleteIllustration(illustrationPath)
        }
        // Runs on every path, dropped results included.
        service.onPromptFinished(session)
    }
}
