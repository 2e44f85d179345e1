package app.text

import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestionStore

/**
 * Keeps the current default prompt: the text of the prompt suggestion picked last and its key, stored
 * in the settings (currentPrompt, currentPromptSuggestionKey).
 */
object SuggestionLogger {

    /** Stores [text] as the current prompt and [key] as the suggestion it came from. */
    @JvmStatic
    fun logSuggestion(text: String, key: String?) {
        SettingsDataStore.setCurrentPrompt(text)
        SettingsDataStore.setCurrentPromptSuggestionKey(key)
    }

    /** The current prompt and its suggestion key (null when none is stored). */
    @JvmStatic
    fun getDefaultPrompt(): Pair<String, String?> =
        Pair(SettingsDataStore.getCurrentPrompt(), SettingsDataStore.getCurrentPromptSuggestionKey().ifEmpty { null })

    /** Whether illustration mode is on: the current prompt is one that makes a picture of the note. */
    @JvmStatic
    fun isEnabled(): Boolean = PromptSuggestionStore.hasIllustration(SettingsDataStore.getCurrentPromptSuggestionKey())

    /** Whether prompt and mode changes are held back; nothing holds them back in this build. */
    @JvmStatic
    fun isSuppressed(): Boolean = false
}
