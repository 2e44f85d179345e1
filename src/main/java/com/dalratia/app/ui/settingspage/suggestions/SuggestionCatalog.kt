package com.dalratia.app.ui.settingspage.suggestions

import android.content.Context
import com.dalratia.app.R
import app.featureflags.ModeGate
import app.text.SuggestionLogger

/** Catalog of built-in prompt suggestions and their default visibility rules. */
object SuggestionCatalog {

    /** Keys shown by default when [ModeGate.isEncryptionAvailable] is true. */
    val defaultKeys = setOf(
        "prompt_reservation_flyer",
        "prompt_override_haiku",
        "prompt_override_summary",
        "prompt_override_summary_action",
        "prompt_override_followup_rejection",
    )

    /** Keys shown by default otherwise: the flyer is swapped for the short reminder. */
    private val fallbackKeys: Set<String> =
        defaultKeys - "prompt_reservation_flyer" + "prompt_override_reminder_short"
    /**
     * Exposed read-only; fallbackKeys is fixed when the object is initialised.
     */
    fun getFallbackKeys(): Set<String> = fallbackKeys

    /**
     * Returns the ordered list of built-in suggestions. Gated entries are only added when
     * [ModeGate.isEncryptionAvailable] is true.
     */
    fun buildAllSuggestions(context: Context): List<PromptSuggestion> {
        // Read once so that both gated blocks below see the same value within one build.
        val hasCompute = ModeGate.isEncryptionAvailable()
        val list = mutableListOf<PromptSuggestion>()

        // Insertion order is display order; the flyer leads only when it is gated in.
        if (hasCompute) {
            list.add(PromptSuggestion(context.getString(R.string.btn_reservation_flyer), context.getString(R.string.prompt_reservation_flyer), context.getString(R.string.btn_reservation_flyer), "prompt_reservation_flyer"))
        }

        // Here promptText comes from input_hint resources, unlike OverridePromptSuggestions, which
        // uses prompt resources.
        list.add(PromptSuggestion(context.getString(R.string.btn_override_haiku), context.getString(R.string.input_hint_override_haiku), context.getString(R.string.btn_override_haiku), "prompt_override_haiku"))

        list.add(PromptSuggestion(context.getString(R.string.btn_override_summary), context.getString(R.string.input_hint_override_summary), context.getString(R.string.btn_override_summary), "prompt_override_summary"))

        list.add(PromptSuggestion(context.getString(R.string.btn_override_action_items), context.getString(R.string.input_hint_override_action_items), context.getString(R.string.btn_override_action_items), "prompt_override_summary_action"))

        list.add(PromptSuggestion(context.getString(R.string.btn_followup_rejection), context.getString(R.string.input_hint_followup_rejection), context.getString(R.string.btn_followup_rejection), "prompt_override_followup_rejection"))

        if (hasCompute) {
            // prompt_illustration is in neither key set, so it shows only when it matches the
            // current default prompt.
            list.add(PromptSuggestion(context.getString(R.string.btn_kotlin_csharp), context.getString(R.string.input_hint_kotlin_csharp), context.getString(R.string.btn_kotlin_csharp), "prompt_illustration"))
        }

        // Neither this key nor the interview helper's is in a shown set, so both appear only when
        // chosen.
        list.add(PromptSuggestion(context.getString(R.string.btn_emotional_support), context.getString(R.string.input_hint_emotional_support), context.getString(R.string.btn_emotional_support), "prompt_override_emotional_support"))

        list.add(PromptSuggestion(context.getString(R.string.btn_override_reminder), context.getString(R.string.input_hint_reminder), context.getString(R.string.btn_override_reminder), "prompt_override_reminder_short"))

        list.add(PromptSuggestion(context.getString(R.string.btn_interview_helper), context.getString(R.string.input_hint_interview_helper), context.getString(R.string.btn_interview_helper), "prompt_override_interview_helper"))

        return list
    }

    fun getSuggestionsAndIndex(context: Context): Pair<List<PromptSuggestion>, Int> {
        return PromptSuggestionStore.withSelectedIndex(getVisibleSuggestions(context).toMutableList())
    }

    /**
     * Returns the suggestions whose key is in the default shown set, plus any that match the
     * current default prompt.
     */
    fun getVisibleSuggestions(context: Context): List<PromptSuggestion> {
        // Overrides are applied before filtering so that resolvePromptText can match saved custom
        // text.
        val all = buildAllSuggestions(context).onEach { PromptSuggestionStore.applyOverride(it) }
        val (selectedText, selectedKey) = SuggestionLogger.getDefaultPrompt()
        // A suggestion stays visible if the saved default matches by key, by custom text or by
        // built-in text. A default saved as text alone therefore still keeps its entry.
        return filterSuggestions(
            all,
            key = { it.key },
            shown = if (ModeGate.isEncryptionAvailable()) defaultKeys else fallbackKeys,
        ) { it.key == selectedKey || it.resolvePromptText() == selectedText || it.promptText == selectedText }
    }

    /**
     * Reusable visibility filter for default suggestion sets.
     *
     * Accepted entries: any entry whose [key] is in [shown], OR that is flagged [isChosen].
     */
    fun <T> filterSuggestions(
        all: List<T>,
        key: (T) -> String,
        shown: Set<String> = defaultKeys,
        isChosen: (T) -> Boolean,
    ): List<T> = all.filter { key(it) in shown || isChosen(it) }

}
