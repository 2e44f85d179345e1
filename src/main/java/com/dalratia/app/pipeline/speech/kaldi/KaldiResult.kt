/*
 * Parses one recognizer JSON string into text, an overall confidence, a word list and a time span.
 * The top-level "text" is used when it is non-empty. Otherwise the first entry of "alternatives"
 * supplies the text and its confidence. A "result" array, when present, fills the word list, turns
 * the confidence into the average of the word confidences, and sets start and end from the words.
 * Malformed JSON leaves the text empty and prints the error.
 */
package com.dalratia.app.pipeline.speech.kaldi

import com.dalratia.app.pipeline.speech.RecognitionResult
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Represents a single recognition result emitted from Kaldi.
 */
class KaldiResult(
    result: String
) : RecognitionResult() {

    /**
     * Words and text are set before parsing, so a parse failure still leaves an empty list and
     * empty text rather than nulls.
     */
    init {
        this.words = ArrayList()
        this.text = ""
        try {
            val tokener = JSONTokener(result)
            val response = JSONObject(tokener)

            val topLevelText = response.optString("text", "")
            this.text = topLevelText
            this.confidence = 0.0

            // Alternatives are consulted only when the top-level text is empty, so a non-empty
            // top-level text always wins.
            if (topLevelText.isEmpty() && response.has("alternatives")) {
                val alternatives = response.optJSONArray("alternatives")
                if (alternatives != null && alternatives.length() > 0) {
                    val firstAlternative = alternatives.optJSONObject(0)
                    if (firstAlternative != null) {
                        this.text = firstAlternative.optString("text", "")
                        this.confidence = firstAlternative.optDouble("confidence", 0.0)
                    }
                }
            }

            if (response.has("result")) {
                val result = response.getJSONArray("result")
                if (result != null && result.length() > 0) {
                    for (idx in 0 until result.length()) {
                        val entry = result.getJSONObject(idx)
                        val word = KaldiWord(entry)
                        words!!.add(word)
                        confidence += word.confidence
                    }
                    // Two words with conf 0.9 and 0.7, summed from 0.0, give (0.9 + 0.7) / 2 =
                    // 0.8.
                    confidence /= result.length().toDouble()
                    // The span runs from the first word's start to the last word's end, in array
                    // order.
                    start = words!![0].start
                    end = words!![result.length() - 1].end
                }
            }
        } catch (ex: JSONException) {
            // Cleared again so that text read before a failure later in the parse is not kept.
            this.text = ""
            ex.printStackTrace()
        }
    }
}
