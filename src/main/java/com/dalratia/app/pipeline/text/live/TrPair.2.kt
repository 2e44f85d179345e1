package com.dalratia.app.pipeline.text.live

/**
 * A source text paired with its translation.
 */
data class TrPair(
    val source: String,
    val translation: String,
)
