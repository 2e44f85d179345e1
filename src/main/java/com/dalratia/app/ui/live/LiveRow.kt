package com.dalratia.app.ui.live

/**
 * One row of the caption list: a caption (id = its seq) or the interim line (id -1), what it shows
 * and the language it was heard in. [endMs] is the caption's end time.
 */
data class LiveRow(
    val id: Long,
    val status: Status,
    val text: String,
    val showsIndicator: Boolean,
    val languageTag: String,
    val endMs: Long = 0L,
) {
    enum class Status { FINAL, TRANSLATED, INTERIM, SPEAKING, FOREIGN, PENDING, FAILED }

    /** The interim line, still changing. */
    val isTransient: Boolean get() = status == Status.INTERIM || status == Status.SPEAKING

    /** Left out of the timing of settled rows: the interim line. */
    val hidden: Boolean get() = isTransient
}
