/*
 * A suggestion list that fits its content instead of scrolling. Every constructor runs configure,
 * which installs a non-scrolling vertical layout manager, clears all existing decorations, adds
 * one divider decoration, sets a new PromptSuggestionAdapter and turns nested scrolling off.
 */
package com.dalratia.app.ui.settingspage.suggestions.promptedit

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalratia.app.R
import com.dalratia.app.ui.settingspage.suggestions.SuggestionRecyclerView
import androidx.core.content.ContextCompat
import common.RecyclerViewHelper

class PromptSuggestionRecyclerView : SuggestionRecyclerView {
    constructor(context: Context) : super(context) {
        configure(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        configure(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        configure(context)
    }

    /**
     * The getter builds a new decoration and loads the divider on every read, so configure reads
     * it only once.
     */
    private val promptSuggestionsRecyclerViewItemDecoration: ItemDecoration
        get() = object : ItemDecoration() {
            private val divider: Drawable? = ContextCompat.getDrawable(this@PromptSuggestionRecyclerView.context, R.drawable.list_divider)

            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: State) {
                //separator between items
                val childCount = parent.childCount
                val layoutManager = parent.layoutManager as LinearLayoutManager

                //don't draw separator on last visible item
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // The loop stops before the last child and also skips the child at the last
                // visible position, so no divider appears under the final visible row.
                for (i in 0 until childCount - 1) {
                    val child = parent.getChildAt(i)
                    val adapterPosition = parent.getChildAdapterPosition(child)
                    if (adapterPosition == lastVisibleItem) continue

                    val params = child.layoutParams as RecyclerView.LayoutParams
                    // The divider sits just below the child's bottom margin and spans the padded
                    // width; for example, bottom 100, margin 4 and intrinsic height 2 draw it from
                    // 104 to 106.
                    val top = child.bottom + params.bottomMargin
                    val bottom = top + (divider?.intrinsicHeight ?: 0)
                    divider?.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, bottom)
                    divider?.draw(canvas)
                }
            }
        }

    fun configure(context: Context) {
        layoutManager = NonScrollingLinearLayoutManager(context)
        RecyclerViewHelper.setup(this, 2)

        // Remove all decorations
        while (itemDecorationCount > 0) {
            removeItemDecorationAt(0)
        }

        addItemDecoration(promptSuggestionsRecyclerViewItemDecoration)
        adapter = PromptSuggestionAdapter(context)
        isNestedScrollingEnabled = false
    }
}
