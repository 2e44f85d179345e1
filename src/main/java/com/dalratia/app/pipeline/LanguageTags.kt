package com.dalratia.app.pipeline

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.core.os.LocaleListCompat
import com.dalratia.app.ApplicationImpl
import java.util.Locale

/**
 * Preferred languages of the device (system locales first, then IME-enabled tags).
 */
class LanguageTags {
    /** First preferred tag, or [DEFAULT_LANGUAGE_TAG] when there is none. */
    val languageTag: String = preferredLanguages.firstOrNull() ?: DEFAULT_LANGUAGE_TAG

    /** Current-locale language code (primary language subtag of the preferred tag). */
    val languageCode: String
        get() = languageTag.substringBefore('-')

    /**
     * Ordered BCP-47 tags: system locales first ([LocaleListCompat.getDefault]), then
     * [InputMethodManager] subtype languages appended if not already present.
     */
    companion object LanguageSource {
        const val DEFAULT_LANGUAGE_TAG = "en-US"
        /** The language of the bundled English model. */
        const val englishTextLanguage = "en"

        // Built once when the companion loads, so its languageTag keeps the locales of that moment
        // and misses later changes.
        @JvmField
        val instance = LanguageTags()

        @JvmStatic
        val preferredLanguages: List<String>
            get() {
                val system = systemLanguages
                // System tags keep priority, and an IME tag is added only if that exact string is
                // absent. For example, [en-US] plus [en-US, de-DE] gives [en-US, de-DE].
                return system + inputMethodLanguages.filterNot { it in system }
            }

        @JvmStatic
        val inputMethodLanguages: List<String>
            get() = enabledInputMethodLanguages

        @JvmStatic
        val systemLanguages: List<String>
            get() = systemLocaleTags.ifEmpty { listOf(Locale.getDefault().toLanguageTag()) }

        /** Keyboard subtype languages of the enabled input methods, normalized and deduplicated. */
        val enabledInputMethodLanguages: List<String>
            get() {
                val imm = ApplicationImpl.getAppContext()
                    ?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    ?: return emptyList()
                // Only keyboard subtypes count. An empty languageTag falls back to the older
                // locale string, whose "en_US" form becomes "en-US".
                val tags = imm.enabledInputMethodList.flatMap { method ->
                    imm.getEnabledInputMethodSubtypeList(method, true)
                        .filter { it.mode == "keyboard" }
                        .mapNotNull { subtype ->
                            (if (subtype.languageTag.isNotEmpty())
                                subtype.languageTag
                            else
                                @Suppress("DEPRECATION") subtype.locale
                            )
                                .takeIf { it.isNotEmpty() }
                                ?.replace('_', '-')
                        }
                }.distinct()
                if (tags.isEmpty()) return emptyList()
                // Parsing through LocaleListCompat normalizes the tags, and entries that come back
                // as "und" are dropped.
                return LocaleListCompat.forLanguageTags(tags.joinToString(","))
                    .let { list -> (0 until list.size()).map { list[it]!!.toLanguageTag() } }
                    .filter { it.isNotEmpty() && it != "und" }
            }

        val systemLocaleTags: List<String>
            get() {
                val list: LocaleListCompat = LocaleListCompat.getDefault()
                return (0 until list.size())
                    .map { list[it]!!.toLanguageTag() }
                    .distinct()
            }
    }
}
