/*
 * Shared base for Vosk-backed recognizers: loads the model in the background, then runs one
 * KaldiRecognitionSession at a time and feeds it captured audio. An integer state moves from NEW
 * to INITIALIZED to RUNNING. PENDING records a start() that arrives before the model, and ERROR
 * marks a failed load or start. Subclasses supply the Recognizer through createRecognizer and the
 * callback target through createListener. Audio reaches the session only through the
 * AudioForwarder that start() installs. shutdown stops the session and cancels the loader scope,
 * while releaseModel frees the model separately.
 */
package com.dalratia.app.pipeline.speech.kaldi

import org.vosk.LogLevel
import org.vosk.Recognizer
import org.vosk.android.RecognitionListener
import logging.Logger2
import analytics.AnalyticsLogger
import com.dalratia.app.pipeline.LanguageTags
import com.dalratia.app.pipeline.audio.AudioCaptureManager
import com.dalratia.app.pipeline.speech.RecognitionResult
import com.dalratia.app.pipeline.speech.SpeechEngine
import com.dalratia.app.pipeline.speech.SpeechRecognizer
import com.dalratia.app.pipeline.speech.models.SpeechModelRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.vosk.LibVosk
import org.vosk.Model
import java.io.File
import java.io.IOException

abstract class SpeechRecognizerKaldiBase(delegate: SpeechEngine?) : SpeechRecognizer() {
    /**
     * Written by the loader coroutine. It stays null until loading succeeds, and is null again
     * after releaseModel.
     */
    var model: Model? = null
        private set
    private var session: KaldiRecognitionSession? = null
    private var recognizer: Recognizer? = null
    private var audioListener: AudioForwarder? = null
    private var state: Int = STATE_NEW
    /**
     * Model loading runs in this scope on Dispatchers.Default; shutdown cancels the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    abstract fun createListener(): RecognitionListener

    init {
        LibVosk.setLogLevel(LogLevel.INFO)

        scope.launch {
            model = loadVoskModel()

            if (model != null) {
                Logger2.debug("Model loaded successfully, state=$state")
                // Locking on the instance matches the @Synchronized start(). A start() racing with
                // the load therefore either sees INITIALIZED, or has already set PENDING and is
                // replayed here.
                synchronized(this@SpeechRecognizerKaldiBase) {
                    if (state == STATE_NEW) {
                        state = STATE_INITIALIZED
                    }
                    if (state == STATE_PENDING) {
                        state = STATE_INITIALIZED
                        start()
                    }
                }
            } else {
                Logger2.error("Model load returned null, triggering onError")
                state = STATE_ERROR
                delegate?.onError(-1)
            }
        }
    }

    fun getRecognizerResult(): String? {
        Logger2.debug("getRecognizerResult")
        // Reads the recognizer's current result only while a session exists. After shutdown the
        // session is null, so null is returned.
        return if (session == null || recognizer == null) {
            null
        } else recognizer!!.result
    }

    private suspend fun loadVoskModel(): Model? {
        val languageToken = LanguageTags.instance.languageTag
        try {
            // A failure to prepare the model is only logged, and loading goes on with whatever is
            // already on disk; the checks below decide whether that is usable.
            SpeechModelRepository.ensureKaldiModelReady()
        } catch (e: Exception) {
            Logger2.warn(e, "ensureKaldiModelReady failed; continuing with on-disk state")
        }

        AnalyticsLogger.logKaldiModelLoadStarted(languageToken)

        val modelPath = SpeechModelRepository.getKaldiModelPath()
        if (modelPath == null) {
            Logger2.warn("Model path is null, cannot load model")
            AnalyticsLogger.logKaldiModelLoadFailed(languageToken, "model_path_null")
            return null
        }

        val modelDir = File(modelPath)
        if (!modelDir.exists()) {
            Logger2.error("Model directory doesn't exist: $modelPath")
            AnalyticsLogger.logKaldiModelLoadFailed(languageToken, "model_dir_not_exists")
            return null
        }

        if (!modelDir.isDirectory) {
            Logger2.error("Model path is not a directory: $modelPath")
            AnalyticsLogger.logKaldiModelLoadFailed(languageToken, "model_path_not_directory")
            return null
        }

        Logger2.debug("Loading model: $modelPath")
        return try {
            val loaded = Model(modelPath)
            AnalyticsLogger.logKaldiModelLoadSuccess(languageToken, "local", modelPath)
            loaded
        } catch (e: Exception) {
            Logger2.error("Failed to create Vosk Model from path: $modelPath", e)
            AnalyticsLogger.logKaldiModelLoadFailed(languageToken, "vosk_model_init_failed: ${e.message}")
            null
        }
    }

    fun resetTimeoutCounter() {
        Logger2.debug("resetTimeoutCounter")
        if (session != null && state == STATE_RUNNING) {
            session!!.resetTimeout()
        }
    }

    override fun cancel(): String? {
        var result: String? = null
        // Only a running session has text to flush. In any other state cancel just shuts down and
        // returns null.
        if (state == STATE_RUNNING) {
            result = session?.finish()
        }
        shutdown()
        return result
    }

    override fun getAudioListener(): AudioCaptureManager.AudioDataListener? {
        Logger2.debug("getAudioCaptureListener")
        return audioListener
    }

    override fun getLanguage(): String {
        return LanguageTags.instance.languageCode
    }

    override fun isAvailable(): Boolean {
        // Only checks that a path is configured, not that the model has loaded or that the
        // directory exists.
        return getModelPath() != null
    }

    fun getModelPath(): String? {
        return SpeechModelRepository.getKaldiModelPath()
    }

    override suspend fun processFile(filename: String): List<RecognitionResult>? {
        // Runs the loaded model with its own Recognizer, independent of any live session.
        if (model == null || state == STATE_ERROR) {
            Logger2.error("processFile: model not available, state=$state")
            return null
        }
        return withContext(Dispatchers.IO) {
            KaldiFileProcessor.processFile(model, filename)
        }
    }

    override fun shutdown() {
        Logger2.debug("shutdown $audioListener")
        audioListener = null
        scope.cancel()
        // Once session is null, a forwarder still held by the audio source drops its buffers.
        val s = session
        if (s != null) {
            s.finish()
            s.close()
            session = null
        }
    }

    @Synchronized
    override fun releaseModel() {
        // Closing frees the native Vosk model. model stays null afterwards because nothing here
        // reloads it.
        model?.close()
        model = null
    }

    @Synchronized
    override fun start() {
        // A new forwarder is created on every call, including the PENDING path, so
        // getAudioListener is non-null as soon as start() runs.
        audioListener = AudioForwarder()
        Logger2.debug("start")
        val s = session
        if (s != null) {
            s.finish()
            s.close()
            session = null
        }
        // A finished session (RUNNING) starts a new one just as a loaded model does.
        if (state == STATE_INITIALIZED || state == STATE_RUNNING) {
            Logger2.debug("start INITIALIZED")

            try {
                // On an exception the state becomes ERROR. A later start() then sets PENDING, and
                // only the model loader moves on from PENDING.
                recognizer = createRecognizer()
                session = KaldiRecognitionSession(recognizer!!)
                session!!.setListener(createListener())
                session!!.start()
                state = STATE_RUNNING
            } catch (e: Exception) {
                Logger2.error("Error starting Kaldi recognizer", e)
                state = STATE_ERROR
                e.printStackTrace()
            }
        } else {
            // Covers NEW, PENDING and ERROR. The loader replays a PENDING request once the model
            // is ready.
            Logger2.debug("start PENDING")
            state = STATE_PENDING
        }
    }

    @Throws(IOException::class)
    open fun createRecognizer(): Recognizer {
        // Default recognizer at 16000 Hz with no phrase list and no alternatives setting.
        return Recognizer(model, 16000f)
    }

    inner class AudioForwarder : AudioCaptureManager.AudioDataListener {
        override fun onAudioData(buffer: ByteArray, size: Int) {
            // Audio arriving while no session exists is dropped.
            session?.feedAudio(buffer, size)
        }
    }

    companion object {
        const val STATE_NEW: Int = 0
        const val STATE_INITIALIZED: Int = 1
        const val STATE_RUNNING: Int = 2
        const val STATE_PENDING: Int = 3
        const val STATE_ERROR: Int = 4
    }
}
