package com.dalratia.app.ui.settingspage.suggestions

import android.content.Context
import android.content.SharedPreferences
import app.text.SuggestionLogger
import app.velmenex.live.LiveModeGate
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.pipeline.PipelineMode

/**
 * The prompt suggestion sets' shared state: which set is active, the user's edited prompt text per
 * suggestion key (kept in SharedPreferences), and which suggestion is the selected one.
 */
object PromptSuggestionStore {

    /** The suggestion sets: online (SuggestionCatalog), offline (OverridePromptSuggestions), live. */
    enum class Mode { ONLINE, OFFLINE, LIVE }

    private const val PREFS_NAME = "prompt_suggestion_overrides"

    /** Suggestions that make a picture rather than text. */
    private val illustrationKeys = setOf("prompt_reservation_flyer", "prompt_illustration")

    private fun prefs(): SharedPreferences =
        ApplicationImpl.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Live while live mode is available and on; otherwise offline or online by the processing mode. */
    fun activeMode(): Mode = when {
        LiveModeGate.isAvailable() && SettingsDataStore.isLiveModeOn() -> Mode.LIVE
        SettingsDataStore.processingMode == PipelineMode.OFFLINE_MODE -> Mode.OFFLINE
        else -> Mode.ONLINE
    }

    /** Sets the suggestion's custom prompt to the edit saved for its key, if any. */
    fun applyOverride(suggestion: PromptSuggestion) {
        prefs().getString(suggestion.key, null)?.let { suggestion.customPromptText = it }
    }

    fun hasOverride(key: String): Boolean = prefs().contains(key)

    /** Live prompts stream their answer during the call. */
    fun isStreaming(key: String?): Boolean = key in LivePromptSuggestions.liveKeys

    fun hasIllustration(key: String?): Boolean = key in illustrationKeys

    /** Saves the suggestion's custom prompt under its key, or forgets it when there is none. */
    fun saveSuggestion(suggestion: PromptSuggestion) {
        val custom = suggestion.customPromptText
        if (custom == null) {
            prefs().edit().remove(suggestion.key).apply()
        } else {
            prefs().edit().putString(suggestion.key, custom).apply()
        }
    }

    /**
     * Pairs the list with the index of the current default prompt's suggestion: by key, else by
     * prompt text, else the first.
     */
    fun withSelectedIndex(list: MutableList<PromptSuggestion>): Pair<List<PromptSuggestion>, Int> {
        val (text, key) = SuggestionLogger.getDefaultPrompt()
        var index = list.indexOfFirst { key != null && it.key == key }
        if (index < 0) index = list.indexOfFirst { it.resolvePromptText() == text }
        return Pair(list, index.coerceAtLeast(0))
    }
}
