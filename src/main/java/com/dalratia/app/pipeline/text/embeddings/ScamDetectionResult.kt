package com.dalratia.app.pipeline.text.embeddings

/** Scam classification outcome with diagnostic scores and timing. */
data class ScamDetectionResult(
    val isScam: Boolean,
    val scamScore: Float,
    val controlScore: Float,
    val scoreDelta: Float,
    val bestScamMatch: SimilarityMatch?,
    val bestControlMatch: SimilarityMatch?,
    val processingTimeMs: Long,
)
