package com.dalratia.app.pipeline.text.live

/**
 * Everything one translation run sees.
 *
 * @property target the code of the language lines are translated into.
 * @property lines the lines to translate.
 * @property previous the last already translated lines, most recent last, as context.
 * @property glossary names heard on the call, spelled as they should be written.
 *
 * previous and glossary default to empty, so only target and lines are required.
 */
data class TranslationInput(
    val target: String,
    val lines: List<TrLine>,
    val previous: List<TrPair> = emptyList(),
    val glossary: List<String> = emptyList(),
)
