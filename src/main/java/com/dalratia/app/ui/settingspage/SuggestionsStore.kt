package com.dalratia.app.ui.settingspage

import analytics.AnalyticsLogger
import android.content.Context
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.pipeline.PipelineMode
import com.dalratia.app.ui.settingspage.suggestions.LivePromptSuggestions
import com.dalratia.app.ui.settingspage.suggestions.OverridePromptSuggestions
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestion
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestionStore
import com.dalratia.app.ui.settingspage.suggestions.SuggestionCatalog
import app.featureflags.ModeGate
import app.text.SuggestionLogger

/**
 * Owns the prompt suggestions lifecycle: population, mode switching, selection state,
 * encryption auto-selection, and offline/live mode tracking.
 * Fires [onChange] when data changes that require UI refresh.
 */
class SuggestionsStore(private val context: Context) {

    /**
     * There is a single listener, so assigning a new one replaces the previous one.
     */
    var onChange: (() -> Unit)? = null

    var currentMode = PromptSuggestionStore.activeMode()
        private set

    // Per-mode state: stores each mode's items and selection independently.
    private val onlineState = ModeState()
    private val offlineState = ModeState()
    private val liveState = ModeState()

    /** Saved encryption mode — restored when a non-streaming suggestion is selected. */
    private var savedEncryptionMode: PipelineMode? = null

    init {
        for (mode in PromptSuggestionStore.Mode.values()) {
            populateMode(mode)
        }
    }

    fun getModeState(mode: PromptSuggestionStore.Mode): ModeState = when (mode) {
        PromptSuggestionStore.Mode.ONLINE -> onlineState
        PromptSuggestionStore.Mode.OFFLINE -> offlineState
        PromptSuggestionStore.Mode.LIVE -> liveState
    }

    private fun populateMode(mode: PromptSuggestionStore.Mode) {
        val (items, index) = when (mode) {
            PromptSuggestionStore.Mode.ONLINE -> SuggestionCatalog.getSuggestionsAndIndex(context)
            PromptSuggestionStore.Mode.OFFLINE -> OverridePromptSuggestions.getSuggestionsAndIndex(context)
            PromptSuggestionStore.Mode.LIVE -> LivePromptSuggestions.getSuggestionsAndIndex(context)
        }
        getModeState(mode).items = items
        getModeState(mode).index = index
    }

    val currentState: ModeState get() = getModeState(currentMode)
    val currentItems: List<PromptSuggestion> get() = currentState.items
    val currentIndex: Int get() = currentState.index

    /**
     * Select the suggestion at [position] in the current mode's item list,
     * logging the click and applying encryption auto-selection if applicable.
     * Reports the selection to analytics when [logSelection] is set.
     */
    fun selectItem(position: Int, logSelection: Boolean) {
        // position must lie within currentItems, or the list access throws.
        val suggestion = currentItems[position]
        SuggestionLogger.logSuggestion(suggestion.resolvePromptText(), suggestion.key)

        // The encryption mode is switched automatically only outside offline mode and when
        // encryption is available.
        if (!isOfflineMode() && ModeGate.isEncryptionAvailable()) {
            val isStreaming = PromptSuggestionStore.isStreaming(suggestion.key)
            val currentMode = SettingsDataStore.processingMode
            if (isStreaming) {
                // The mode is saved only when it actually changes. A second streaming pick
                // therefore cannot overwrite the saved mode with UNENCRYPTED_MODE.
                if (currentMode != PipelineMode.UNENCRYPTED_MODE) {
                    savedEncryptionMode = currentMode
                    SettingsDataStore.setDataProcessingMode(PipelineMode.UNENCRYPTED_MODE)
                    onChange?.invoke()
                }
            } else {
                val saved = savedEncryptionMode
                // The saved mode is restored once and then cleared. A non-streaming pick with
                // nothing saved leaves the mode alone.
                if (saved != null) {
                    SettingsDataStore.setDataProcessingMode(saved)
                    savedEncryptionMode = null
                    onChange?.invoke()
                }
            }
        }
        if (logSelection) {
            AnalyticsLogger.logPromptSettings(
                suggestion.key,
                suggestion.customPromptText != null,
            )
        }
    }

    /**
     * Update the prompt text for the suggestion at [position], or reset to default if
     * [newText] is null/blank or equals the default text.
     * Returns true if the suggestion was changed; false if the text matches the default and
     * the suggestion was already default.
     */
    fun updatePrompt(newText: String?, position: Int): Boolean {
        val suggestion = currentItems[position]
        // Null counts as empty, and both sides are trimmed of characters up to ' '. For example, "
        // Hi " matches a default of "Hi" and resets the suggestion.
        if ((newText?.trim { it <= ' ' } ?: "") == suggestion.promptText.trim { it <= ' ' }.toString()) {
            if (suggestion.customPromptText == null) {
                return false
            }
            suggestion.customPromptText = null
        } else {
            // Blank text clears the custom prompt. Any other text is stored untrimmed.
            suggestion.customPromptText = if (newText.isNullOrBlank()) null else newText
        }
        PromptSuggestionStore.saveSuggestion(suggestion)
        SuggestionLogger.logSuggestion(suggestion.resolvePromptText(), suggestion.key)
        AnalyticsLogger.logPromptSettings(
            suggestion.key,
            suggestion.customPromptText != null,
        )
        return true
    }

    fun isOfflineMode(): Boolean = SettingsDataStore.processingMode == PipelineMode.OFFLINE_MODE

    /**
     * Reset the store to the current mode and populate its items.
     * Returns the selected index of the new mode.
     */
    fun resetMode(): Int {
        // Only the new current mode is repopulated. The other modes keep the state from their last
        // population.
        currentMode = PromptSuggestionStore.activeMode()
        populateMode(currentMode)
        // Nothing is logged when the index is out of range, the key is null, or the key is
        // "prompt_override_custom".
        currentItems.getOrNull(currentIndex)
            ?.takeIf { it.key != null && it.key != "prompt_override_custom" }
            ?.let { suggestion ->
                SuggestionLogger.logSuggestion(suggestion.resolvePromptText(), suggestion.key)
            }
        return currentIndex
    }

    class ModeState {
        var items: List<PromptSuggestion> = emptyList()
        /**
         * -1 stands until populateMode assigns an index.
         */
        var index: Int = -1
    }
}
