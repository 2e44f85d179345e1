/*
 * A vertical LinearLayoutManager that reports no vertical scrolling, so its RecyclerView lays rows
 * out without scrolling them itself.
 */
package com.dalratia.app.ui.settingspage.suggestions.promptedit

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NonScrollingLinearLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {
    override fun canScrollVertically(): Boolean {
        // Disable vertical scrolling
        return false
    }
}
