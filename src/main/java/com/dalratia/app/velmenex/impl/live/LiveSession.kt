package com.dalratia.app.velmenex.impl.live

import android.os.Handler
import android.os.RemoteException
import android.os.SystemClock
import app.velmenex.live.CaptionEncoder
import app.velmenex.live.LiveSnapshot
import com.dalratia.app.velmenex.impl.TimedTextBuffer
import com.dalratia.app.velmenex.impl.live.CaptionBuffer.Caption
import com.dalratia.app.pipeline.speech.googlecloud.GoogleStreamingRecognizer
import com.dalratia.app.pipeline.speech.googlecloud.SttUpdate
import logging.Logger2

/**
 * One engine-owned live caption session.
 *
 * It owns a [LiveCallSession] engine and a [TimedTextBuffer], and hands [sink] a freshly
 * encoded snapshot whenever the engine reports a change.
 *
 * STT callbacks are posted to [handler], and the coalesced [flushTask] runs there as well.
 */
class LiveSession(
    val sessionId: Long,
    val mode: String,
    target: String,
    val languages: List<String>,
    val streaming: Boolean,
    val liveInterim: Boolean,
    val hosted: Boolean,
    private val active: Boolean,
    private val handler: Handler,
    private val sink: (String) -> Unit,
) {
    private val engine = LiveCallSession(sessionId, mode, target, "")
    val textBuffer = TimedTextBuffer()

    // STT callbacks are re-posted to the handler thread.
    // onSpeakingChanged is recognition-paused state, not whether the speaker is talking.
    val speechListener = object : GoogleStreamingRecognizer.Listener {
        override fun onTranscript(update: SttUpdate) {
            handler.post { onSpeechUpdate(sessionId, update) }
        }
        override fun onSpeakingChanged(speaking: Boolean) {
            handler.post { onRecognitionState(sessionId, speaking) }
        }
        override fun onStateChanged(state: String) {
            handler.post { onSpeechStatus(sessionId, state) }
        }
    }

    /**
     * Milliseconds since sessionId on the elapsedRealtime clock, e.g. realtime 15000 with
     * sessionId 12000 gives 3000.
     */
    private val elapsedMs: Long get() = SystemClock.elapsedRealtime() - sessionId

    /** Event-time entry point for STT. */
    private fun onSpeechUpdate(session: Long, update: SttUpdate) {
        // When applyUpdate returns null, nothing is logged and no flush is queued; otherwise every
        // returned caption is logged before the flush.
        val captions = engine.applyUpdate(session, update, elapsedMs) ?: return
        val now = SystemClock.elapsedRealtime()
        for (caption in captions) {
            logFinalCaption(caption, now)
        }
        scheduleFlush()
    }

    /** Map the recognizer's string state ("listening"/"reconnecting"/"failed") to the engine's
     *  status string; ignore anything else. */
    private fun onSpeechStatus(session: Long, status: String) {
        val newStatus = when (status) {
            "listening" -> "listening"
            "reconnecting" -> "reconnecting"
            "failed" -> "stt_failed"
            else -> return
        }
        // The status is logged and flushed only when setStatus returns true.
        if (engine.setStatus(session, newStatus)) {
            Logger2.info("[LiveSession] status=$newStatus session=$session")
            scheduleFlush()
        }
    }

    private fun onRecognitionState(session: Long, paused: Boolean) {
        if (engine.setPaused(session, paused)) {
            scheduleFlush()
        }
    }
    var pendingFlush: Runnable? = null
    /** A live chunk is being transcribed; its callback clears this. */
    var flushPending = false
    /** The illustration of the card on show, replaced when a prompt brings a new one. */
    var shownIllustrationPath: String? = null
    /** Whether foreign lines are translated (the session has a translation lane). */
    val translationEnabled: Boolean get() = engine.translator != null
    private var flushScheduled = false   // a flush is queued on the handler

    var clientPid = 0
    var muted = false
    var onHold = false
    var retryCount = 0
    var speakerOn = false
    var lastError: String? = null
    var started = false

    fun logStart() {
        Logger2.info(
            "[LiveSession] start session=$sessionId mode=$mode streaming=$streaming langs=${languages.joinToString(",")} target=${engine.tag}",
        )
    }

    /** Open this session's analysis lanes (translation + call-moment detection) for [config]. */
    fun startLanes(config: LiveCallSession.LiveSessionConfig) {
        engine.attachChannels(config) { scheduleFlush() }   // a lane write schedules a flush
        Logger2.info("[LiveSession] lanes session=$sessionId translation=${engine.translator != null} moments=${engine.board != null} chunked=${config.isChunked}")
    }

    private fun logFinalCaption(caption: Caption, now: Long) {
        Logger2.info("[LiveSession] final seq=${caption.seq} lang=${caption.lang} endMs=${caption.endMs} t=$now")
    }

    /** Reconciled partial text; flushes only when the engine accepts the change. */
    fun onPartialText(session: Long, text: String?) {
        if (engine.setTitle(session, text)) {
            scheduleFlush()
        }
    }

    /** Append a final STT segment + publish (guarded). */
    fun addFinalCaption(session: Long, text: String, endTime: Long): Caption? {
        // When appendText returns null, nothing is logged or flushed and null is returned.
        val caption = engine.appendText(session, text, endTime) ?: return null
        logFinalCaption(caption, SystemClock.elapsedRealtime())
        scheduleFlush()
        return caption
    }

    /** Queue a flush on the handler, never run one synchronously. Only one flush is queued
     *  at a time however many events arrive; nothing is queued for an inactive or ended session. */
    private fun scheduleFlush() {
        // For an inactive session nothing is ever queued, and publish checks active too, so
        // endSession sends nothing either.
        if (!active || flushScheduled || engine.ended) return
        flushScheduled = true
        handler.post(flushTask)
    }

    /** The coalesced serializer's single runnable. Cleared before flushing so changes landing
     *  during the serialization queue a fresh flush. */
    private val flushTask = Runnable {
        flushScheduled = false
        // Only publish when the engine reports a changed snapshot.
        val snapshot = engine.emitIfChanged(SystemClock.elapsedRealtime()) ?: return@Runnable
        publish(snapshot)
    }

    private fun publish(snapshot: LiveSnapshot) {
        if (!active) return
        val encoded = CaptionEncoder.encode(snapshot)
        Logger2.info(
            "[LiveSession] publish ver=${snapshot.ver} bytes=${encoded.bytes} captions=${encoded.captionCount} items=${encoded.itemCount} t=${snapshot.t}",
        )
        try {
            // Only RemoteException is caught; any other exception from sink propagates out of the
            // flush on the handler thread.
            sink(encoded.payload)
        } catch (t: RemoteException) {
            // A delivery failure is logged, not rethrown.
            Logger2.warn("[LiveSession] publish ver=${snapshot.ver} failed: ${t.javaClass.simpleName}")
        }
    }

    /** End the session. Idempotent: ends + publishes exactly once. */
    fun endSession(reason: String) {
        if (engine.ended) return
        // A runnable kept in pendingFlush is also removed, so nothing queued on the handler runs
        // after the session ends.
        pendingFlush?.let(handler::removeCallbacks)
        pendingFlush = null
        handler.removeCallbacks(flushTask)   // the queued flush must not run once ended
        // Reset together with removeCallbacks so the flag never claims a flush that was removed.
        flushScheduled = false
        // The final snapshot is taken after the queued flushes are removed; if end returns null,
        // nothing is published.
        val snapshot = engine.end(SystemClock.elapsedRealtime())
        Logger2.info("[LiveSession] end session=$sessionId reason=$reason captions=${engine.buffer.captions.size} ver=${engine.chunkCount}")
        snapshot?.let(::publish)
    }

    val isFinished: Boolean get() = engine.ended

}
