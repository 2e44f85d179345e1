/*
 * Completion handler for a voice note capture. It logs the time since t0, releases the wake lock,
 * publishes the note (a null note is passed on), then calls finishCapture, in that order.
 */
package com.dalratia.app.velmenex.impl

import logging.Logger2
import android.os.SystemClock
import com.dalratia.app.datastore.VoiceNote

/** Callback invoked when voice note capture finishes. */
class VoiceNoteCaptureCallback(
    private val t0: Long,
    private val service: VelmeNexService
) : (VoiceNote?) -> Unit {
    override fun invoke(voiceNote: VoiceNote?) {
        val total = SystemClock.elapsedRealtime() - t0
        Logger2.info("[VoiceNote] Service.captureVoiceNote completed T+%dms, voiceNote=%s", total, if (voiceNote != null) "present" else "null")
        service.wakeLock.release()
        service.publishVoiceNote(voiceNote)
        service.finishCapture()
    }
}
