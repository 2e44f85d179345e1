/*
 * Collects parsed results that have non-empty text and joins their texts with single spaces.
 */
package com.dalratia.app.pipeline.speech.kaldi

class TranscriptBuilder {
    private val results = mutableListOf<KaldiResult>()

    /**
     * Returns the parsed text even when it is empty, so callers see "" for a result that was not
     * stored.
     */
    fun addResult(json: String): String? {
        val result = KaldiResult(json)
        val text = result.text
        if (!text.isNullOrEmpty()) {
            results.add(result)
        }
        return result.text
    }

    fun joinedText(): String {
        return buildString {
            for (result in results) {
                val text = result.text
                if (!text.isNullOrEmpty()) {
                    // The separator goes only between stored pieces: "a" then "b" give "a b".
                    if (isNotEmpty()) {
                        append(" ")
                    }
                    append(result.text)
                }
            }
        }
    }
}
