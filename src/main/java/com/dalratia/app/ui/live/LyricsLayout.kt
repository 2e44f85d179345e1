/*
 * Lays out lyric lines for a live view: the current line (the first child) sits centred
 * vertically, and earlier lines are stacked above it with the newest nearest. Earlier lines are
 * dimmed and blurred more strongly with age, and lines near the top are faded out with a gradient.
 * Dragging or flinging moves every line by one shared offset and removes the blur. After a pause,
 * the offset animates back to zero and the blur returns. The caller sets lines with setLines, and
 * may call captureAnchor first, so that the next layout slides lines from their old position
 * instead of jumping.
 */
package com.dalratia.app.ui.live

import android.annotation.SuppressLint
import androidx.core.graphics.ColorUtils
import widget.TextAutoSizer

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.OverScroller
import android.widget.TextView
import com.dalratia.app.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class LyricsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private lateinit var brightView: TextView
    private val density = resources.displayMetrics.density
    /**
     * Padding placed on every side of each past line view, e.g. density 2.75 gives 33px. Layout
     * shifts these views left and up by this amount, so their text lines up with brightView.
     */
    private val linePadding = (density * defaultTextSize).roundToInt()
    private val fadeHeight = resources.getDimension(R.dimen.liveFadeHeight)
    private val fadePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    /**
     * Caches the cutoff used for the current fade gradient, so the shader is rebuilt only when
     * that cutoff changes.
     */
    private var lastFadeHeight = -1f
    private val addPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.ADD)
    }
    /**
     * Ordered oldest first, so index i has blur depth size - 1 - i, and the last entry sits
     * directly above brightView.
     */
    private val pastViews = mutableListOf<TextView>()
    private var lineSpacing = 0
    private val scroller: OverScroller
    private val touchSlop: Int
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int
    /**
     * User-driven offset clamped to [minScroll, maxScroll]. It is added to restOffset in
     * applyOffset, and all lines are translated by the sum.
     */
    private var scrollOffset = 0f
    private var minScroll = 0f
    private var maxScroll = 0f
    private var activePointerId = -1
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var lastTouchY = 0f
    private var dragging = false
    private var velocityTracker: VelocityTracker? = null
    private var blurSuppressed = false
    private var settleAnimator: ValueAnimator? = null
    /**
     * Temporary offset from captureAnchor/animateRest that eases from the measured shift down to
     * zero.
     */
    private var restOffset = 0f
    private var restAnimator: ValueAnimator? = null
    private var anchorIndex = 0
    /**
     * NaN means no anchor is pending; otherwise it holds brightView's on-screen top recorded
     * before the lines changed.
     */
    private var pendingBrightTop = Float.NaN

    var onTextWidthChanged: (() -> Unit)? = null

    init {
        scroller = OverScroller(context)
        val viewConfig = ViewConfiguration.get(context)
        touchSlop = viewConfig.scaledTouchSlop
        minFlingVelocity = viewConfig.scaledMinimumFlingVelocity
        maxFlingVelocity = viewConfig.scaledMaximumFlingVelocity
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        brightView = getChildAt(0) as TextView
    }

    override fun onDetachedFromWindow() {
        resetRest()
        resetScroll()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted so the callback runs after the current layout pass, rather than during it.
        if (w != oldw) onTextWidthChanged?.let { cb -> post { cb() } }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val contentWidth = max(width - paddingLeft - paddingRight, 0)
        val contentHeight = max(height - paddingTop - paddingBottom, 0)
        val wrap = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        // brightView gets exactly the content width, while past views get 2 * linePadding more,
        // because their padding hangs outside the content area.
        brightView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), wrap)
        val slotWidth = MeasureSpec.makeMeasureSpec(contentWidth + linePadding * 2, MeasureSpec.EXACTLY)
        for (v in pastViews) v.measure(slotWidth, wrap)
        setMeasuredDimension(width, height)
    }

    /**
     * Centres brightView, stacks past lines upward from it, resolves any pending anchor shift,
     * then recomputes the scroll bounds.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val textTop = paddingTop
        val textBottom = height - paddingBottom
        // E.g. height 1000 with no padding gives anchorY 500. A 120px bright view then gets top
        // 440, clamped so it never starts above textTop.
        val anchorY = (textTop + textBottom) / 2
        val left = paddingLeft
        val brightHeight = brightView.measuredHeight
        val brightTop = max(anchorY - brightHeight / 2, textTop)
        brightView.layout(left, brightTop, left + brightView.measuredWidth,
            brightTop + brightHeight)
        var pastBottom = if (brightView.visibility == View.VISIBLE) brightTop - lineSpacing
        else anchorY
        // Walks from the newest past line upward. E.g. pastBottom 420 with a view measured 126 and
        // linePadding 33 gives text height 60 and text top 360. The view top is then 327, and the
        // next line ends at 360 - lineSpacing.
        for (i in pastViews.indices.reversed()) {
            val v = pastViews[i]
            val contentHeight = v.measuredHeight - linePadding * 2
            val pastTop = pastBottom - contentHeight
            v.layout(left - linePadding, pastTop - linePadding,
                left - linePadding + v.measuredWidth,
                pastTop - linePadding + v.measuredHeight)
            pastBottom = pastTop - lineSpacing
        }

        if (!pendingBrightTop.isNaN()) {
            val prev = pendingBrightTop
            pendingBrightTop = Float.NaN
            restAnimator?.cancel()
            restAnimator = null
            restOffset = 0f
            // fromDepth 1 selects the last (newest) past line. delta is how far that line's new
            // text top lies above the recorded bright top. E.g. 440 - 360 = 80, so the lines start
            // 80px lower and ease up.
            val anchor = pastViews.getOrNull(pastViews.size - anchorIndex)
            if (anchor != null) {
                val delta = prev - (anchor.top + linePadding)
                // While dragging, the shift is folded into scrollOffset so content does not jump
                // under the finger. A settle animation that was cancelled here is re-posted, so
                // the view still returns to rest.
                if (blurSuppressed) {
                    val cancelled = settleAnimator != null
                    settleAnimator?.let { settleAnimator = null; it.cancel() }
                    scrollOffset = delta
                    if (cancelled) post(settleRunnable)
                } else if (delta > 1f) {
                    animateRest(delta)
                }
            }
        }

        minScroll = if (brightView.visibility == View.VISIBLE) {
            // Negative only when brightView extends below the text bottom, which lets the user
            // drag it up into view. Otherwise the lower bound is zero.
            min(0, textBottom - brightView.bottom).toFloat()
        } else 0f
        // The oldest line can be dragged down until its text top reaches fadeHeight. E.g.
        // fadeHeight 100 and text top -500 give maxScroll 600.
        maxScroll = pastViews.firstOrNull()
            ?.let { max(fadeHeight - (it.top + linePadding), 0f) } ?: 0f
        scrollOffset = scrollOffset.coerceIn(minScroll, maxScroll)
        applyOffset()
    }

    override fun computeScroll() {
        // Advances a fling started in onTouchEvent. When the fling finishes, the settle countdown
        // starts.
        if (!scroller.computeScrollOffset()) return
        scrollOffset = scroller.getCurrY().toFloat().coerceIn(minScroll, maxScroll)
        applyOffset()
        if (scroller.isFinished) scheduleSettle() else postInvalidateOnAnimation()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val cutoffY = min(fadeHeight, height.toFloat())
        // The fading path is skipped unless some visible past line's text top lies inside the fade
        // band.
        if (cutoffY <= 0f || pastViews.isEmpty()) {
            super.dispatchDraw(canvas); return
        }
        var hasOverlap = false
        for (v in pastViews) {
            if (v.visibility == View.VISIBLE && v.top + linePadding + v.translationY < cutoffY) {
                hasOverlap = true; break
            }
        }
        if (!hasOverlap) { super.dispatchDraw(canvas); return }
        if (lastFadeHeight != cutoffY) {
            lastFadeHeight = cutoffY
            fadePaint.shader = LinearGradient(
                0f, 0f, 0f, cutoffY, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        }
        val vw = width.toFloat()
        var bottom = cutoffY
        if (brightView.visibility == View.VISIBLE) {
            // The fade stops at brightView's current top, clamped to [0, cutoffY], so the bright
            // line itself is never faded.
            bottom = (brightView.top + brightView.translationY)
                .coerceAtMost(cutoffY).coerceAtLeast(0f)
        }
        // Children below the fade band are drawn as is
        var save = canvas.save()
        canvas.clipRect(0f, bottom, vw, height.toFloat())
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
        if (bottom <= 0f) return
        // Children inside the fade band are drawn into a layer and faded out with the gradient
        save = canvas.saveLayer(0f, 0f, vw, bottom, addPaint)
        canvas.clipRect(0f, 0f, vw, bottom)
        super.dispatchDraw(canvas)
        canvas.drawRect(0f, 0f, vw, bottom, fadePaint)
        canvas.restoreToCount(save)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returns false when there is nothing to scroll and nothing in motion, so the touch passes
        // to views underneath.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && maxScroll <= minScroll &&
            scrollOffset == 0f && scroller.isFinished && settleAnimator == null
        ) return false
        val velocityTracker = velocityTracker ?: VelocityTracker.obtain().also {
            velocityTracker = it
        }
        velocityTracker.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops any pending or running settle. Touching during a fling stops
                // the fling and starts dragging at once.
                removeCallbacks(settleRunnable)
                settleAnimator?.let { settleAnimator = null; it.cancel() }
                activePointerId = ev.getPointerId(0)
                touchDownX = ev.getX()
                touchDownY = ev.getY()
                lastTouchY = ev.getY()
                if (!scroller.isFinished) {
                    scroller.forceFinished(true)
                    beginDrag()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val index = ev.findPointerIndex(activePointerId)
                if (index < 0) return true
                val y = ev.getY(index)
                // Dragging starts only after the vertical movement exceeds touch slop and is
                // larger than the horizontal movement, leaving horizontal gestures to others.
                if (!dragging && abs(y - touchDownY) > touchSlop &&
                    abs(y - touchDownY) > abs(ev.getX(index) - touchDownX)
                ) {
                    beginDrag()
                    lastTouchY = y
                }
                if (dragging) {
                    // Finger movement maps one to one onto the offset: moving down by 30px moves
                    // the content down by 30px, within the bounds.
                    scrollOffset = (scrollOffset + y - lastTouchY).coerceIn(minScroll, maxScroll)
                    lastTouchY = y
                    applyOffset()
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                activePointerId = ev.getPointerId(ev.actionIndex)
                lastTouchY = ev.getY(ev.actionIndex)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (ev.getPointerId(ev.actionIndex) == activePointerId) {
                    val liftedIndex = ev.actionIndex
                    // When the active pointer lifts, tracking moves to another pointer (index 1 if
                    // index 0 lifted, else 0) and resets lastTouchY, so the offset does not jump.
                    val newIndex = if (liftedIndex == 0) 1 else 0
                    activePointerId = ev.getPointerId(newIndex)
                    lastTouchY = ev.getY(newIndex)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val velocity = velocityTracker.getYVelocity(activePointerId)
                    if (abs(velocity) > minFlingVelocity) {
                        // The fling is bounded by the same min/max scroll. resetTouch only
                        // schedules a settle if no fling is running; otherwise computeScroll
                        // schedules it when the fling ends.
                        scroller.fling(0, scrollOffset.roundToInt(), 0, velocity.roundToInt(),
                            0, 0, minScroll.roundToInt(), maxScroll.roundToInt())
                        postInvalidateOnAnimation()
                    }
                }
                resetTouch()
            }
            MotionEvent.ACTION_CANCEL -> resetTouch()
        }
        return true
    }

    private fun beginDrag() {
        dragging = true
        // Keeps the parent from intercepting the rest of the gesture. Blur is removed from every
        // past line only on the first drag.
        parent?.requestDisallowInterceptTouchEvent(true)
        if (!blurSuppressed) {
            blurSuppressed = true
            for (view in pastViews) applyBlur(view, 0)
        }
    }

    private fun resetTouch() {
        dragging = false
        activePointerId = -1
        velocityTracker?.recycle()
        velocityTracker = null
        if (scroller.isFinished) scheduleSettle()
    }

    private fun scheduleSettle() {
        removeCallbacks(settleRunnable)
        // Settling is scheduled settleDelay (4 s) later, and only if there is an offset or a
        // suppressed blur to undo.
        if (blurSuppressed || scrollOffset != 0f) postDelayed(settleRunnable, settleDelay)
    }

    private val settleRunnable = Runnable { settleScroll() }

    private fun settleScroll() {
        // Does nothing while the user is interacting, a fling is running, or a settle is already
        // animating.
        if (dragging || !scroller.isFinished || settleAnimator != null) return
        if (scrollOffset == 0f || !ValueAnimator.areAnimatorsEnabled()) {
            resetScroll()
            return
        }
        val animator = ValueAnimator.ofFloat(scrollOffset, 0f).apply {
            duration = animationDuration
            interpolator = PathInterpolator(0.2f, 0f, 0f, 1f)
            addUpdateListener { a ->
                if (settleAnimator !== a) return@addUpdateListener
                scrollOffset = (a.animatedValue as Float).coerceIn(minScroll, maxScroll)
                applyOffset()
                // At the end, resetScroll restores the blur and clears all scroll state.
                if (a.animatedFraction >= 1f) { settleAnimator = null; resetScroll() }
            }
        }
        settleAnimator = animator
        animator.start()
    }

    /**
     * Returns everything to rest at once: no fling, no settle, no drag, zero offset. Each past
     * line regains its depth blur, with the newest at depth 0.
     */
    private fun resetScroll() {
        removeCallbacks(settleRunnable)
        scroller.forceFinished(true)
        settleAnimator?.let { settleAnimator = null; it.cancel() }
        dragging = false
        velocityTracker?.recycle()
        velocityTracker = null
        scrollOffset = 0f
        if (blurSuppressed) {
            blurSuppressed = false
            pastViews.forEachIndexed { index, view -> applyBlur(view, pastViews.size - 1 - index) }
        }
        // Guarded because this can run before onFinishInflate has set brightView.
        if (::brightView.isInitialized) applyOffset()
    }

    private fun applyOffset() {
        val textTop = paddingTop
        // The lower bound is the full height rather than height minus paddingBottom.
        val textBottom = height
        val offset = restOffset + scrollOffset
        brightView.translationY = offset
        for (v in pastViews) {
            v.translationY = offset
            // A line is shown only while its text area, excluding padding, overlaps [textTop,
            // textBottom) after translation. Hidden lines cost nothing to draw.
            val visibility = if (v.bottom - linePadding + offset > textTop &&
                v.top + linePadding + offset < textBottom) View.VISIBLE else View.INVISIBLE
            if (v.visibility != visibility) v.visibility = visibility
        }
        invalidate()
    }

    /**
     * lines is ordered oldest first and maps index for index onto pastViews. Views are added or
     * removed at the front, so the newest lines keep their existing views.
     */
    fun setLines(lines: List<CharSequence>, type: Tokenizer.Style, primaryColor: Int) {
        lineSpacing = spacingPx(type)
        // Alpha 77 out of 255 dims past lines to about 30% opacity.
        val pastColor = ColorUtils.setAlphaComponent(primaryColor, textAlpha)
        while (pastViews.size > lines.size) removeView(pastViews.removeAt(0))
        while (pastViews.size < lines.size) {
            val v = createLineView()
            pastViews.add(0, v)
            // Inserted at child index 0, so past lines are drawn before brightView and beneath it.
            addView(v, 0)
        }
        lines.forEachIndexed { index, line ->
            val v = pastViews[index]
            styleLine(v, type)
            v.setTextColor(pastColor)
            // Compares references, so setText is skipped when the same CharSequence instance is
            // passed again.
            if (v.getTag(R.id.liveLyricsTextTag) !== line) {
                v.setTag(R.id.liveLyricsTextTag, line)
                v.text = line
            }
            applyBlur(v, lines.size - 1 - index)
        }
        requestLayout()
    }

    /**
     * Cancels any pending or running anchor slide and clears its offset at once.
     */
    fun resetRest() {
        pendingBrightTop = Float.NaN
        restAnimator?.cancel()
        restAnimator = null
        restOffset = 0f
        if (::brightView.isInitialized) applyOffset()
    }

    /**
     * Starts the lines shifted by delta and eases the shift to zero over animationDuration.
     */
    private fun animateRest(delta: Float) {
        restOffset = delta
        val animator = ValueAnimator.ofFloat(delta, 0f).apply {
            duration = animationDuration
            interpolator = PathInterpolator(0.2f, 0f, 0f, 1f)
            addUpdateListener { a ->
                if (restAnimator !== a) return@addUpdateListener
                restOffset = a.animatedValue as Float
                applyOffset()
            }
        }
        restAnimator = animator
        animator.start()
    }

    fun captureAnchor(fromDepth: Int) {
        // Records only when the line will move into the past list (fromDepth > 0), animations are
        // enabled, and brightView is laid out and visible. The shift is applied during the next
        // onLayout.
        if (fromDepth <= 0 || !ValueAnimator.areAnimatorsEnabled() || !isLaidOut || brightView.visibility != View.VISIBLE) return
        pendingBrightTop = brightView.top + brightView.translationY
        anchorIndex = fromDepth
    }

    fun getTextWidthPx(): Int {
        // Before layout, falls back to the screen width minus 32dp. E.g. 1080px at density 3 gives
        // 984px before padding is subtracted. The result is at least 1.
        var width = if (width > 0) width
        else resources.displayMetrics.widthPixels - (32 * density).roundToInt()
        width -= paddingLeft + paddingRight
        return width.coerceAtLeast(1)
    }

    val pastCount get() = pastViews.size

    fun spacingPx(type: Tokenizer.Style): Int = type.spacingSp.spToPx()

    /**
     * Uses the same typeface, text size and letter spacing that styleLine gives the line views.
     */
    fun createPaint(type: Tokenizer.Style): TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = boldTypeface
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, type.textSizeSp, resources.displayMetrics
        )
        letterSpacing = LyricsLayout.letterSpacing
    }

    private fun createLineView(): TextView = TextView(context).apply {
        id = R.id.liveLyricsTextView
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        includeFontPadding = false
        textDirection = View.TEXT_DIRECTION_FIRST_STRONG
        setPadding(linePadding, linePadding, linePadding, linePadding)
        // Each past line is rendered in its own hardware layer, composited with the additive
        // paint.
        setLayerType(View.LAYER_TYPE_HARDWARE, addPaint)
    }

    fun styleLine(tv: TextView, type: Tokenizer.Style) {
        tv.typeface = boldTypeface
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, type.textSizeSp)
        TextAutoSizer.setMinTextSize(tv, type.minTextSizeSp.spToPx())
        tv.letterSpacing = letterSpacing
    }

    // Older lines get a stronger blur; while dragging all blur is removed
    private fun applyBlur(view: TextView, depth: Int) {
        // RenderEffect needs API 31; below that, lines are never blurred.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val effective = if (blurSuppressed) noBlurTag else depth
        // The applied depth is cached in a tag, so an unchanged depth does not create a new
        // effect.
        if (view.getTag(R.id.liveLyricsBlurDepthTag) == effective) return
        view.setTag(R.id.liveLyricsBlurDepthTag, effective)
        if (effective == noBlurTag) {
            view.setRenderEffect(null)
            return
        }
        // E.g. depth 2 gives 1.2 + 2.2 = 3.4dp. At density 2 that is (6.8 - 0.5) / 0.57735 ≈
        // 10.9px, and never below 0.5px.
        val maxRadius = blurBase + effective * blurStep
        val radius = ((maxRadius * density - 0.5f) / 0.57735f).coerceAtLeast(0.5f)
        val effect = RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.DECAL)
        view.setRenderEffect(effect)
    }

    private fun Float.spToPx(): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this, resources.displayMetrics
    ).roundToInt()

    private companion object {
        private const val animationDuration = 450L
        private const val settleDelay = 4_000L
        private const val blurBase = 1.2f
        private const val blurStep = 1.1f

        // Marks a line whose blur is removed; it cannot collide with a real depth, because depths
        // start at 0.
        private const val noBlurTag = -1

        private const val textAlpha = 77

        private const val letterSpacing = -0.01f

        private const val defaultTextSize = 12f

        private val boldTypeface: Typeface = Typeface.create("sans-serif", Typeface.BOLD)
    }
}
