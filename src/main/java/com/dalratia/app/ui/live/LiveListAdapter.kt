package com.dalratia.app.ui.live

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.h_2

class LiveListAdapter : h_2() {
    override fun D(holder: RecyclerView.ViewHolder): Boolean {
        // Always returns false, whatever H does with the holder.
        H(holder)
        return false
    }
}
