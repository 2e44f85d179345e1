/*
 * Decides whether a text resembles a phrase from the `scamScripts` samples more than any phrase
 * from the `benignScripts` samples, using fuzzy matching of words. The text is split into
 * normalized tokens and given a `ConceptCategory`, which narrows both sample groups to the phrases
 * of that category. Each candidate phrase is scored in two ways: word by word through edit
 * distance or a shared prefix, and through four-token windows. The higher of the two counts. The
 * phrase indexes are built once when an instance is created, while the volatile `minScore` and
 * `marginScale` offsets are read again on every `match` call.
 */
package com.dalratia.app.pipeline.text.embeddings

import com.dalratia.app.pipeline.text.embeddings.ConceptClassifier.ConceptCategory
import kotlin.jvm.Volatile
import kotlin.math.max
import kotlin.math.min

class TextSimilarityMatcher {
    companion object {
        /**
         * A phrase token counts as matched only if its best similarity to any text token is at
         * least this value.
         */
        private const val TOKEN_MATCH_THRESHOLD = 0.75f

        private const val MIN_MATCHED_TOKENS = 4

        private const val NGRAM_SIZE = 4

        private const val NGRAM_MATCH_THRESHOLD = 0.85f

        private const val MIN_PREFIX_LENGTH = 3

        private const val MIN_SCORE_DEFAULT = 0.65f

        private const val MARGIN_FACTOR = 0.05f

        private val punctuationPattern = "[\\p{Punct}«»—–…“”‘’]+".toRegex()

        private val whitespacePattern = "\\s+".toRegex()

        fun tokenize(text: String): List<String> {
            // Lowercases the text and folds 'ё' to 'е', so the two spellings compare equal.
            // Punctuation runs, including typographic quotes and dashes, become spaces before
            // whitespace is collapsed.
            val preprocessed = text
                .lowercase()
                .replace('\u0451', '\u0435')
                .replace(punctuationPattern, " ")
                .replace(whitespacePattern, " ")
                .trim()
            if (preprocessed.isEmpty()) return emptyList()
            return preprocessed.split(' ').filter { it.isNotBlank() }
        }
    }

    /**
     * Each sample phrase is tokenized and classified once, here, and then grouped by its category
     * for lookup in `candidatesFor`.
     */
    private val primaryIndex = PhraseSamples.scamScripts.map { Phrase.create(it) }.groupBy { it.script }

    private val secondaryIndex = PhraseSamples.benignScripts.map { Phrase.create(it) }.groupBy { it.script }

    /**
     * Added to the 0.65 default score threshold. Because the field is volatile, a write from
     * another thread is seen by the next `match` call.
     */
    @Volatile
    var minScore: Float = 0f

    /**
     * Multiplies the 0.05 base margin that the best match must keep over the best benign phrase.
     */
    @Volatile
    var marginScale: Float = 1f

    fun match(text: String): ScamDetectionResult {
        val start = System.currentTimeMillis()
        val tokens = tokenize(text)
        if (tokens.isEmpty()) return emptyResult(start)

        val script = ConceptClassifier.classify(text)
        val primaryCandidates = candidatesFor(primaryIndex, script)
        val secondaryCandidates = candidatesFor(secondaryIndex, script)
        // An empty benign list does not stop matching. `slScore` then stays 0, so the margin
        // equals `bestScore`.
        if (primaryCandidates.isEmpty()) return emptyResult(start)

        var bestScore = 0f
        var bestPhrase = ""
        for (phrase in primaryCandidates) {
            val value = scorePhrase(phrase, tokens)
            // The comparison is strict, so on a tie the earlier phrase wins. If every score is 0,
            // `bestPhrase` stays empty.
            if (value > bestScore) {
                bestScore = value
                bestPhrase = phrase.original
            }
        }

        var slScore = 0f
        var slPhrase = ""
        for (phrase in secondaryCandidates) {
            val value = scorePhrase(phrase, tokens)
            if (value > slScore) {
                slScore = value
                slPhrase = phrase.original
            }
        }

        // A match counts only if it is strong enough and clearly ahead of the best benign phrase
        val margin = bestScore - slScore
        // For example, with `minScore` 0.1 and `marginScale` 2 the thresholds are 0.75 and 0.1. A
        // best score of 0.8 against a benign score of 0.72 gives a margin of 0.08, which is not a
        // match.
        val currentMinScore = MIN_SCORE_DEFAULT + minScore
        val currentMarginScale = MARGIN_FACTOR * marginScale
        val isScam = bestScore >= currentMinScore && margin >= currentMarginScale

        return ScamDetectionResult(
            isScam = isScam,
            scamScore = bestScore,
            controlScore = slScore,
            scoreDelta = margin,
            bestScamMatch = SimilarityMatch(text, bestPhrase, bestScore),
            bestControlMatch = SimilarityMatch(text, slPhrase, slScore),
            processingTimeMs = System.currentTimeMillis() - start
        )
    }

    private fun emptyResult(start: Long) = ScamDetectionResult(
        false, 0f, 0f, 0f, null, null,
        System.currentTimeMillis() - start
    )

    private fun candidatesFor(
        index: Map<ConceptCategory, List<Phrase>>,
        script: ConceptCategory
    ): List<Phrase> {
        // `UNKNOWN` searches every group. A known category with no entry in the map yields no
        // candidates.
        return if (script == ConceptCategory.UNKNOWN) index.values.flatten()
        else index[script] ?: emptyList()
    }

    private fun scorePhrase(phrase: Phrase, tokens: List<String>): Float {
        if (phrase.tokens.isEmpty()) return 0f

        var tokenScoreSum = 0f
        var matched = 0
        for (phraseToken in phrase.tokens) {
            var bestSim = 0f
            for (textToken in tokens) {
                val sim = tokenSimilarity(phraseToken, textToken)
                if (sim > bestSim) bestSim = sim
            }
            if (bestSim >= TOKEN_MATCH_THRESHOLD) {
                matched++
                tokenScoreSum += bestSim
            }
        }

        // Fewer than four matched tokens zero the token score. Phrases shorter than four tokens
        // also have no n-grams, so they always score 0.
        val tokenScore = if (matched < MIN_MATCHED_TOKENS) {
            0f
        } else {
            // Unmatched phrase tokens still count in the divisor. A five-token phrase with four
            // exact matches scores 4/5 = 0.8.
            tokenScoreSum / phrase.tokens.size
        }

        var ngramScore = 0f
        if (phrase.ngrams.isNotEmpty() && tokens.size >= NGRAM_SIZE) {
            for (phraseNgram in phrase.ngrams) {
                // Slides each phrase n-gram over every four-token window of the text, comparing
                // tokens position by position and averaging the four similarities.
                for (start in 0..tokens.size - NGRAM_SIZE) {
                    var sim = 0f
                    for (i in 0 until NGRAM_SIZE) {
                        sim += tokenSimilarity(phraseNgram[i], tokens[start + i])
                    }
                    sim /= NGRAM_SIZE
                    if (sim > ngramScore) ngramScore = sim
                }
            }
        }

        val finalNgramScore = if (ngramScore >= NGRAM_MATCH_THRESHOLD) ngramScore else 0f

        return maxOf(tokenScore, finalNgramScore)
    }

    private fun tokenSimilarity(token1: String, token2: String): Float {
        if (token1 == token2) return 1f
        if (token1.isEmpty() || token2.isEmpty()) return 0f

        val levDist = editDistance(token1, token2)
        val maxLen = max(token1.length, token2.length)
        // For "bank" and "banks", the distance of 1 over a length of 5 gives 0.8.
        val levScore = 1f - (levDist.toFloat() / maxLen)

        val prefixLen = commonPrefixLength(token1, token2)
        // The shared prefix is measured against the shorter token, so "bank" and "banks" score 4/4
        // = 1.0, which beats the edit-distance score.
        val prefixScore = if (prefixLen >= MIN_PREFIX_LENGTH) {
            prefixLen.toFloat() / min(token1.length, token2.length)
        } else {
            0f
        }

        return maxOf(levScore, prefixScore)
    }

    private fun editDistance(s1: String, s2: String): Int {
        if (s1.isEmpty()) return s2.length
        if (s2.isEmpty()) return s1.length

        val len1 = s1.length
        val len2 = s2.length

        // Computes Levenshtein distance with two rows. `prev` holds row i-1, whose entries are the
        // distances from s1's first i-1 characters to each prefix of s2.
        var prev = IntArray(len2 + 1) { it }
        var curr = IntArray(len2 + 1)

        for (i in 1..len1) {
            curr[0] = i

            for (j in 1..len2) {
                val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1

                curr[j] = min(
                    min(
                        curr[j - 1] + 1,
                        prev[j] + 1
                    ),
                    prev[j - 1] + cost
                )
            }

            // Swapping the arrays reuses the old row as the next scratch row. After the last pass,
            // `prev` holds the final row.
            val built = prev
            prev = curr
            curr = built
        }

        return prev[len2]
    }

    private fun commonPrefixLength(s1: String, s2: String): Int {
        val minLen = minOf(s1.length, s2.length)
        var count = 0
        while (count < minLen && s1[count] == s2[count]) count++
        return count
    }

    private class Phrase(
        val original: String,
        val tokens: List<String>,
        val ngrams: List<Array<String>>,
        val script: ConceptCategory
    ) {
        companion object Factory {
            fun create(text: String): Phrase {
                val ptokens = tokenize(text)
                // Builds every run of consecutive tokens. A six-token phrase yields three
                // four-token n-grams.
                val ngrams = if (ptokens.size >= NGRAM_SIZE) {
                    (0..ptokens.size - NGRAM_SIZE).map { i ->
                        Array(NGRAM_SIZE) { j -> ptokens[i + j] }
                    }
                } else emptyList()
                return Phrase(text, ptokens, ngrams, ConceptClassifier.classify(text))
            }
        }
    }
}
