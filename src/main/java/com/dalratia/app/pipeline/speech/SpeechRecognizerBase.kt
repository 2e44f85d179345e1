/*
 * Hands recognizer callbacks on to subclasses through deliverResult, but only while getState()
 * reports PROCESSING; only then are they forwarded to the parent handler. Timeouts stop
 * recognition only once the subclass reports it is ready.
 */
package com.dalratia.app.pipeline.speech

import analytics.AnalyticsLogger
import android.content.Context
import logging.Logger2

internal abstract class SpeechRecognizerBase(context: Context) : ScamDetectionSpeechRecognizer(context) {
    internal abstract fun isReady(): Boolean
    internal abstract fun deliverResult(text: String?, confidence: Float)

    override fun onRmsChanged(rms: Float) { /* not used */ }

    /**
     * A timeout that arrives before isReady() returns true is dropped, so recognition keeps
     * running and the parent is not told.
     */
    override fun onTimeout() {
        if (this.isReady()) {
            stopRecognition()
            super.onTimeout()
        }
    }

    override fun onResultReceived(text: String?, confidence: Float) {
        Logger2.debug("onResults " + getState())
        // Analytics records every result, including ones ignored below; a null text is logged as
        // length 0.
        AnalyticsLogger.logSpeechRecognitionResult(true, ((text ?: "").length))
        if (getState() === RecognizerState.State.PROCESSING) {
            deliverResult(text, confidence)
            super.onResultReceived(text, confidence)
        } // results arriving outside PROCESSING are ignored
    }

    override fun onError(errorCode: Int) {
        Logger2.error("onError " + getState())
        AnalyticsLogger.logSpeechRecognitionResult(false, 0)
        if (getState() === RecognizerState.State.PROCESSING) {
            deliverResult(null, 0f)
            super.onError(errorCode)
        }
    }

    override fun clearCallback() {
        // Deliver whatever text is current before clearing
        if (getState() === RecognizerState.State.PROCESSING) {
            // The current text is delivered with confidence 1f, unlike the error path, which
            // delivers null with 0f.
            deliverResult(getCurrentText(), 1f)
        }
        super.clearCallback()
    }
}
