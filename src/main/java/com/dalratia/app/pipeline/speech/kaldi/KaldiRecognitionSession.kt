package com.dalratia.app.pipeline.speech.kaldi

import org.vosk.Recognizer
import org.vosk.android.RecognitionListener

/**
 * A Vosk recognition fed by pushed audio: each block goes to the recognizer, a finished utterance is reported with
 * [RecognitionListener.onResult] and a running one with [RecognitionListener.onPartialResult]. With a timeout set,
 * [RecognitionListener.onTimeout] fires once that much audio has gone by since the start or [resetTimeout].
 */
class KaldiRecognitionSession(
    private val recognizer: Recognizer,
    private val timeoutSamples: Long = -1L,
) {
    private var listener: RecognitionListener? = null
    private var running = false
    private var samplesLeft = timeoutSamples

    fun setListener(listener: RecognitionListener) {
        this.listener = listener
    }

    fun start() {
        running = true
        samplesLeft = timeoutSamples
    }

    /** Feeds [size] bytes of 16-bit PCM. */
    @Synchronized
    fun feedAudio(buffer: ByteArray, size: Int) {
        if (!running) return
        try {
            if (recognizer.acceptWaveForm(buffer, size)) {
                listener?.onResult(recognizer.result)
            } else {
                listener?.onPartialResult(recognizer.partialResult)
            }
        } catch (e: Exception) {
            running = false
            listener?.onError(e)
            return
        }
        if (timeoutSamples > 0) {
            samplesLeft -= size / 2
            if (samplesLeft <= 0) {
                running = false
                listener?.onTimeout()
            }
        }
    }

    fun resetTimeout() {
        samplesLeft = timeoutSamples
    }

    /** Ends the recognition: the last utterance's result goes to onFinalResult and is returned. */
    @Synchronized
    fun finish(): String? {
        if (!running) return null
        running = false
        val text = recognizer.finalResult
        listener?.onFinalResult(text)
        return text
    }

    @Synchronized
    fun close() {
        running = false
        recognizer.close()
    }
}
