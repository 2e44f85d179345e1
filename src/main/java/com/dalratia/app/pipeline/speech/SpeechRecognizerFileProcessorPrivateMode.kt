/*
 * Sends a WAV file to Privatemode's Whisper transcription on the IO dispatcher, logs timing and
 * analytics under "privatemode", and assembles the result with the inherited helper. Unlike the
 * Google path, this method catches only TranscriptionTimeoutException, which it logs and then
 * rethrows. Any other exception propagates uncaught to the caller.
 */
package com.dalratia.app.pipeline.speech

import analytics.AnalyticsLogger
import audio.WavFile
import com.dalratia.app.pipeline.TranscriptionResult
import com.dalratia.app.pipeline.speech.privatemode.SpeechRecognizerPrivateMode
import com.dalratia.app.pipeline.text.privatemodeproxy.PrivatemodeNativeProxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2

/**
 * Transcribes an audio file with a Whisper model through Privatemode.
 */
internal open class SpeechRecognizerFileProcessorPrivateMode : SpeechRecognizerFileProcessorLocal() {

    /**
     * Transcribe audio file using Privatemode (Whisper).
     * Returns null if no results come back; a timeout is logged and rethrown.
     *
     * @param model Whisper model to use.
     */
    @Throws(TranscriptionTimeoutException::class)
    suspend fun processAudioFilePrivateMode(
        audioFile: WavFile,
        model: String = PrivatemodeNativeProxy.DEFAULT_TRANSCRIBE_MODEL,
        callTimeoutMs: Long = 0L,
    ): TranscriptionResult? {
        val t0 = android.os.SystemClock.elapsedRealtime()
        Logger2.debug("[VoiceNote] PrivateMode STT ($model): request sent")
        AnalyticsLogger.logCloudSttStarted("privatemode")

        // The model and callTimeoutMs are passed through unchanged, so the meaning of the default
        // of 0 is decided by SpeechRecognizerPrivateMode.
        val results = try {
            withContext(Dispatchers.IO) {
                SpeechRecognizerPrivateMode.processAudioFileSuspending(audioFile, model, callTimeoutMs)
            }
        } catch (e: TranscriptionTimeoutException) {
            val elapsed = android.os.SystemClock.elapsedRealtime() - t0
            Logger2.warn("[VoiceNote] PrivateMode STT ($model): timed out after %dms", elapsed)
            AnalyticsLogger.logCloudSttFailed("privatemode", "timeout")
            // The exception is rethrown unchanged, so the caller, not this method, decides what
            // follows a timeout.
            throw e
        }

        val elapsed = android.os.SystemClock.elapsedRealtime() - t0
        // isNullOrEmpty treats a null list and an empty list the same way, and returns null after
        // logging.
        if (results.isNullOrEmpty()) {
            Logger2.warn("[VoiceNote] PrivateMode STT ($model): no results after %dms", elapsed)
            AnalyticsLogger.logCloudSttFailed("privatemode", "empty_results")
            return null
        }
        val result = buildTranscriptionResult(audioFile, results)
        val transcript = result.transcript()
        // A null transcript is logged and reported as 0 chars.
        Logger2.debug("[VoiceNote] PrivateMode STT ($model): success in %dms, %d chars", elapsed, transcript?.length ?: 0)
        AnalyticsLogger.logCloudSttSuccess("privatemode", transcript?.length ?: 0, elapsed)

        return result
    }
}
