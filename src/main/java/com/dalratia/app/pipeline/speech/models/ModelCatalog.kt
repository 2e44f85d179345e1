/*
 * Maps a locale to a supported model name by exact match first, then by its two-letter prefix.
 */
package com.dalratia.app.pipeline.speech.models

internal object ModelCatalog {
    val SUPPORTED_LANGUAGES = listOf(
        "en-IN", // English - India
        "de", // German
        "en", // English
        "fr",
        "it",
        "ru",
        "es",
        "tr",
        "zh",
        "pt",
        "ca",
        "fa",
        "vi",
    )

    /**
     * "en-IN" matches exactly, "en-US" falls back to "en", and "pt-BR" to "pt". "x" is kept whole,
     * is not found and gives null.
     */
    fun resolveLocale(locale: String): String? {
        if (locale in SUPPORTED_LANGUAGES) {
            return locale
        }
        var lang = locale
        // Locales shorter than two characters are compared unchanged.
        if (locale.length >= 2) {
            lang = locale.substring(0, 2)
        }
        if (lang !in SUPPORTED_LANGUAGES) {
            return null
        }
        return lang
    }

    const val MODEL_DIR = "model-android"
}
