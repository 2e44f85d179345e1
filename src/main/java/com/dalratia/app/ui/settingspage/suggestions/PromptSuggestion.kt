package com.dalratia.app.ui.settingspage.suggestions

import android.content.Context
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.R

class PromptSuggestion(
    val title: String,
    val promptText: String,
    val promptShortSummary: String,
    val key: String
) {
    /**
     * Application context, captured per instance at construction and used only for the custom
     * title.
     */
    val context: Context = ApplicationImpl.getAppContext()
    var customPromptText: String? = null

    /** Returns the custom prompt text if one is set, else the built-in prompt. */
    fun resolvePromptText(): String {
        return customPromptText ?: promptText
    }

    /**
     * Returns the title that should be shown in the bar. A custom prompt that differs from the
     * built-in prompt shows a generic title instead.
     */
    fun getDisplayTitle(): String {
        // A custom text equal to the built-in prompt keeps the original title.
        return if (customPromptText != null && customPromptText != promptText) {
            context.getString(R.string.custom_title)
        } else {
            title
        }
    }
}
