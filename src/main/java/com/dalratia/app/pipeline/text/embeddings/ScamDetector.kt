/*
 * Scores a text window by encoding it and taking the best cosine match among the scam references
 * and among the control references. A window counts as a scam only when the scam score clears a
 * floor and also leads the control score by a margin. The two setters adjust these tests for later
 * analyzeText calls.
 */
package com.dalratia.app.pipeline.text.embeddings

import com.ml.shubham0204.sentence_embeddings.SentenceEmbedding

/**
 * Embedding detector: a window is encoded and compared (cosine) with the scam and control reference
 * embeddings; it is a scam when the best scam match is close enough and ahead of the best control match.
 */
class ScamDetector(private val sentenceEmbedding: SentenceEmbedding, private val repository: EmbeddingsRepository) {
    /**
     * Added to MIN_SIMILARITY; 0.1 raises the floor from 0.5 to 0.6.
     */
    private var fireShift = 0f
    /**
     * Scales MARGIN; 2 demands a lead of 0.10.
     */
    private var marginMultiplier = 1f

    fun setFireShift(shift: Float) { fireShift = shift }

    fun setMarginMultiplier(multiplier: Float) { marginMultiplier = multiplier }

    suspend fun analyzeText(text: String): ScamDetectionResult {
        val start = System.currentTimeMillis()
        val vector = sentenceEmbedding.encode(text)
        val (scams, controls) = repository.getEmbeddingsPair()
        val scam = best(vector, scams)
        val control = best(vector, controls)
        val scamScore = scam?.second ?: 0f
        val controlScore = control?.second ?: 0f
        val delta = scamScore - controlScore
        // Example: scam 0.62 and control 0.55 give delta 0.07, so the window is a scam; a control
        // of 0.60 leaves 0.02, so it is not.
        return ScamDetectionResult(
            isScam = scamScore >= MIN_SIMILARITY + fireShift && delta >= MARGIN * marginMultiplier,
            scamScore = scamScore,
            controlScore = controlScore,
            scoreDelta = delta,
            bestScamMatch = scam?.let { SimilarityMatch(text, it.first, it.second) },
            bestControlMatch = control?.let { SimilarityMatch(text, it.first, it.second) },
            processingTimeMs = System.currentTimeMillis() - start,
        )
    }

    /**
     * An empty map gives null, which analyzeText scores as 0; on a tie the first maximum is kept.
     */
    private fun best(vector: FloatArray, references: Map<String, FloatArray>): Pair<String, Float>? =
        references.map { (key, ref) -> key to cosine(vector, ref) }.maxByOrNull { it.second }

    private fun cosine(a: FloatArray, b: FloatArray): Float {
        var dot = 0f
        var na = 0f
        var nb = 0f
        // When the lengths differ, only the shared prefix is compared.
        for (i in 0 until minOf(a.size, b.size)) {
            dot += a[i] * b[i]
            na += a[i] * a[i]
            nb += b[i] * b[i]
        }
        // A zero vector scores 0 instead of dividing by zero.
        return if (na == 0f || nb == 0f) 0f else dot / kotlin.math.sqrt(na * nb)
    }

    companion object {
        const val MIN_SIMILARITY = 0.5f
        const val MARGIN = 0.05f
    }
}
