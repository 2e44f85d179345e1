package com.dalratia.app.ui.live

internal object LiveTextTiming {
    const val BASE_MS: Long = 4000
    const val PER_CHAR_MS: Long = 60
    const val MAX_MS: Long = 12000
    /** Альфы «состарившихся» строк, от самой свежей к старым; индекс зажимается в 0..[ALPHA_LEVELS.lastIndex]. */
    val ALPHA_LEVELS: FloatArray = floatArrayOf(0.32f, 0.24f, 0.18f, 0.13f)
    data class Look(val clarity: Float, val alpha: Float)

    fun lookAt(stepsBack: Int): Look {
        // Clarity is always 0; a negative stepsBack clamps to alpha 0.32, and 3 or more clamps to
        // 0.13.
        return Look(clarity = 0f, alpha = ALPHA_LEVELS[stepsBack.coerceIn(0, ALPHA_LEVELS.lastIndex)])
    }

    /**
     * For 50 chars, 4000 + 50*60 = 7000 ms; from 134 chars on, the 12000 cap applies.
     */
    fun delayForText(text: String): Long = minOf(BASE_MS + text.length * PER_CHAR_MS, MAX_MS)

    /** На сколько строк [index] отстоит от [lastActive]; для скрытой строки — 0. */
    fun idleDelay(rows: List<LiveRow>, index: Int, lastActive: Int): Int =
        if (rows[index].hidden) 0 else maxOf(lastActive - index, 0)

    /** Индекс последней видимой строки; `-1` если все скрыты. */
    fun lastActiveIndex(rows: List<LiveRow>): Int =
        rows.indexOfLast { !it.hidden }

    /**
     * Собирает обрезанный текст видимых строк, закончившихся позже [backForward]:
     *
     * - берутся только непустые [LiveRow.Status.FINAL] и [LiveRow.Status.TRANSLATED];
     * - сбор останавливается на первой строке [LiveRow.Status.PENDING].
     *
     * Возвращает тексты и новую отметку времени.
     */
    fun collectFinalText(rows: List<LiveRow>, backForward: Long): Pair<List<String>, Long> {
        val out = mutableListOf<String>()
        var newBackForward = backForward
        for (r in rows) {
            if (r.hidden || r.endMs <= newBackForward) continue
            // The mark stops before a pending row, so that row and all later rows are read again
            // on the next call.
            if (r.status == LiveRow.Status.PENDING) break
            if ((r.status == LiveRow.Status.FINAL || r.status == LiveRow.Status.TRANSLATED) && r.text.isNotBlank()) {
                out.add(r.text.trim())
            }
            // Blank rows and rows of other statuses still move the mark, so no row is visited
            // twice.
            newBackForward = r.endMs
        }
        return out to newBackForward
    }
}
