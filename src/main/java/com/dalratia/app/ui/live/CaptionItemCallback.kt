package com.dalratia.app.ui.live

import androidx.recyclerview.widget.DiffUtil

/**
 * Diff for [MomentRow] lists. A change that keeps the item's kind yields a
 * [MomentChange] telling whether the label and the value changed.
 */
object CaptionItemCallback : DiffUtil.ItemCallback<MomentRow>() {
    /**
     * Only item is compared. The session is already matched by areItemsTheSame.
     */
    override fun areContentsTheSame(
        oldItem: MomentRow,
        newItem: MomentRow
    ): Boolean = oldItem.item == newItem.item

    override fun areItemsTheSame(
        oldItem: MomentRow,
        newItem: MomentRow
    ): Boolean = oldItem.session == newItem.session &&
        oldItem.item.id == newItem.item.id

    override fun getChangePayload(
        oldItem: MomentRow,
        newItem: MomentRow
    ): Any? {
        // A change of kind gets no payload, so the row is fully rebound.
        if (oldItem.item.kind != newItem.item.kind) return null

        // Both flags can be false when only other fields of item changed.
        return MomentChange(
            oldItem.item.label != newItem.item.label,
            oldItem.item.value != newItem.item.value,
        )
    }
}
