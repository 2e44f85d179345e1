/*
 * Pairs one text with a reference string and their similarity score.
 */
package com.dalratia.app.pipeline.text.embeddings

data class SimilarityMatch(
    val text: String,
    val reference: String,
    val similarity: Float,
)
