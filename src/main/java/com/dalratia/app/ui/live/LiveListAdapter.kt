/*
 * Item animator that skips add animations: each added holder is reported finished at once and
 * nothing is queued.
 */
package com.dalratia.app.ui.live

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator

class LiveListAdapter : DefaultItemAnimator() {
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        dispatchAddFinished(holder)
        return false
    }
}
