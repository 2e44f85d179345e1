/*
 * Pairs a snapshot item with its session; key reads like "3/abc" for session 3.
 */
package com.dalratia.app.ui.live

import app.velmenex.live.LiveSnapshot

data class MomentRow(
    val session: Long,
    val item: LiveSnapshot.Item,
) {
    val key: String
        get() = "$session/${item.id}"
}
