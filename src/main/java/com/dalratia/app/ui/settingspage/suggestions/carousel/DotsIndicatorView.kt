/*
 * Draws a centered row of page dots for a ViewPager2 whose adapter is an InfinitePagerAdapter,
 * filling the dot for the current real page with the active paint and the rest with the inactive
 * one. setupWithViewPager binds the view by registering two things: a page callback that maps
 * looped pager positions back to real page indexes and redraws, and an adapter observer that
 * recounts the dots whenever the data changes. The dot count drives both measuring and drawing, so
 * changing it relayouts the view. Detaching from the window drops every registration, so
 * setupWithViewPager has to be called again after reattachment.
 */
package com.dalratia.app.ui.settingspage.suggestions.carousel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dalratia.app.R
import androidx.core.content.ContextCompat
import carousel.InfinitePagerAdapter

/**
 * Dots indicator view that displays pagination dots.
 * 
 * Displays:
 * - Inactive dots for each page
 * - Active dot for current page
 */
class DotsIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * Number of real pages, not looped items; a count of 0 draws nothing.
     */
    private var dotCount = 0
    /**
     * Index among the real pages as returned by toRealPosition, compared directly with each dot
     * index in onDraw.
     */
    private var selectedIndex = 0
    private var positionOffset = 0f
    
    /**
     * Dot diameter in pixels, which is also the height the view asks for.
     */
    private var dotSize = 0
    private var dotSpacing = 0
    
    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.card_background_01)
    }
    
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.confirmation_button_background)
    }
    
    private var viewPager: ViewPager2? = null
    private var pageChangeListener: ViewPager2.OnPageChangeCallback? = null
    private var adapterDataObserver: RecyclerView.AdapterDataObserver? = null
    private var adapter: RecyclerView.Adapter<*>? = null

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        dotSize = context.resources.getDimensionPixelSize(R.dimen.switch_dot_size)
        dotSpacing = context.resources.getDimensionPixelSize(R.dimen.switch_dot_spacing)
    }

    fun setupWithViewPager(viewPager: ViewPager2) {
        // Unregisters from the previously bound pager before this.viewPager is overwritten,
        // otherwise the old pager would keep invalidating this view.
        pageChangeListener?.let { this.viewPager?.unregisterOnPageChangeCallback(it) }
        this.viewPager = viewPager
        // The old observer is detached and adapter cleared first, so a new pager without an
        // adapter leaves no stale registration behind.
        adapterDataObserver?.let { adapter?.unregisterAdapterDataObserver(it) }
        adapter = null

        val listener = PageChangeListener(viewPager, this)
        viewPager.registerOnPageChangeCallback(listener)
        pageChangeListener = listener

        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                updateDotCount()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                updateDotCount()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                updateDotCount()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                updateDotCount()
            }
        }
        (viewPager.adapter as? RecyclerView.Adapter<*>)?.let { pagerAdapter ->
            pagerAdapter.registerAdapterDataObserver(observer)
            adapter = pagerAdapter
        }
        adapterDataObserver = observer

        // Precondition: the pager must already have its InfinitePagerAdapter set, otherwise the
        // observer is built but not registered and this first count fails the cast in
        // updateDotCount.
        updateDotCount()
    }

    private fun updateDotCount() {
        // Requires an InfinitePagerAdapter. The hard cast throws for any other adapter or
        // none. Counting wrappedAdapter gives real pages, not the looped item count.
        val adapter = viewPager?.adapter as InfinitePagerAdapter
        val itemCount = adapter.wrappedAdapter.itemCount
        setDotCount(itemCount)
    }

    fun setDotCount(count: Int) {
        // Skipping an unchanged count avoids a needless layout pass; a real change needs
        // requestLayout because the desired width depends on the count.
        if (dotCount == count) return
        
        dotCount = count
        requestLayout()
        invalidate()
    }

    private fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    private fun setPositionOffset(offset: Float) {
        positionOffset = offset
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pageChangeListener?.let { viewPager?.unregisterOnPageChangeCallback(it) }
        adapterDataObserver?.let { adapter?.unregisterAdapterDataObserver(it) }
        pageChangeListener = null
        adapterDataObserver = null
        adapter = null
        viewPager = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        if (dotCount <= 0) return
        
        val dotRadius = dotSize / 2f
        val totalWidth = dotCount * dotSize + (dotCount - 1) * dotSpacing
        // With dotSize 8, dotSpacing 4 and 3 dots, totalWidth is 3*8 + 2*4 = 32; in a 100 px wide
        // view startX is 34 and the dot centers fall at 38, 50 and 62, keeping the row centered
        // whatever width the parent gave.
        val startX = (width - totalWidth) / 2f
        val centerY = height / 2f
        
        for (i in 0 until dotCount) {
            val dotX = startX + i * (dotSize + dotSpacing) + dotRadius
            
            if (i == selectedIndex) {
                // Draw active dot
                canvas.drawCircle(dotX, centerY, dotRadius, activePaint)
            } else {
                // Draw inactive dot
                canvas.drawCircle(dotX, centerY, dotRadius, inactivePaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // coerceAtLeast(1) reserves room for one dot even when the count is 0, so dotCount 0 gives
        // a width of dotSize instead of -dotSpacing.
        val desiredWidth = dotCount.coerceAtLeast(1) * dotSize + (dotCount.coerceAtLeast(1) - 1) * dotSpacing
        val desiredHeight = dotSize
        
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        
        // EXACTLY takes the parent's size, AT_MOST shrinks the desired size to fit, and
        // UNSPECIFIED keeps the desired size.
        val finalWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> desiredWidth.coerceAtMost(widthSize)
            else -> desiredWidth
        }
        
        val finalHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> desiredHeight.coerceAtMost(heightSize)
            else -> desiredHeight
        }
        
        setMeasuredDimension(finalWidth, finalHeight)
    }

    /**
     * Looks up the pager's adapter on each callback, so positions are mapped by whichever adapter
     * the pager holds at that moment.
     */
    private class PageChangeListener(
        private val pager: ViewPager2,
        private val view: DotsIndicatorView,
    ) : ViewPager2.OnPageChangeCallback() {
        
        /**
         * position is the page at the leading edge during a drag, so the highlight follows it; the
         * view redraws on every scroll frame.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            view.setSelectedIndex(getPagerAdapter().toRealPosition(position))
            view.setPositionOffset(positionOffset)
            view.invalidate()
        }

        override fun onPageSelected(position: Int) {
            view.setSelectedIndex(getPagerAdapter().toRealPosition(position))
            view.invalidate()
        }
        
        private fun getPagerAdapter(): InfinitePagerAdapter {
            return pager.adapter as InfinitePagerAdapter
        }
    }
}
