package com.dalratia.app.pipeline.speech.privatemode

import audio.WavFile
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.pipeline.speech.RecognitionResult
import com.dalratia.app.pipeline.speech.TranscriptionTimeoutException
import com.dalratia.app.pipeline.text.privatemodeproxy.PrivatemodeNativeProxy
import java.io.InterruptedIOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2

/**
 * PrivateMode cloud speech recognition through the native PrivateMode proxy.
 */
object SpeechRecognizerPrivateMode {

    /**
     * Transcribe audio using PrivateMode Cloud API. Fails closed: returns null when the native
     * proxy is unavailable or the transcription fails.
     *
     * @param audioFile The recorded audio file
     * @param model The model to use for transcription
     * @param callTimeoutMs Optional call timeout in milliseconds, passed to the native call. When > 0,
     *   the handshake is prefetched first. Default: 0 (no timeout).
     * @return List of recognition results (`null` or a single result)
     * @throws TranscriptionTimeoutException if a timeout is set and the call is interrupted
     */
    suspend fun processAudioFileSuspending(
        audioFile: WavFile,
        model: String = PrivatemodeNativeProxy.DEFAULT_TRANSCRIBE_MODEL,
        callTimeoutMs: Long = 0L,
    ): List<RecognitionResult>? = withContext(Dispatchers.IO) {
        transcribeNative(audioFile, model, callTimeoutMs)
    }

    private fun transcribeNative(
        audioFile: WavFile,
        model: String,
        callTimeoutMs: Long,
    ): List<RecognitionResult>? {
        val context = ApplicationImpl.getAppContext()
        if (!PrivatemodeNativeProxy.isAvailable(context)) {
            Logger2.info("Native PrivateMode unavailable, no transcription (fail closed)")
            return null
        }

        if (callTimeoutMs > 0L) {
            PrivatemodeNativeProxy.prefetchHandshake(ApplicationImpl.getAppContext())
        }

        try {
            val encoded = audioFile.readAudio()
            Logger2.debug("[VoiceNote] native STT ($model): ${encoded.bytes.size} bytes (${encoded.mimeType})")
            val text = PrivatemodeNativeProxy.transcribe(
                audioBytes = encoded.bytes,
                fileExtension = encoded.extension,
                model = model,
                timeoutMs = callTimeoutMs,
            )
            if (text.isBlank()) {
                Logger2.info("Native PrivateMode transcription blank")
                return null
            }
            return listOf(
                RecognitionResult().apply {
                    this.text = text
                    startSec = 0.0
                    durationMs = audioFile.durationMs
                    confidence = 1.0
                },
            )
        } catch (e: InterruptedIOException) {
            if (callTimeoutMs > 0L) throw TranscriptionTimeoutException(e)
            Logger2.warn(e, "Native PrivateMode transcription failed, no transcription (fail closed)")
        } catch (e: Exception) {
            Logger2.warn(e, "Native PrivateMode transcription failed, no transcription (fail closed)")
        }
        return null
    }
}
