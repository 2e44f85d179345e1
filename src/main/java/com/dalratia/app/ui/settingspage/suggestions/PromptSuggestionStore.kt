package com.dalratia.app.ui.settingspage.suggestions

/** The prompt suggestions of the settings page. */
object PromptSuggestionStore {

    /** Keys of the suggestions whose result is a picture rather than text. */
    private const val ILLUSTRATION_PREFIX = "illustration"

    fun hasIllustration(key: String?): Boolean = key != null && key.startsWith(ILLUSTRATION_PREFIX)
}
