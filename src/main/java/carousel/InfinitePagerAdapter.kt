/*
 * Wraps the suggestions adapter so a ViewPager2 seems to scroll without end. With more than one
 * real item it reports 100 copies of the list, and each virtual position maps back to a real one
 * by modulo. A page-change callback is registered on construction and removed by release(). It
 * jumps silently back toward the middle when the user nears either end, and the wrapped adapter
 * only ever sees real positions.
 */
package carousel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class InfinitePagerAdapter(
    val wrappedAdapter: SuggestionsAdapter,
    private val viewPager: ViewPager2
) : RecyclerView.Adapter<SuggestionsAdapter.CardViewHolder>() {

    private val multiplier = 100

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (realItemCount > 1) {
                // With 5 items there are 500 pages and the middle is 250; selecting 497 gives 250
                // + 2 = 252, the same card without the edge.
                val newPos = middlePosition + (position % realItemCount)
                // Only reset when near the boundaries
                if (position < realItemCount || position >= realItemCount * (multiplier - 1)) {
                    viewPager.setCurrentItem(newPos, false)
                }
            }
        }
    }

    init {
        viewPager.registerOnPageChangeCallback(pageChangeListener)
    }

    fun release() {
        viewPager.unregisterOnPageChangeCallback(pageChangeListener)
    }

    /**
     * The multiplier is even, so the middle is a multiple of the real count and shows real item 0,
     * e.g. 250 for 5 items.
     */
    val middlePosition get() = itemCount / 2
    val realItemCount get() = wrappedAdapter.getItemCount()

    /**
     * An empty list returns 0 instead of taking a modulo by zero.
     */
    fun toRealPosition(position: Int): Int =
        if (realItemCount > 0) position % realItemCount else 0

    fun toVirtualPosition(realPosition: Int): Int =
        middlePosition + realPosition

    override fun getItemCount(): Int =
        if (realItemCount > 1) realItemCount * multiplier else realItemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionsAdapter.CardViewHolder {
        return wrappedAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: SuggestionsAdapter.CardViewHolder, position: Int) {
        wrappedAdapter.onBindViewHolder(holder, toRealPosition(position))
    }

    override fun getItemViewType(position: Int): Int {
        return wrappedAdapter.getItemViewType(toRealPosition(position))
    }
}
