/*
 * Transcribes a WAV file through Google Cloud Speech-to-Text. An access token is fetched and the
 * recognize request is sent on the IO dispatcher, then the returned results are turned into a
 * TranscriptionResult by the inherited buildTranscriptionResult. Because this class extends the
 * Privatemode and local processors, one instance offers all three transcription paths. A missing
 * token, a thrown exception and an empty reply all come back as null and are logged once under
 * "empty_results".
 */
package com.dalratia.app.pipeline.speech

import analytics.AnalyticsLogger
import audio.WavFile
import com.dalratia.app.pipeline.TranscriptionResult
import com.dalratia.app.pipeline.auth.CloudTokenManager
import com.dalratia.app.pipeline.speech.googlecloud.GoogleCloudSttClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2

/**
 * Transcribes an audio file using Google Cloud Speech-to-Text.
 *
 * Gets an access token, then sends the file to Google Cloud STT.
 */
internal open class SpeechRecognizerFileProcessorGoogle : SpeechRecognizerFileProcessorPrivateMode() {

    /**
     * Transcribe audio file using Google Cloud Speech-to-Text.
     * Returns null if no access token is available, the request fails or no results come back.
     */
    suspend fun processAudioFileGoogle(
        audioFile: WavFile
    ): TranscriptionResult? {
        val t0 = android.os.SystemClock.elapsedRealtime()
        Logger2.debug("[VoiceNote] Google Cloud STT: request sent")
        AnalyticsLogger.logCloudSttStarted("google")

        // Both the token fetch and the network call run on the IO dispatcher. Any Exception thrown
        // there becomes a null response instead of reaching the caller.
        val response = withContext(Dispatchers.IO) {
            try {
                val tokenManager = CloudTokenManager()
                val accessToken = tokenManager.getGoogleToken().getOrNull()
                if (accessToken == null) {
                    Logger2.error("Failed to get Google Speech access token")
                    // This leaves withContext with null, which falls into the no-results branch
                    // below, so a missing token is also reported to analytics as "empty_results".
                    return@withContext null
                }

                // Only the token's length is logged, never its value.
                Logger2.debug("Got Google Speech access token (${accessToken.length} chars)")
                GoogleCloudSttClient.recognize(
                    filename = audioFile.filePath,
                    accessToken = accessToken,
                )
            } catch (e: Exception) {
                Logger2.error(e, "Google Cloud STT request failed")
                null
            }
        }

        // The elapsed time covers both the token fetch and the recognize request, measured on the
        // monotonic elapsedRealtime clock.
        val elapsed = android.os.SystemClock.elapsedRealtime() - t0
        val results = response?.results
        // A null response, a null results list and an empty list are all handled here in the same
        // way.
        if (results == null || results.isEmpty()) {
            Logger2.warn("[VoiceNote] Google Cloud STT: no results after %dms", elapsed)
            AnalyticsLogger.logCloudSttFailed("google", "empty_results")
            return null
        }

        val result = buildTranscriptionResult(audioFile, results)
        val transcript = result.transcript()

        // The transcript can be null, and in that case 0 chars is logged and reported.
        Logger2.debug("[VoiceNote] Google Cloud STT: success in %dms, %d chars", elapsed, transcript?.length ?: 0)
        AnalyticsLogger.logCloudSttSuccess("google", transcript?.length ?: 0, elapsed)

        return result
    }
}
