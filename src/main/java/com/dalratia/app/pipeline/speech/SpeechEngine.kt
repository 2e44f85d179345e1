package com.dalratia.app.pipeline.speech

/**
 * Receives what a [SpeechRecognizer] hears: partial text while an utterance runs, the final text when it ends,
 * a whole result with its confidence when results are posted, errors, the end of listening and the input level.
 */
interface SpeechEngine {
    fun onPartialResult(hypothesis: String?)
    fun onFinalResult(hypothesis: String?)
    fun onResults(text: String?, score: Float)
    fun onError(error: Int)
    fun onTimeout()
    fun onRmsChanged(rmsdB: Float)
}
