/*
 * Reorders Vosk alternative hypotheses so that ones containing configured keywords win. configure
 * sets the keyword list and enables reranking only when the list is non-empty. rerank then parses
 * a result JSON and scores each alternative as its confidence plus BOOST on a keyword hit. The
 * winner is written into the top-level text field.
 */
package com.dalratia.app.pipeline.speech.kaldi

import logging.Logger2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class KeywordReranker {

    private var enabled: Boolean = false
    private var keywords: List<String> = emptyList()

    private fun containsKeyword(candidate: String?): Boolean {
        if (candidate.isNullOrEmpty()) {
            return false
        }
        // Matching is a case-insensitive substring search. Both sides are lowercased with
        // Locale.US, so the keyword "bank" matches "Bankcard".
        val lower = candidate.lowercase(Locale.US)
        for (keyword in keywords) {
            if (keyword.isNotEmpty() && lower.contains(keyword)) {
                return true
            }
        }
        return false
    }

    private fun setKeywords(keywords: MutableList<String>?) {
        if (keywords.isNullOrEmpty()) {
            this.keywords = emptyList()
            return
        }
        val normalized = ArrayList<String>()
        for (keyword in keywords) {
            normalized.add(keyword.lowercase(Locale.US))
        }
        this.keywords = normalized
    }

    fun rerank(jsonAlternatives: String?): String? {
        if (!enabled || keywords.isEmpty()) {
            return null
        }
        if (jsonAlternatives == null) {
            return null
        }
        try {
            val root = JSONObject(jsonAlternatives)
            if (!root.has("alternatives")) {
                return null
            }
            val alternatives: JSONArray = root.getJSONArray("alternatives")
            if (alternatives.length() == 0) {
                return null
            }
            // bestText starts as the current top-level text, or empty if that is missing. So if
            // every alternative has empty text, nothing changes and null is returned.
            var bestText: CharSequence? = root.optString("text", "")
            var bestScore = Double.Companion.NEGATIVE_INFINITY
            for (i in 0 until alternatives.length()) {
                val node = alternatives.getJSONObject(i)
                val text = node.optString("text", "")
                if (text.isEmpty()) {
                    continue
                }
                var score = node.optDouble("confidence", 0.0)
                if (containsKeyword(text)) {
                    score += BOOST
                }
                // Ties keep the earlier alternative. Example with keyword "bank": "hello there" at
                // 0.9 scores 0.9, while "bank transfer" at 0.3 scores 1.3, so "bank transfer"
                // wins.
                if (score > bestScore) {
                    bestScore = score
                    bestText = text
                }
            }
            // null means no change. It is returned when the winner equals the existing text, and
            // also on any parse failure.
            if (bestText != null && !bestText.isEmpty() && bestText != root.optString("text", "")) {
                root.put("text", bestText)
                return root.toString()
            }
        } catch (e: JSONException) {
            Logger2.warn("Failed to rerank alternatives", e)
        }
        return null
    }

    fun configure(keywords: MutableList<String>?) {
        this.enabled = !keywords.isNullOrEmpty()
        setKeywords(keywords)
    }

    companion object {
        const val BOOST = 1.0
    }
}
