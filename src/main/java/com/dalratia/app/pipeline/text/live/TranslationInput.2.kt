package com.dalratia.app.pipeline.text.live

/**
 * previous and glossary default to empty, so only target and lines are required.
 */
data class TranslationInput(
    val target: String,
    val lines: List<TrLine>,
    val previous: List<TrPair> = emptyList(),
    val glossary: List<String> = emptyList(),
)
