/*
 * Buffers incoming words and returns the whole buffered text each time the buffer first reaches
 * the next size in analyzeThresholds. Once the last threshold has passed, addText returns null
 * until reset is called. reset keeps the last overlapWords words and restarts the thresholds,
 * while clear empties everything. totalWords counts every word added since construction or the
 * last clear and is used only for logging.
 */
package com.dalratia.app.pipeline.text.embeddings

import logging.Logger2

class WordAccumulator(
    private val analyzeThresholds: List<Int> = listOf(15, 25, 40),
    private val overlapWords: Int = 10
) {
    companion object {
        private const val TAG = "TextAccumulator"
    }

    private val words = mutableListOf<String>()
    private var totalWords = 0
    private var thresholdIndex = 0

    fun addText(text: String): String? {
        val newWords = text.split(' ')
            .filter { it.isNotEmpty() }

        if (newWords.isEmpty()) {
            Logger2.debug("[SCAM] addText: empty after split, ignoring")
            return null
        }

        words.addAll(newWords)
        totalWords += newWords.size

        Logger2.debug(
            "[SCAM] addText: added ${newWords.size} words, total=${words.size}, nextThreshold=" +
                (analyzeThresholds.getOrNull(thresholdIndex) ?: "none").toString()
        )

        // At most one threshold fires per call, even when one large chunk crosses several. The
        // later thresholds fire on following calls that add words, as long as the buffer still
        // meets them.
        if (thresholdIndex < analyzeThresholds.size &&
            words.size >= analyzeThresholds[thresholdIndex]
        ) {
            val threshold = analyzeThresholds[thresholdIndex]
            thresholdIndex++
            val joined = words.joinToString(" ")
            Logger2.debug(
                "[SCAM] THRESHOLD REACHED: $threshold words, returning text for analysis (${joined.length} chars)"
            )
            return joined
        }

        return null
    }

    fun reset() {
        // With the default 10 overlap words, the 15-word threshold fires again after only 5 new
        // words.
        val overlap = words.takeLast(overlapWords)
        Logger2.debug(
            "[SCAM] reset: keeping ${overlap.size} overlap words, clearing ${words.size - overlap.size} words"
        )
        words.clear()
        words.addAll(overlap)
        thresholdIndex = 0
    }

    fun clear() {
        Logger2.debug("[SCAM] clear: totalWordsProcessed=$totalWords")
        words.clear()
        thresholdIndex = 0
        totalWords = 0
    }

    /**
     * Returns the buffer whatever the thresholds are, without advancing them or clearing it. It
     * returns null when the buffer is empty, where getText returns an empty string.
     */
    fun forceGetText(): String? {
        if (words.isEmpty()) return null
        val joined = words.joinToString(" ")
        Logger2.debug("[SCAM] forceGetText: returning ${words.size} words")
        return joined
    }

    fun getWordCount(): Int = words.size

    fun getText(): String = words.joinToString(" ")
}
