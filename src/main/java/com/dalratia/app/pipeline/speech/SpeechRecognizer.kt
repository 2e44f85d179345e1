package com.dalratia.app.pipeline.speech

import com.dalratia.app.pipeline.audio.AudioCaptureManager

/**
 * An on-device recognition engine: fed 16 kHz mono 16-bit PCM through [getAudioListener], it reports to its
 * [SpeechEngine]; it also transcribes a WAV file.
 */
abstract class SpeechRecognizer {
    /** Starts listening (or waits for the model and then starts). */
    abstract fun start()

    /** Stops listening and drops the stream; the model stays loaded. */
    abstract fun shutdown()

    /** Ends listening and returns the text heard, or null when there is none. */
    abstract fun cancel(): String?

    /** Reports the text heard so far to the engine's delegate as a result. */
    abstract fun postRecognizerResults()

    /** Clears the text heard so far. */
    abstract fun reset()

    /** Where captured audio goes while listening; null when not listening. */
    abstract fun getAudioListener(): AudioCaptureManager.AudioDataListener?

    /** Whether the engine's model is on the device. */
    abstract fun isAvailable(): Boolean

    /** Transcribes a 16 kHz mono 16-bit WAV file; null when it cannot be read. */
    abstract suspend fun processFile(filename: String): List<RecognitionResult>?

    /** The language the engine recognises, or null when it does not say. */
    open fun getLanguage(): String? = null

    /** The model's name, or null when it does not say. */
    open fun getModelName(): String? = null

    /** Frees the loaded model; engines that keep nothing loaded have nothing to free. */
    open fun releaseModel() {}
}
