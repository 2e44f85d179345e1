package com.dalratia.app.pipeline.text.embeddings

import com.google.gson.JsonParser
import java.io.File

/**
 * Scores text with a [ScamClassifier] and reports the outcome as a
 * [ScamDetectionResult].
 */
class ScamClassifierDetector(
    private val classifier: ScamClassifier,
    threshold: Float = DEFAULT_THRESHOLD,
) {
    /**
     * This is volatile, so a threshold set from another thread is seen by the next analyzeText.
     */
    @Volatile var threshold: Float = threshold

    suspend fun analyzeText(window: String): ScamDetectionResult {
        val start = System.currentTimeMillis()
        val scamProb = classifier.score(window)
        // A probability equal to the threshold counts as scam.
        val isScam = scamProb >= threshold
        // A classifier has no control match — derive the control score
        // from the scam probability.
        val controlScore = 1f - scamProb
        // This maps [0, 1] to [-1, 1] and equals scamScore minus controlScore. For example, 0.8
        // gives 0.6.
        val delta = 2f * scamProb - 1f
        return ScamDetectionResult(
            isScam = isScam,
            scamScore = scamProb,
            controlScore = controlScore,
            scoreDelta = delta,
            bestScamMatch = SimilarityMatch(window, MODEL_NAME, scamProb),
            bestControlMatch = null,
            processingTimeMs = System.currentTimeMillis() - start,
        )
    }

    companion object {
        const val MODEL_NAME = "classifier:ml6-enru-v7tw-w150"
        const val DEFAULT_THRESHOLD = 0.5f

        /**
         * Reads the `threshold` field out of a JSON config file.
         * Returns null if the file can't be read, no threshold field is
         * present or the value is not strictly between 0 and 1 (caller
         * falls back to [DEFAULT_THRESHOLD]).
         */
        fun loadThreshold(config: File): Float? = try {
            val n = JsonParser.parseString(config.readText())
                .asJsonObject
            val t = n.get("threshold")?.asFloat
            // Both bounds are excluded, so 0 and 1 give null.
            t?.takeIf { it > 0f && it < 1f }
        } catch (e: Exception) {
            // Any read, parse or type error, including non-object JSON, gives null.
            null
        }
    }
}
