/*
 * Merges snapshot items into the existing moment list and maps moment kinds to titles, icons and
 * subtitles. Rows are keyed by session and item id, so the same item keeps its place across
 * snapshots; unknown kinds map to 0 for icons and subtitles.
 */
package com.dalratia.app.ui.live

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dalratia.app.R
import app.velmenex.live.LiveSnapshot

object MomentMerger {
    // New rows come first in reversed order, followed by the previous rows that are still present.
    fun mergeRows(
        previous: List<MomentRow>,
        session: Long,
        items: List<LiveSnapshot.Item>,
    ): List<MomentRow> {
        val snapshotRows = items
            .map { item -> MomentRow(session = session, item = item) }
            .distinctBy(MomentRow::key)
        val snapshotRowsByKey = snapshotRows.associateBy(MomentRow::key)
        val previousKeys = previous.mapTo(mutableSetOf(), MomentRow::key)

        // Example: previous [A, B] and items [B, C, D] give appended [D, C], retained [B], result
        // [D, C, B].
        val appended = snapshotRows.filterNot { row -> row.key in previousKeys }.asReversed()
        // Keeps the previous order but takes the snapshot's row, so item data updates; rows absent
        // from the snapshot are dropped.
        val retained = previous.mapNotNull { row -> snapshotRowsByKey[row.key] }

        return appended + retained
    }

    @StringRes
    fun titleRes(kind: String): Int = MomentKinds.forKind(kind).titleRes

    @DrawableRes
    fun iconRes(kind: String): Int = when (kind) {
        "person" -> R.drawable.ic_moment_person_24
        "code" -> R.drawable.ic_moment_code_24
        "phone" -> R.drawable.ic_moment_phone_24
        "link" -> R.drawable.ic_moment_link_24
        "todo" -> R.drawable.ic_moment_todo_24
        "amount" -> R.drawable.ic_moment_amount_24
        "when" -> R.drawable.ic_moment_when_24
        "where" -> R.drawable.ic_moment_where_24
        else -> 0
    }

    @StringRes
    fun subtitleRes(kind: String): Int = when (kind) {
        "person" -> R.string.live_moment_subtitle_person
        "code" -> R.string.live_moment_subtitle_code
        "phone" -> R.string.live_moment_subtitle_phone
        "link" -> R.string.live_moment_subtitle_link
        "todo" -> R.string.live_moment_subtitle_todo
        "amount" -> R.string.live_moment_subtitle_amount
        "when" -> R.string.live_moment_subtitle_when
        "where" -> R.string.live_moment_subtitle_where
        else -> 0
    }

    /**
     * True only for code, amount and phone.
     */
    fun isNumericKind(kind: String): Boolean {
        return when (kind) {
            "code", "amount", "phone" -> true
            else -> false
        }
    }
}
