/*
 * Turns a live snapshot into display rows: one row per caption, then an optional interim row.
 * Caption rows depend on the translation state, falling back on a base-language comparison against
 * the target; the interim row is either a text-less speaking placeholder or the plain interim
 * text.
 */
package com.dalratia.app.ui.live

import app.velmenex.live.LiveSnapshot

object LiveTranslationMapper {
    fun maxRevision(s: LiveSnapshot): Int {
        // Highest caption seq, or 0 when there are no captions.
        return s.captions.maxOfOrNull(LiveSnapshot.Caption::seq) ?: 0
    }

    fun buildRows(s: LiveSnapshot): List<LiveRow> {
        // One extra slot for the interim row that may follow the captions.
        val rows = ArrayList<LiveRow>(s.captions.size + 1)
        s.captions.forEach { caption ->
            rows.add(mapItemState(caption, s.target))
        }
        buildInterimRow(s.interim, s.target)?.let(rows::add)
        return rows
    }

    fun mapItemState(item: LiveSnapshot.Caption, currentLang: String): LiveRow {
        val foreign = isForeignLanguage(item.lang, currentLang)
        return when (item.trState) {
            "same" -> LiveRow(item.seq.toLong(), LiveRow.Status.FINAL, item.text, false, item.lang)
            "ok" -> {
                // A translation that is null or blank is shown as pending instead of as an empty
                // translated row.
                val translated = item.tr?.takeIf(String::isNotBlank)
                if (translated != null) {
                    LiveRow(item.seq.toLong(), LiveRow.Status.TRANSLATED, translated, true, item.lang)
                } else {
                    LiveRow(item.seq.toLong(), LiveRow.Status.PENDING, "", true, item.lang)
                }
            }
            "pending" -> LiveRow(item.seq.toLong(), LiveRow.Status.PENDING, "", true, item.lang)
            "failed" -> LiveRow(item.seq.toLong(), LiveRow.Status.FAILED, "", true, item.lang)
            else -> {
                if (foreign) {
                    LiveRow(item.seq.toLong(), LiveRow.Status.FOREIGN, "", true, item.lang)
                } else {
                    LiveRow(item.seq.toLong(), LiveRow.Status.FINAL, item.text, false, item.lang)
                }
            }
        }.copy(endMs = item.endMs)
    }

    fun buildInterimRow(interim: LiveSnapshot.Interim?, currentLang: String): LiveRow? {
        if (interim == null) {
            return null
        }
        // Any speaking interim, or non-empty text in another language, yields a text-less SPEAKING
        // row with id -1.
        if (interim.speaking || (interim.text.isNotEmpty() && isForeignLanguage(interim.lang, currentLang))) {
            return LiveRow(-1, LiveRow.Status.SPEAKING, "", true, interim.lang)
        }
        if (interim.text.isBlank()) {
            return null
        }
        return LiveRow(-1, LiveRow.Status.INTERIM, interim.text, false, interim.lang)
    }

    fun isForeignLanguage(a: String?, b: String?): Boolean {
        val left = normalizeLanguage(a)
        val right = normalizeLanguage(b)
        // Empty on either side never counts as foreign; "en-US" and "en_GB" both reduce to "en"
        // and match, while "en" and "de" do not.
        return left.isNotEmpty() && right.isNotEmpty() && left != right
    }

    // Reduces a language tag to its lowercase base language.
    fun normalizeLanguage(value: String?): String {
        return value.orEmpty()
            .trim()
            .substringBefore('-')
            .substringBefore('_')
            .lowercase()
    }
}
