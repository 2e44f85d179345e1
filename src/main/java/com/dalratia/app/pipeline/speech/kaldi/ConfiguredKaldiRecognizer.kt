/*
 * Builds the Vosk recognizer for the filtering pipeline, restricting it to a phrase list chosen by
 * language and asking for several ranked alternatives per result. getVocabulary picks the list,
 * toJsonArray encodes it, and createRecognizer overrides the base factory that the base class's
 * start() calls for every new session.
 */
package com.dalratia.app.pipeline.speech.kaldi

import org.vosk.Recognizer
import logging.Logger2
import com.dalratia.app.pipeline.LanguageTags
import com.dalratia.app.pipeline.speech.SpeechEngine
import com.dalratia.app.pipeline.text.embeddings.PhraseSamples
import org.json.JSONArray
import java.io.IOException

class ConfiguredKaldiRecognizer(delegate: SpeechEngine) : FilteringKaldiRecognizer(delegate) {
    private fun toJsonArray(strings: MutableList<String>?): String {
        val jsonArray = JSONArray()
        strings?.forEach { jsonArray.put(it) }
        return jsonArray.toString()
    }

    /**
     * The model path is checked before the app language. A lowercased path such as
     * "/models/small-ru" ends with "ru", so it selects the fraud scripts even when the language
     * tag is not Russian.
     */
    private fun getVocabulary(): MutableList<String> {
        val path = getModelPath()
        if (path != null) {
            val p = path.lowercase()
            if (p.contains("/ru") || p.contains("ru-") || p.endsWith("ru")) {
                return PhraseSamples.INSTANCE.getFraudCallScripts()
            }
        }

        if (LanguageTags.instance.languageTag.startsWith("ru")) {
            return PhraseSamples.INSTANCE.getFraudCallScripts()
        } else {
            return PhraseSamples.INSTANCE.getScamCallScripts()
        }
    }

    @Throws(IOException::class)
    override fun createRecognizer(): Recognizer {
        val vocabularyOverride = getVocabulary()
        val vocabJson = toJsonArray(vocabularyOverride)
        // With an empty list no grammar is passed, so the recognizer runs on the model's full
        // vocabulary.
        val rec = if (vocabularyOverride.isNotEmpty()) {
            Recognizer(model, 16000f, vocabJson)
        } else {
            Recognizer(model, 16000f)
        }
        try {
            // Guarded in case the call is unavailable
            rec.setMaxAlternatives(MAX_ALTERNATIVES)
        } catch (t: Throwable) {
            Logger2.warn("Recognizer.setMaxAlternatives unavailable", t)
        }
        return rec
    }

    companion object {
        const val MAX_ALTERNATIVES = 3
    }
}
