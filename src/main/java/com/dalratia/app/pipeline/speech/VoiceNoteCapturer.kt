/*
 * Bridges the callback-driven base recognizer to coroutines. captureVoiceNote parks a
 * continuation, starts listening and posts a one-second timeout on the main looper. Whichever
 * comes first, deliverResult or onTimeout, resumes that continuation and clears it. isReady
 * reports whether a capture is pending, so base-class checks read the continuation's state. File
 * recognition goes straight to recognizer().processFile.
 */
package com.dalratia.app.pipeline.speech

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger2

/**
 * Voice note speech recognizer — single-shot capture with a 1-second timeout.
 */
internal class VoiceNoteCapturer(context: Context) : SpeechRecognizerBase(context) {

    /**
     * This is non-null only while a capture is waiting, so at most one capture runs at a time. It
     * is nulled after each resume so that a late result cannot resume it twice.
     */
    private var resultContinuation: CancellableContinuation<Pair<String?, Float>>? = null
    /**
     * The handler uses the main looper, so the timeout runnable always runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val timeoutRunnable = Runnable { onTimeout() }

    override fun onTimeout() {
        Logger2.debug("onTimeout")
        // The timeout is removed here as well, in case onTimeout is called directly rather than by
        // the runnable.
        mainHandler.removeCallbacks(timeoutRunnable)
        if (isReady()) {
            stopListening()
            // If stopListening delivers a result through deliverResult, the continuation is
            // cleared, so this second check only passes when nothing arrived.
            if (isReady()) {
                Logger2.debug("onTimeout: no results from recognizer, firing callback directly")
                resetToIdle()
                resultContinuation?.resumeWith(Result.success(Pair(null, 0f)))
                resultContinuation = null
            }
            // super.onTimeout runs only when a capture was pending at the first check.
            super.onTimeout()
        }
    }

    override fun clearCallback() {
        mainHandler.removeCallbacks(timeoutRunnable)
        super.clearCallback()
    }

    /**
     * "Ready" here means that a capture is waiting for its result, not that the recognizer has
     * finished starting.
     */
    override fun isReady(): Boolean = resultContinuation != null

    override fun deliverResult(text: String?, confidence: Float) {
        // The timeout is cancelled before resuming so that it cannot fire after a result has
        // already been delivered.
        mainHandler.removeCallbacks(timeoutRunnable)
        resultContinuation?.resumeWith(Result.success(Pair(text, confidence)))
        resultContinuation = null
    }

    /**
     * Recognise a recorded audio file.
     */
    suspend fun recognizeAudioFile(filePath: String): List<RecognitionResult>? =
        recognizer().processFile(filePath)

    /**
     * Capture a single voice note from the microphone.
     *
     * Returns a [Pair] of (transcribed text, confidence). Returns `(null, 0f)` if a previous
     * capture is still pending or the timeout passes without results from the recognizer.
     */
    suspend fun captureVoiceNote(): Pair<String?, Float> = suspendCancellableCoroutine { cont ->
        Logger2.debug("captureVoiceNote")
        // The return value of startRecognizer is ignored.
        startRecognizer()
        // If isReady is true, another capture is still pending, so this caller gets (null, 0f) at
        // once.
        if (!isReady()) {
            resultContinuation = cont
            startListening()
            // Example: if no result arrives within 1000 ms of startListening, the posted runnable
            // calls onTimeout.
            mainHandler.postDelayed(timeoutRunnable, TIMEOUT_MS)
        } else {
            Logger2.warn("captureVoiceNote dropped - previous capture still pending")
            cont.resumeWith(Result.success(Pair(null, 0f)))
        }
        cont.invokeOnCancellation {
            clearCallback()
            // The identity check keeps a cancelled caller that was dropped from clearing the
            // continuation of the capture that is still pending.
            if (resultContinuation === cont) resultContinuation = null
        }
    }

    companion object {
        const val TIMEOUT_MS = 1_000L
    }
}
