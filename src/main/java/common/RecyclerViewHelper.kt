package common

import androidx.recyclerview.widget.RecyclerView

/** Common set-up of the app's lists. */
object RecyclerViewHelper {
    /** Sets the list's over-scroll mode (a View.OVER_SCROLL_* value). */
    @JvmStatic
    fun setup(recyclerView: RecyclerView, overScrollMode: Int) {
        recyclerView.overScrollMode = overScrollMode
    }
}
