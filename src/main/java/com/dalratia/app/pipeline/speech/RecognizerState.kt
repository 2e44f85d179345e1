package com.dalratia.app.pipeline.speech

import android.content.Context
import com.dalratia.app.pipeline.LanguageTags
import com.dalratia.app.pipeline.audio.AudioCaptureManager
import com.dalratia.app.pipeline.speech.kaldi.ConfiguredKaldiRecognizer
import com.dalratia.app.pipeline.speech.models.SpeechModels
import com.dalratia.app.pipeline.speech.sherpa.SherpaOfflineRecognizer
import com.dalratia.app.pipeline.speech.sherpa.SpeechRecognizerSherpa

/**
 * The [SpeechEngine] side of a local recognizer: owns the engine for the device language (sherpa offline for
 * Russian, sherpa streaming for the other languages sherpa serves, Vosk otherwise, as the live session chooses)
 * and tracks whether a recognition is being processed.
 */
abstract class RecognizerState(protected val context: Context) : SpeechEngine {

    enum class State { IDLE, PROCESSING }

    private var current: State = State.IDLE
    private var speechRecognizer: SpeechRecognizer? = null

    fun currentState(): State = current

    fun getState(): State = current

    /** The engine, created on first use for the device language. */
    fun recognizer(): SpeechRecognizer {
        speechRecognizer?.let { return it }
        val lang = LanguageTags.instance.languageCode
        val created = when {
            lang == "ru" -> SherpaOfflineRecognizer(this, lang, SpeechModels.ModelVariant.RU_OFFLINE_ZIPFORMER)
            SpeechModels.isSherpaSupported(lang) -> SpeechRecognizerSherpa(this, lang)
            else -> ConfiguredKaldiRecognizer(this)
        }
        speechRecognizer = created
        return created
    }

    /** Where captured audio goes while a recognition runs. */
    fun getAudioCaptureListener(): AudioCaptureManager.AudioDataListener? = recognizer().getAudioListener()

    fun isModelAvailable(): Boolean = recognizer().isAvailable()

    /** Starts the engine unless a recognition is already being processed; true when it started. */
    fun startRecognizer(): Boolean {
        if (current == State.PROCESSING) return false
        recognizer().start()
        current = State.PROCESSING
        return true
    }

    /** Begins counting what is heard from now on. */
    fun startListening() = recognizer().reset()

    /** Reports what was heard as a result ([onResults]). */
    fun stopListening() = recognizer().postRecognizerResults()

    /** Stops the engine's stream; the model stays loaded. */
    fun stopRecognition() = recognizer().shutdown()

    /** Ends listening and returns the text heard so far, or null. */
    fun getCurrentText(): String? = speechRecognizer?.cancel()

    fun resetToIdle() {
        speechRecognizer?.cancel()
        current = State.IDLE
    }

    fun handleIdleTimeout() = resetToIdle()

    override fun onResults(text: String?, score: Float) = onResultReceived(text, score)

    /** A whole result with its confidence, as [onResults] reports it. */
    abstract fun onResultReceived(text: String?, confidence: Float)
}
