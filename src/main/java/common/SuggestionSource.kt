package common

import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestion

/** Supplies the prompt suggestions a list shows. */
fun interface SuggestionSource {
    fun getSuggestions(): List<PromptSuggestion>?
}
