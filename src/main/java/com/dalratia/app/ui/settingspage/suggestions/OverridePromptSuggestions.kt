/*
 * Builds a fixed set of five override suggestions from string resources and passes each one
 * through PromptSuggestionStore.applyOverride. getSuggestionsAndIndex hands a mutable copy of that
 * list to PromptSuggestionStore.withSelectedIndex, which returns the list together with an index.
 */
package com.dalratia.app.ui.settingspage.suggestions

import android.content.Context
import com.dalratia.app.R

/** Override prompt suggestion set. */
object OverridePromptSuggestions {
    fun getSuggestionsAndIndex(context: Context): Pair<List<PromptSuggestion>, Int> {
        return PromptSuggestionStore.withSelectedIndex(buildSuggestions(context).toMutableList())
    }

    fun buildSuggestions(context: Context): List<PromptSuggestion> {
        // The order here is the display order, and each title string is fetched twice so it can
        // serve as both title and short summary. Two keys differ from their resource names,
        // "prompt_override_reminder_short" and "prompt_override_summary_action", and they match
        // the keys in SuggestionCatalog's default sets.
        return mutableListOf(
            PromptSuggestion(context.getString(R.string.btn_override_summary), context.getString(R.string.prompt_override_summary_text), context.getString(R.string.btn_override_summary), "prompt_override_summary"),
            PromptSuggestion(context.getString(R.string.btn_override_quote), context.getString(R.string.prompt_override_quote), context.getString(R.string.btn_override_quote), "prompt_override_quote"),
            PromptSuggestion(context.getString(R.string.btn_override_haiku), context.getString(R.string.prompt_override_haiku), context.getString(R.string.btn_override_haiku), "prompt_override_haiku"),
            PromptSuggestion(context.getString(R.string.btn_override_reminder), context.getString(R.string.prompt_override_reminder), context.getString(R.string.btn_override_reminder), "prompt_override_reminder_short"),
            PromptSuggestion(context.getString(R.string.btn_override_action_items), context.getString(R.string.prompt_override_action_items), context.getString(R.string.btn_override_action_items), "prompt_override_summary_action"),
        ).onEach { PromptSuggestionStore.applyOverride(it) }
    }
}
