/*
 * Adapts a speech engine to a recognizer that asks for up to five alternatives and runs each final
 * JSON through a keyword reranker before accumulating it. The reranker is configured once at
 * construction with the scam phrase samples. createRecognizer builds the recognizer on the base
 * class's model at 16000 Hz. onResult forwards the accumulated text to the delegate's
 * partial-result callback.
 */
package com.dalratia.app.pipeline.speech.kaldi

import logging.Logger2
import com.dalratia.app.pipeline.speech.SpeechEngine
import com.dalratia.app.pipeline.text.embeddings.PhraseSamples
import java.io.IOException

/**
 * Speech recognizer that wraps Kaldi and applies the keyword reranker over the top hypotheses.
 */
class KaldiSpeechRecognizer(
    delegate: SpeechEngine,
) : FilteringKaldiRecognizer(delegate) {
    private val reranker = KeywordReranker()

    init {
        // Runs in init, so the reranker is configured before any result can reach onResult.
        reranker.configure(PhraseSamples.scamScripts)
    }

    @Throws(IOException::class)
    override fun createRecognizer(): org.vosk.Recognizer =
        org.vosk.Recognizer(model, 16000f).also { recognizer ->
            try {
                // Any Throwable is caught here, so the recognizer is still returned, only without
                // extra alternatives.
                recognizer.setMaxAlternatives(MAX_ALTERNATIVES)
            } catch (error: Throwable) {
                Logger2.warn("Recognizer.setMaxAlternatives unavailable", error)
            }
        }

    override fun onResult(json: String?) {
        Logger2.debug("onResult $json")
        if (!json.isNullOrBlank()) {
            val reranked = reranker.rerank(json)
            // When reranking yields null, the raw JSON is accumulated instead.
            val accumulated = resultAccumulator.addResult(reranked ?: json)
            // Blank accumulated text is never forwarded to the delegate.
            if (!accumulated.isNullOrBlank()) {
                delegate.onPartialResult(accumulated)
            }
        }
    }

    companion object {
        const val MAX_ALTERNATIVES = 5
    }
}
