/*
 * Shows live caption snapshots from a LiveBoard store, either as wrapped lines in lyricsLayout
 * with the current line in fallbackText, or in a LiveBoardView side panel when a snapshot's fmt is
 * "html". Snapshots from onSession are held in pendingSnapshot and bound once per Choreographer
 * frame. bind hands the snapshot to showSnapshot, which tokenizes it, updates store.boardState,
 * and then draws the history through publishLines and the current line through showLine. Scroll,
 * layout and window-visibility changes call refresh, which only redraws while the display is on
 * and the view is mostly visible. Laid-out lines are cached by kind, text and width.
 */
package com.dalratia.app.ui.live

import widget.TextAutoSizer
import logging.Logger2
import app.velmenex.live.LiveSnapshot
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.LineHeightSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Choreographer
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import com.dalratia.app.R
import kotlin.math.roundToInt

/**
 * Only the LiveBoard.IN_CALL store installs LiveCaptionView when the view is attached.
 */
class LyricsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    private val store: LiveBoard = LiveBoard.IN_CALL,
) : FrameLayout(context, attrs), LiveBoard.ActiveSessionListener, LiveBoard.Clearable {

    /**
     * The last bound snapshot; refresh and refreshTask redraw from it.
     */
    private var lyric: LiveSnapshot? = null
    /**
     * Only the newest snapshot survives until the next frame, so bursts of onSession calls bind
     * once.
     */
    private var pendingSnapshot: LiveSnapshot? = null
    /**
     * The width recorded by the last layoutLines call, used to detect real width changes.
     */
    private var lastTextWidth = 0
    private var frameScheduled = false

    /**
     * The tokenizer result now shown; showSnapshot compares its kind and text to skip identical
     * updates.
     */
    private var currentLine: Tokenizer.Result? = null
    private var sidePanel: LiveBoardView? = null
    /**
     * True while the side panel replaces lyricsLayout.
     */
    private var htmlMode = false

    /**
     * Set by reset(); while true, "html" snapshots are still drawn as lines.
     */
    private var forceLyricMode = false
    private val lineCache = LineCache()
    /**
     * True after attaching, so the first bind after attach is not animated.
     */
    private var skipAnimation = true
    /**
     * The boardState.revision captured by publishLines or updateSidePanel; an unchanged line with
     * an equal revision ends showSnapshot early.
     */
    private var storeVersion = -1
    /**
     * The revision whose history was last sent to the side panel; -1 forces the full history to be
     * sent again.
     */
    private var renderedVersion = -1

    private val density = resources.displayMetrics.density
    private val textColorPrimary = CaptionAdapter.resolveThemeColor(context, android.R.attr.textColorPrimary)
    private val textColorSecondary = CaptionAdapter.resolveThemeColor(context, android.R.attr.textColorSecondary)
    private val lyricsLayout: LyricsLayout
    private val fallbackText: TextView
    private val textUpdater: KaraokeTextAnimator

    init {
        LayoutInflater.from(context).inflate(R.layout.view_lyrics, this, true)
        id = R.id.lyricsWrapper
        lyricsLayout = findViewById(R.id.lyricsLayout)
        fallbackText = findViewById(R.id.fallbackText)
        textUpdater = KaraokeTextAnimator(fallbackText)
        // Redraws only when attached and when the width differs from the width recorded by
        // layoutLines, so a relayout at the same width does not rebuild the lines.
        lyricsLayout.onTextWidthChanged = {
            if (isAttachedToWindow && lyricsLayout.getTextWidthPx() != lastTextWidth) {
                redraw()
            }
        }
    }

    /**
     * Posted by showSnapshot after the tokenizer's delay, and reshows the same snapshot with
     * animation.
     */
    private val refreshTask = Runnable {
        lyric?.takeIf { isAttachedToWindow }?.let { showSnapshot(it, true) }
    }

    private val frameCallback = Choreographer.FrameCallback {
        // The flag is cleared before binding, so an onSession call made during bind can schedule
        // the next frame.
        frameScheduled = false
        pendingSnapshot?.also { pendingSnapshot = null }
            ?.takeIf { isAttachedToWindow }
            ?.let { bind(it) }
    }

    /**
     * Scrolling and layout can change how much of the view is on screen, so both recheck through
     * refresh.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { refresh() }
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { refresh() }

    private val visibleRect = Rect()

    /**
     * One paint, built from the default style, is shared by every TextSpanBuilder in layoutLines.
     */
    private val lyricPaint: TextPaint by lazy {
        lyricsLayout.createPaint(Tokenizer.defaultStyle())
    }

    /**
     * Does nothing unless the display is on, the view is active and accountant.fillUnsetStamps
     * returns true for the session; it animates unless skipAnimation is set.
     */
    private fun refresh() {
        val l = lyric ?: return
        if (display?.state != Display.STATE_ON) {
            return
        }

        if (!isActiveNow() || !store.accountant.fillUnsetStamps(l.session)) {
            return
        }

        showSnapshot(l, !skipAnimation)
    }

    override val isPlayActive: Boolean get() = isActiveNow()

    /**
     * Active means attached, visible, nonzero width, and at least half the width on screen.
     * Example: width 400 with 200 px visible gives 400 >= 400, which is active; 199 px visible is
     * not.
     */
    fun isActiveNow(): Boolean {
        if (!isAttachedToWindow || windowVisibility != View.VISIBLE || !isShown || width == 0) {
            return false
        }

        if (!getGlobalVisibleRect(visibleRect)) {
            return false
        }

        return visibleRect.height() > 0 && visibleRect.width() * 2 >= width
    }

    override fun clear() {
        // Drops the snapshot data and any pending frame, then republishes whatever history
        // store.boardState still holds.
        lyric = null
        pendingSnapshot = null
        if (frameScheduled) {
            Choreographer.getInstance().removeFrameCallback(frameCallback)
        }
        frameScheduled = false
        clearLyric()
        hideSidePanel()
        showLine(null, false, 0)
        publishLines()
    }

    override fun onSession(snapshot: LiveSnapshot) {
        pendingSnapshot = snapshot
        if (!frameScheduled && isAttachedToWindow) {
            frameScheduled = true
            Choreographer.getInstance().postFrameCallback(frameCallback)
        }
    }

    /**
     * Forces the height to MATCH_PARENT, registers for updates, and binds the store's current
     * snapshot unless it has ended.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val params = layoutParams
        if (params != null && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams = params
        }
        skipAnimation = true
        store.addListener(this)
        if (store === LiveBoard.IN_CALL) {
            if (LiveCaptionView.isSupported(context)) {
                LiveCaptionView.install(this)
            }
        }
        viewTreeObserver.addOnScrollChangedListener(scrollListener)
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        store.currentSnapshot()?.takeIf { !it.isEnded }?.let { bind(it) }
    }

    /**
     * Undoes onAttachedToWindow in reverse and cancels pending frame and refresh work before
     * redrawing from the current line.
     */
    override fun onDetachedFromWindow() {
        store.removeListener(this)
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        if (frameScheduled) {
            Choreographer.getInstance().removeFrameCallback(frameCallback)
        }
        frameScheduled = false
        pendingSnapshot = null
        removeCallbacks(refreshTask)
        redraw()
        hideSidePanel()
        super.onDetachedFromWindow()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        refresh()
    }

    private fun bind(snapshot: LiveSnapshot) {
        // Animation needs the same session, no skipAnimation and system animators enabled; a new
        // session first clears the shown line.
        val sameSession = lyric?.session == snapshot.session
        val animate = sameSession && !skipAnimation && ValueAnimator.areAnimatorsEnabled()
        if (!sameSession) {
            clearLyric()
        }
        lyric = snapshot
        // While refresh runs it uses the same animate choice; the showSnapshot call that follows
        // returns early if refresh already drew an identical line at the same revision.
        skipAnimation = !animate
        refresh()
        showSnapshot(snapshot, animate)
        skipAnimation = false
        scheduleRender(snapshot)
    }

    private fun showSnapshot(snapshot: LiveSnapshot, animate: Boolean) {
        removeCallbacks(refreshTask)
        // Each caption's age comes from the accountant; a non-null delay schedules a redraw
        // FADE_DELAY_MS after it.
        val result = Tokenizer.tokenize(snapshot.captions, snapshot.focus) { id ->
            store.accountant.ageOf(snapshot.session, id)
        }
        result?.delay?.let { delay ->
            postDelayed(refreshTask, delay + FADE_DELAY_MS)
        }
        val previousFocus = store.boardState.focusIndex
        // The last argument is false for "html" snapshots. growth, when not null, is text that is
        // laid out with the previous kind to find the animation anchor.
        val growth = store.boardState.update(snapshot.session, result, snapshot.fmt != "html")
        val newFocus = store.boardState.focusIndex
        val previousLine = currentLine
        val unchanged = result?.kind == previousLine?.kind && result?.text == previousLine?.text
        if (unchanged && store.boardState.revision == storeVersion) {
            return
        }

        currentLine = result

        if (applyHtmlMode(snapshot)) {
            updateSidePanel(result, growth != null, animate)
            return
        }

        val canAnimate = animate && ValueAnimator.areAnimatorsEnabled()
        // Example: growth laying out to 5 lines with previousFocus 2 anchors 3 lines; with no
        // growth, focus moving from 1 to 4 also anchors 3.
        if (canAnimate && growth != null) {
            val oldKind = previousLine?.kind ?: Tokenizer.Kind.FOCUS
            val oldActive = layoutLines(oldKind, growth).size - previousFocus
            lyricsLayout.captureAnchor(oldActive)
        } else if (canAnimate && newFocus > previousFocus) {
            lyricsLayout.captureAnchor(newFocus - previousFocus)
        }
        // Runs even when the line is unchanged, because reaching here means the board revision
        // changed.
        publishLines()

        if (unchanged) {
            return
        }

        if (canAnimate && result != null) {
            var delay = 0
            // A crossfade delay is computed only for the same non-failed kind with no growth, from
            // the visible span counts before and after.
            if (growth == null && previousLine != null && previousLine.kind == result.kind && result.kind != Tokenizer.Kind.FAILED) {
                val previousCount = TextSpanBuilder.measure(buildLineText(previousLine.kind, previousLine.text, focusIndex = previousFocus))
                val nextCount = TextSpanBuilder.measure(buildLineText(result.kind, result.text, focusIndex = newFocus))
                delay = Tokenizer.animationDelay(previousCount, nextCount)
            }
            showLine(result, true, delay)
        } else {
            showLine(result, false, 0)
        }
    }

    private fun getFocusOffset(line: Tokenizer.Result): Int {
        return if (line.kind == Tokenizer.Kind.FOCUS) store.boardState.focusIndex else 0
    }

    /**
     * A null line hides fallbackText. FAILED uses fixed secondary italic styling; other kinds use
     * the layout's style, its spacing as padding between lines, and the focus offset.
     */
    private fun showLine(line: Tokenizer.Result?, animate: Boolean, extraDelay: Int) {
        if (line == null) {
            textUpdater.cancelAnimation()
            fallbackText.text = ""
            fallbackText.visibility = View.INVISIBLE
            lyricsLayout.requestLayout()
            return
        }

        fallbackText.visibility = View.VISIBLE
        val text: CharSequence
        if (line.kind == Tokenizer.Kind.FAILED) {
            // 0 and 1 are the none and polite live-region modes, so only translation lines are
            // announced.
            ViewCompat.setAccessibilityLiveRegion(fallbackText, 0)
            text = getString(R.string.lyrics_request_failed)
            fallbackText.setTextColor(textColorSecondary)
            fallbackText.typeface = Typeface.create("sans-serif-medium", Typeface.ITALIC)
            fallbackText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FAILED_TEXT_SIZE)
            TextAutoSizer.setMinTextSize(
                fallbackText,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    FAILED_SPACING_DP,
                    resources.displayMetrics,
                ).roundToInt(),
            )
            fallbackText.letterSpacing = 0f
            fallbackText.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
        } else {
            ViewCompat.setAccessibilityLiveRegion(fallbackText, if (line.kind == Tokenizer.Kind.TRANSLATION) 1 else 0)
            val style = Tokenizer.defaultStyle()
            val penalty = lyricsLayout.spacingPx(style)
            text = buildLineText(line.kind, line.text, penalty, getFocusOffset(line))
            fallbackText.setTextColor(textColorPrimary)
            lyricsLayout.styleLine(fallbackText, style)
            applyShadow(fallbackText)
        }

        // When animated, extraDelay is passed to the animator as elapsed time.
        if (animate) {
            textUpdater.setAnimatedText(text, elapsed = extraDelay.toLong())
        } else {
            textUpdater.cancelAnimation()
            fallbackText.text = text
        }
    }

    // Lines of the focus already moved to the history are skipped here.
    private fun buildLineText(kind: Tokenizer.Kind, text: String, bottomPadding: Int = 0, focusIndex: Int = 0): CharSequence {
        // Example: 4 laid-out lines with focusIndex 1 leave 3. A single line returns as is; no
        // lines returns the trimmed raw text.
        val lines = layoutLines(kind, text).drop(focusIndex)
        if (lines.size <= 1) {
            return lines.lastOrNull() ?: text.trim()
        }

        return SpannableStringBuilder().apply {
            lines.forEachIndexed { index, line ->
                val start = length
                append(line)
                // Every line except the last gets a newline and, if padding is set, a padding
                // span.
                if (index >= lines.lastIndex) return@forEachIndexed

                append('\n')
                if (bottomPadding > 0) {
                    setSpan(BottomPaddingSpan(bottomPadding), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * Below Android Q no shadow is applied, and any earlier shadow is left in place.
     */
    private fun applyShadow(view: TextView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }
        view.setShadowLayer(
            SHADOW_RADIUS_DP * density,
            0f,
            0f,
            ColorUtils.setAlphaComponent(textColorPrimary, SHADOW_ALPHA),
        )
    }

    fun requestRefresh() {
        refresh()
    }

    private fun clearLyric() {
        currentLine = null
        redraw()
        removeCallbacks(refreshTask)
    }

    /**
     * In html mode, resetting renderedVersion makes the side panel receive the full history again.
     */
    private fun redraw() {
        if (htmlMode) {
            renderedVersion = -1
            updateSidePanel(null, false, false)
            return
        }

        lyricsLayout.resetRest()
        publishLines()
        showLine(currentLine, false, 0)
    }

    // The history holds the past lines plus the focus lines already moved out of the current line.
    private fun publishLines() {
        storeVersion = store.boardState.revision
        // Only FOCUS lines contribute; their first focusIndex lines already count as history.
        val active = currentLine?.run { layoutLines(kind, text).take(getFocusOffset(this)) } ?: emptyList()
        val past = store.boardState.getPairs().flatMap { pair -> layoutLines(pair.first, pair.second)                }
        // Example: 50 past lines plus 15 active lines give 65, and only the last 60 are kept.
        val lines = (past + active).takeLast(MAX_LINES)
        lyricsLayout.setLines(lines, Tokenizer.defaultStyle(), textColorPrimary)
    }

    private fun layoutLines(kind: Tokenizer.Kind, text: String): List<CharSequence> {
        val isFocus = kind == Tokenizer.Kind.FOCUS
        // Records the width so onTextWidthChanged can tell real width changes apart from repeats.
        val width = lyricsLayout.getTextWidthPx().also { lastTextWidth = it }
        val key = LineKey(isFocus, text, width)
        lineCache[key]?.let { return it }
        val ast = if (isFocus) {
            MarkupModel.Parser.parseFocus(text)
        } else {
            MarkupModel.Parser.parseTranslation(text)
        }
        val builder = TextSpanBuilder(lyricPaint, width, density)
        // Each parsed node is rendered to one line, and the list is cached under its key.
        return ast.map(builder::render).also { lineCache[key] = it }
    }

    /**
     * Access-ordered, so it acts as a least-recently-used cache that evicts once it holds more
     * than CACHE_SIZE entries.
     */
    private class LineCache : LinkedHashMap<LineKey, List<CharSequence>>(CACHE_SIZE, 0.75f, true) {
        override fun removeEldestEntry(eldest: Map.Entry<LineKey, List<CharSequence>>?) = size > CACHE_SIZE
    }

    private data class LineKey(
        val markdown: Boolean,
        val text: String,
        val width: Int,
    )

    private class BottomPaddingSpan(private val bottomPadding: Int) : LineHeightSpan {
        /**
         * chooseHeight is called for each line the span touches; padding is added only to the line
         * ending at the span's end, which is the one with the newline.
         */
        override fun chooseHeight(text: CharSequence, start: Int, end: Int, top: Int, bottom: Int, fm: Paint.FontMetricsInt) {
            if (end != (text as Spanned).getSpanEnd(this)) {
                return
            }

            fm.descent += bottomPadding
            fm.bottom += bottomPadding
        }
    }

    /**
     * Logs the snapshot's version against LiveTranslationMapper.maxRevision on the next frame
     * after binding.
     */
    private fun scheduleRender(snapshot: LiveSnapshot) {
        val trackingId = snapshot.ver
        val expectedId = LiveTranslationMapper.maxRevision(snapshot)
        Choreographer.getInstance().postFrameCallback {
            logDrawn(trackingId, expectedId)
        }
    }

    private fun logDrawn(trackingId: Int, expectedId: Int) {
        val now = SystemClock.elapsedRealtime()
        val centerLabel = currentLine?.kind?.name ?: "-"
        val pastCount = lyricsLayout.pastCount
        
        Logger2.log("[LiveUI] drawn ver=$trackingId lastFinal=$expectedId t=$now center=$centerLabel past=$pastCount")
    }

    /**
     * Returns whether side-panel mode applies, and switches views only when that mode changes; the
     * panel is created on first use.
     */
    private fun applyHtmlMode(snapshot: LiveSnapshot): Boolean {
        val nextHtmlMode = snapshot.fmt == "html" && !forceLyricMode
        if (nextHtmlMode == htmlMode) {
            return nextHtmlMode
        }

        htmlMode = nextHtmlMode
        if (nextHtmlMode) {
            textUpdater.cancelAnimation()
            lyricsLayout.resetRest()
            lyricsLayout.visibility = View.GONE
            val panel = sidePanel ?: addSidePanel().also { sidePanel = it }
            panel.visibility = View.VISIBLE
            renderedVersion = -1
        } else {
            sidePanel?.visibility = View.GONE
            lyricsLayout.visibility = View.VISIBLE
            publishLines()
            showLine(currentLine, false, 0)
        }
        return nextHtmlMode
    }

    /**
     * Called through the panel's callback. Clearing currentLine keeps showSnapshot from treating
     * the line as unchanged, so the lines are redrawn in lyrics mode.
     */
    private fun reset() {
        forceLyricMode = true
        hideSidePanel()
        lyricsLayout.visibility = View.VISIBLE
        currentLine = null
        lyric?.takeIf { isAttachedToWindow }?.let { showSnapshot(it, false) }
    }

    private fun addSidePanel(): LiveBoardView {
        val container = findViewById<ViewGroup>(R.id.lyricsContainer)
        // The panel is inserted right after lyricsLayout with zero height and weight 1, so it
        // takes the space left over.
        val panel = LiveBoardView(
            context,
            textColorPrimary,
            lyricsLayout.paddingStart,
            lyricsLayout.paddingEnd,
            resources.getDimensionPixelSize(R.dimen.lyrics_line_spacing),
        ) { post { reset() } }
        container.addView(
            panel,
            container.indexOfChild(lyricsLayout) + 1,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f),
        )
        return panel
    }

    private fun updateSidePanel(line: Tokenizer.Result?, committed: Boolean, animate: Boolean) {
        val revision = store.boardState.revision
        // The history is rebuilt only when the revision differs from the last one sent; otherwise
        // it is passed as null.
        val history = if (revision != renderedVersion) {
            store.boardState.getPairs().mapTo(ArrayList()) { (kind, text) -> formatLineLabel(kind, text) }
        } else {
            null
        }
        renderedVersion = revision
        storeVersion = revision

        val active = line?.let { l ->
            when (l.kind) {
                Tokenizer.Kind.FAILED -> "failed" to HtmlSanitizer.renderTokens(getString(R.string.lyrics_request_failed))
                Tokenizer.Kind.TRANSLATION -> "translation" to formatLineLabel(l.kind, l.text)
                Tokenizer.Kind.FOCUS -> "focus" to formatLineLabel(l.kind, l.text)
            }
        }
        val animated = animate && ValueAnimator.areAnimatorsEnabled()
        sidePanel?.render(active, history, committed, animated)
    }

    private fun formatLineLabel(kind: Tokenizer.Kind, text: String): String {
        // FOCUS text is rendered as plain text; other kinds are rendered as tokens.
        return if (kind == Tokenizer.Kind.FOCUS) {
            HtmlSanitizer.renderPlain(text)
        } else {
            HtmlSanitizer.renderTokens(text)
        }
    }

    /**
     * Removes and releases the panel, and gives lyricsLayout back its visibility if html mode was
     * on.
     */
    private fun hideSidePanel() {
        sidePanel?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.release()
        }
        sidePanel = null
        if (htmlMode) {
            htmlMode = false
            lyricsLayout.visibility = View.VISIBLE
        }
    }

    private fun getString(resId: Int): String {
        return resources.getString(resId)
    }

    companion object {
        /**
         * Added to the tokenizer's delay before refreshTask runs.
         */
        private const val FADE_DELAY_MS = 16L
        /**
         * The most history lines handed to lyricsLayout.
         */
        private const val MAX_LINES = 60
        private const val SHADOW_ALPHA = 0x47
        /**
         * The most laid-out line lists kept in LineCache.
         */
        private const val CACHE_SIZE = 64

        private const val FAILED_TEXT_SIZE = 16f // 16sp
        private const val FAILED_SPACING_DP = 20f
        private const val SHADOW_RADIUS_DP = 14f
    }
}
