/*
 * Builds the live prompt suggestions from string resources and passes each one through
 * PromptSuggestionStore.applyOverride. The translate entry's prompt is filled in with a language
 * name taken from the saved language token. getSuggestionsAndIndex, findPromptForKey and
 * getDefaultPrompt all rebuild the whole list on every call rather than caching it.
 */
package com.dalratia.app.ui.settingspage.suggestions

import android.content.Context
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.R
import java.util.Locale
import app.text.SuggestionLogger

/** Built-in live prompt suggestions. */
object LivePromptSuggestions {

    const val summarizeKey = "prompt_live_summarize"
    const val translateKey = "prompt_live_translate"
    const val simplifyKey = "prompt_live_simplify"
    const val talkingPointsKey = "prompt_live_talking_points"
    const val deescalateKey = "prompt_live_deescalate"

    /**
     * findPromptForKey and getDefaultPrompt check membership in this set to decide whether a key
     * counts as live.
     */
    val liveKeys =
        setOf(summarizeKey, translateKey, simplifyKey, talkingPointsKey, deescalateKey)

    fun getSuggestionsAndIndex(context: Context): Pair<List<PromptSuggestion>, Int> {
        return PromptSuggestionStore.withSelectedIndex(buildSuggestions(context).toMutableList())
    }

    fun findPromptForKey(context: Context, key: String?): String? {
        // Only built-in live keys without a saved override resolve to their built-in prompt text.
        if (key == null || key !in liveKeys || PromptSuggestionStore.hasOverride(key)) return null
        // Rebuilds the full list to look up one key, so a key with no built entry yields null.
        return buildSuggestions(context).find { it.key == key }?.promptText
    }

    fun buildSuggestions(context: Context): List<PromptSuggestion> {
        // Translate target language, falling back to the default when the saved code is blank.
        val languageCode = SettingsDataStore.getLanguageToken()
        val translateTitle = context.getString(R.string.btn_live_translate)
        val appLanguageFallback = context.getString(R.string.key_translated_app_language)
        val name = resolveLanguageName(languageCode, appLanguageFallback)
        // The language name fills the prompt's format argument, which is why this entry is built
        // here directly and not through buildSuggestion.
        val translatePrompt = context.getString(R.string.prompt_live_translate, name)
        // List order is the display order: talking points, translate, summarize, then de-escalate.
        return listOf(
            buildSuggestion(context, R.string.btn_live_talking_points, R.string.prompt_live_talking_points, talkingPointsKey),
            PromptSuggestion(translateTitle, translatePrompt, translateTitle, translateKey),
            buildSuggestion(context, R.string.btn_live_summarize, R.string.prompt_live_summarize, summarizeKey),
            buildSuggestion(context, R.string.btn_emotional_support, R.string.prompt_live_deescalate, deescalateKey),
        ).onEach { PromptSuggestionStore.applyOverride(it) }
    }

    private fun buildSuggestion(
        context: Context,
        titleRes: Int,
        promptRes: Int,
        key: String,
    ): PromptSuggestion {
        val title = context.getString(titleRes)
        val promptText = context.getString(promptRes)
        // The title also serves as the short summary.
        return PromptSuggestion(title, promptText, title, key)
    }

    fun getDefaultPrompt(context: Context): String {
        val (defaultText, defaultKey) = SuggestionLogger.getDefaultPrompt()
        // A stored default with a null key or a key that is not live is ignored.
        if (defaultKey != null && defaultKey in liveKeys) {
            return defaultText
        }
        // Otherwise fall back to the summarize suggestion.
        return buildSuggestions(context)
            .first { it.key == summarizeKey }
            .resolvePromptText()
    }

    /**
     * Example: code "de" with lang "en" gives "German". A blank code uses lang itself as the
     * target. A tag such as "xx" displays as "xx", which equals the target, so the raw code comes
     * back.
     */
    fun resolveLanguageName(code: String, lang: String): String {
        val target = code.ifBlank { lang }
        val resolved = Locale.forLanguageTag(target).getDisplayLanguage(Locale.forLanguageTag(lang))
        return if (resolved.isNullOrBlank() || resolved.equals(target, ignoreCase = true)) target else resolved
    }
}
