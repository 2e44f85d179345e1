/*
 * Runs the on-device path. It first checks that the capturer's model is available, then recognizes
 * the file through VoiceNoteCapturer.recognizeAudioFile and builds the result with the inherited
 * TranscriptAssembler helper. Analytics reuse the cloud STT events under the "local_file" tag.
 */
package com.dalratia.app.pipeline.speech

import analytics.AnalyticsLogger
import audio.WavFile
import com.dalratia.app.pipeline.TranscriptionResult
import logging.Logger2

/**
 * Transcribes an audio file on-device.
 */
internal open class SpeechRecognizerFileProcessorLocal : TranscriptAssembler() {

    /**
     * Transcribe audio file using the local model.
     * Returns null if the model is not available or no results come back.
     */
    suspend fun processAudioFileLocal(
        captor: VoiceNoteCapturer,
        audioFile: WavFile
    ): TranscriptionResult? {
        Logger2.debug("processAudioFileLocal")

        // An unavailable model is reported as a failure with no matching "started" event, and no
        // timing is taken.
        if (!captor.isModelAvailable()) {
            AnalyticsLogger.logCloudSttFailed("local_file", "model_not_available")
            return null
        }
        Logger2.debug("processAudioFileLocal processFile")

        // Only the recognition call is timed, not the model check.
        val t0 = android.os.SystemClock.elapsedRealtime()
        AnalyticsLogger.logCloudSttStarted("local_file")
        val results = captor.recognizeAudioFile(audioFile.filePath)
        val elapsed = android.os.SystemClock.elapsedRealtime() - t0

        Logger2.debug("processAudioFileLocal processFile callback")

        // A null list and an empty list both fall through to the "empty_results" failure.
        if (results != null && results.isNotEmpty()) {
            val result = buildTranscriptionResult(audioFile, results)
            val transcript = result.transcript()
            AnalyticsLogger.logCloudSttSuccess("local_file", transcript?.length ?: 0, elapsed)
            return result
        }

        AnalyticsLogger.logCloudSttFailed("local_file", "empty_results")
        return null
    }
}
