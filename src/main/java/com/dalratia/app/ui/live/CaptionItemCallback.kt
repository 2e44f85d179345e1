package com.dalratia.app.ui.live

import androidx.recyclerview.widget.DiffUtil

/**
 * Diff for [MomentRow] lists. A change that keeps the item's kind yields a
 * [MomentChange] telling whether the label and the value changed.
 */
object CaptionItemCallback : DiffUtil.ItemCallback<MomentRow>() {
    /**
     * Only rowItem is compared. The session is already matched by areItemsTheSame.
     */
    override fun areContentsTheSame(
        oldItem: MomentRow,
        newItem: MomentRow
    ): Boolean = oldItem.rowItem == newItem.rowItem

    override fun areItemsTheSame(
        oldItem: MomentRow,
        newItem: MomentRow
    ): Boolean = oldItem.session == newItem.session &&
        oldItem.rowItem.idValue == newItem.rowItem.idValue

    override fun getChangePayload(
        oldItem: MomentRow,
        newItem: MomentRow
    ): Any? {
        // A change of kind gets no payload, so the row is fully rebound.
        if (oldItem.rowItem.kindValue != newItem.rowItem.kindValue) return null

        // Both flags can be false when only other fields of rowItem changed.
        return MomentChange(
            labelChanged = oldItem.rowItem.labelValue != newItem.rowItem.labelValue,
            valueChanged = oldItem.rowItem.valueValue != newItem.rowItem.valueValue,
        )
    }
}
