package com.dalratia.app.pipeline.speech

import android.content.Context
import logging.Logger2

/**
 * Scam-detection speech recognizer — streams partial and final results via a listener interface.
 *
 * Uses inverted control flow: instead of returning a result, callers supply a [RecognitionCallback]
 * at [startScamDetection] time and are notified via [RecognitionCallback.onPartialResult] and
 * [RecognitionCallback.onFinalResult].
 */
internal abstract class ScamDetectionSpeechRecognizer(context: Context) : RecognizerState(context) {

    interface RecognitionCallback {
        fun onPartialResult(partialText: String)
        fun onFinalResult(finalText: String)
    }

    /**
     * Null means no session. Partial and final results are forwarded only while this is set, and
     * timeouts and results reset state only while it is null.
     */
    private var callback: RecognitionCallback? = null

    override fun onPartialResult(partialText: String?) {
        Logger2.debug("onPartialResult ${currentState()}")
        // Text is forwarded only during PROCESSING with a callback attached. Null text is dropped.
        if (callback != null && currentState() == State.PROCESSING) {
            partialText?.let { callback?.onPartialResult(it) }
        }
    }

    override fun onFinalResult(finalText: String?) {
        if (callback != null && currentState() == State.PROCESSING) {
            finalText?.let { callback?.onFinalResult(it) }
        }
    }

    override fun onTimeout() {
        // While a session has a callback, timeouts are ignored.
        if (callback == null) handleIdleTimeout()
    }

    override fun onResultReceived(text: String?, confidence: Float) {
        if (callback == null) resetToIdle()
    }

    override fun onError(error: Int) {
        // Any error ends the session. The callback is dropped before the reset.
        callback = null
        resetToIdle()
    }

    /** Detaches the current callback. */
    open fun clearCallback() {
        callback = null
    }

    /**
     * Starts a scam-detection recognition session and registers [callback] for its results.
     */
    fun startScamDetection(callback: RecognitionCallback) {
        Logger2.debug("startScamDetection")
        // The callback below is registered whether or not startRecognizer returns true.
        if (startRecognizer()) {
            Logger2.debug("startScamDetection speechRecognizer.start()")
        }
        this.callback = callback
    }
}
