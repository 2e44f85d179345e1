/*
 * Draws a narrow vertical column of up to three icons that follows a ViewPager2, enlarging and
 * recoloring the icon whose adapter view type matches the selected page. setupWithViewPager binds
 * the pager and registers a callback that stores the position and either requests a new layout,
 * when the page count changed, or only redraws. Detaching unregisters that callback and drops the
 * pager, so a reattached view needs setupWithViewPager again.
 */
package com.dalratia.app.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.dalratia.app.R

import app.voicenote.MainPagerAdapter

import androidx.core.content.ContextCompat

import kotlin.math.min

class VerticalIconIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var viewPager: ViewPager2? = null
    private var pageListener: ViewPager2.OnPageChangeCallback? = null

    private var currentPosition = 0

    private var iconSize = context.resources.getDimensionPixelSize(R.dimen.indicator_icon_size)
    private var iconSpacing = context.resources.getDimensionPixelSize(R.dimen.indicator_icon_spacing)

    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.background_gradient_top)
        alpha = 80
    }

    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.background_gradient_bottom)
    }

    /**
     * Any of these may be null; drawIcon then skips it, but its slot's space is still kept.
     */
    private val leadingIcon = ContextCompat.getDrawable(context, R.drawable.ic_book)
    private val middleIcon = ContextCompat.getDrawable(context, R.drawable.ic_sparkle)
    private val trailingIcon = ContextCompat.getDrawable(context, R.drawable.ic_mic)
    fun setupWithViewPager(viewPager: ViewPager2) {
        // Removing the earlier callback from the earlier pager keeps repeat calls from stacking
        // listeners.
        pageListener?.let { this.viewPager?.unregisterOnPageChangeCallback(it) }

        this.viewPager = viewPager

        // Captured by the callback; height depends on the count, so only a change in count needs a
        // full relayout.
        var lastItemCount = viewPager.adapter?.itemCount ?: 0
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val newItemCount = viewPager.adapter?.itemCount ?: 0
                currentPosition = position
                if (newItemCount != lastItemCount) {
                    lastItemCount = newItemCount
                    requestLayout()
                } else {
                    invalidate()
                }
            }
        }

        viewPager.registerOnPageChangeCallback(callback)
        pageListener = callback

        currentPosition = viewPager.currentItem
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val adapter = viewPager?.adapter as? MainPagerAdapter
        // Without a MainPagerAdapter the view reserves room for three icons. With iconSize 24 and
        // spacing 8, three items give 3×24 + 2×8 = 88 pixels; zero items would give -8, which
        // coerceAtLeast turns into 0.
        val itemCount = adapter?.itemCount ?: 3
        val desiredWidth = iconSize
        val desiredHeight = (itemCount * iconSize + (itemCount - 1) * iconSpacing).coerceAtLeast(0)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // EXACTLY takes the parent's size, AT_MOST caps the desired size, and any other mode uses
        // it unchanged.
        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> min(desiredWidth, widthSize)
            else -> desiredWidth
        }
        val height = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> min(desiredHeight, heightSize)
            else -> desiredHeight
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val adapter = viewPager?.adapter as? MainPagerAdapter
        val hasLeading = (adapter?.leadingPageCount() ?: 0) > 0
        val itemCount = adapter?.itemCount ?: 0
        // A missing or differently typed adapter gives zero items, so nothing is drawn even though
        // onMeasure reserved three slots.
        if (itemCount == 0) return

        val totalHeight = itemCount * iconSize + (itemCount - 1) * iconSpacing
        // Centers the stack vertically; a view shorter than the stack gives a negative start and
        // clips the ends.
        var currentY = (height - totalHeight) / 2f
        val centerX = width / 2f
        val selectedViewType = adapter?.getItemViewType(currentPosition) ?: -1

        if (hasLeading) {
            drawIcon(
                canvas, leadingIcon, currentY, centerX,
                selectedViewType == MainPagerAdapter.VIEW_TYPE_LEADING
            )
            currentY += iconSize + iconSpacing
        }

        // At most three icons are drawn: with a leading page the middle one needs three or more
        // items, without one two or more; for example, two items and no leading page draw middle
        // and trailing.
        val remaining = if (hasLeading) itemCount > 2 else itemCount > 1
        if (remaining) {
            drawIcon(
                canvas, middleIcon, currentY, centerX,
                selectedViewType == MainPagerAdapter.VIEW_TYPE_MIDDLE
            )
            currentY += iconSize + iconSpacing
        }

        // The trailing icon is always drawn, in whichever slot is reached last.
        drawIcon(
            canvas,
            trailingIcon,
            currentY,
            centerX,
            selectedViewType == MainPagerAdapter.VIEW_TYPE_TRAILING
        )
    }

    private fun drawIcon(
        canvas: Canvas,
        icon: Drawable?,
        top: Float,
        centerX: Float,
        isActive: Boolean
    ) {
        icon ?: return

        // Active icons grow ten percent around the same spot: size 24 becomes 26, so left sits 13
        // from center and the top rises by 1.
        val drawSize = if (isActive) (iconSize * 1.1f).toInt() else iconSize
        val left = centerX - drawSize / 2
        val drawTop = top - (drawSize - iconSize) / 2

        // Each icon draws into its own offscreen layer covering the whole view, composited back by
        // restoreToCount.
        val saveCount = canvas.saveLayerAlpha(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            255,
            Canvas.ALL_SAVE_FLAG
        )

        icon.setBounds(
            left.toInt(),
            drawTop.toInt(),
            (left + drawSize).toInt(),
            (drawTop + drawSize).toInt()
        )

        // Alpha and filter are set on every draw because they persist on the Drawable between
        // calls.
        if (isActive) {
            icon.alpha = 150
            icon.setColorFilter(
                ContextCompat.getColor(context, R.color.background_gradient_bottom),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        } else {
            icon.alpha = 120
            icon.setColorFilter(
                ContextCompat.getColor(context, R.color.background_gradient_top),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        }

        icon.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering stops the pager from calling back into a detached view.
        pageListener?.let { listener ->
            viewPager?.unregisterOnPageChangeCallback(listener)
        }
        pageListener = null
        viewPager = null
    }
}
