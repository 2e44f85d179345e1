/*
 * Handles one live chunk's transcription. It clears the session's pending flag, releases the wake
 * lock, and adds the text as a final caption only if the session is still current and its text
 * buffer accepts the non-blank text. It then schedules an LLM prompt unless liveInterim is on.
 * finishCapture runs on every path.
 */
package com.dalratia.app.velmenex.impl

import logging.Logger2
import android.os.SystemClock
import com.dalratia.app.velmenex.impl.live.LiveSession

/** Callback invoked after a live audio chunk has been transcribed. */
class LiveChunkCallback(
    private val session: LiveSession,
    private val service: VelmeNexService,
    private val t0: Long,
    private val chunkEndMs: Long
) : (String?) -> Unit {
    override fun invoke(text: String?) {
        session.flushPending = false
        service.wakeLock.release()
        Logger2.info("[Live] chunk transcribed T+" + (SystemClock.elapsedRealtime() - t0) + "ms, " + (if (text != null) text.length else 0) + " chars")
        // Identity check: text from a replaced or ended session is dropped.
        if (service.session !== session) {
            Logger2.info("[Live] chunk of an ended session, dropping")
        } else if (text != null && !text.isBlank() && session.textBuffer.add(text, chunkEndMs)) {
            val textSegment = session.textBuffer.last()
            if (textSegment != null) {
                session.addFinalCaption(session.sessionId, textSegment.text, chunkEndMs)
            }
            if (!session.liveInterim) {
                service.scheduleLlmPrompt(session)
            }
        }
        service.finishCapture()
    }
}
