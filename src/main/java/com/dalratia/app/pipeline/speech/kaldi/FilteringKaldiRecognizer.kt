/*
 * Receives Vosk callbacks for its own session and turns them into a running transcript for the
 * SpeechEngine delegate. Each non-blank chunk from onResult goes through a TranscriptBuilder, and
 * the formatted text is pushed to the delegate as a partial result; engine partials are dropped.
 * postRecognizerResults and cancel add the latest recognizer output and report the whole joined
 * text. start and reset replace the builder, so text never carries across sessions.
 */
package com.dalratia.app.pipeline.speech.kaldi

import org.vosk.android.RecognitionListener
import logging.Logger2
import com.dalratia.app.pipeline.speech.SpeechEngine

open class FilteringKaldiRecognizer(
    val delegate: SpeechEngine
) : SpeechRecognizerKaldiBase(delegate), RecognitionListener {
    var resultAccumulator: TranscriptBuilder = TranscriptBuilder()

    override fun createListener(): RecognitionListener = this

    override fun onPartialResult(text: String?) {}

    override fun onError(exception: Exception?) {
        Logger2.debug("onError")
        // The exception itself is not passed on; the delegate only receives the code -1.
        delegate.onError(-1)
    }

    override fun onTimeout() {
        Logger2.debug("onTimeout")
        delegate.onTimeout()
    }

    override fun onResult(text: String?) {
        Logger2.debug("onResult $text")
        if (text.isNullOrBlank()) {
            return
        }
        val formatted = resultAccumulator.addResult(text)
        if (!formatted.isNullOrBlank()) {
            delegate.onPartialResult(formatted)
        }
    }

    override fun onFinalResult(text: String?) {
        Logger2.debug("finalResult")
    }

    /**
     * Blank engine output yields the text accumulated so far rather than null. Otherwise the last
     * chunk is added before joining.
     */
    override fun cancel(): String? {
        val raw = super.cancel()
        return if (raw.isNullOrBlank()) {
            resultAccumulator.joinedText()
        } else {
            resultAccumulator.addResult(raw)
            resultAccumulator.joinedText()
        }
    }

    override fun postRecognizerResults() {
        Logger2.debug("postRecognizerResults")
        val raw = getRecognizerResult()
        if (raw.isNullOrBlank()) {
            return
        }
        resultAccumulator.addResult(raw)
        val joined = resultAccumulator.joinedText()
        delegate.onResults(joined, 1.0f)
    }

    override fun start() {
        // The builder is replaced before super.start() opens the new session, so the first
        // callbacks already land in a fresh transcript.
        resultAccumulator = TranscriptBuilder()
        super.start()
    }

    override fun reset() {
        resultAccumulator = TranscriptBuilder()
        resetTimeoutCounter()
    }
}
