/*
 * Turns parsed markup lines into styled CharSequences for display, using one TextPaint, the
 * available width in pixels and the screen density. render picks a builder by line kind. Value,
 * quote, list-item and table lines all start from buildStyledText, which maps inline styles to
 * spans, and then add whole-line spans for size, a quote bar, list indentation or table layout.
 * Indents, tab stops and the pill-fit check are measured with the builder's own paint, not one
 * changed by the spans. The nested span classes draw pills, quote bars and checkboxes and put back
 * the paint properties they change, because the same paint goes on to draw the following text.
 */
package com.dalratia.app.ui.live

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.LeadingMarginSpan
import android.text.style.LineHeightSpan
import android.text.style.MetricAffectingSpan
import android.text.style.RelativeSizeSpan
import android.text.style.ReplacementSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TabStopSpan
import androidx.core.graphics.ColorUtils
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Created on first use and shared by every BoldSpan. On API 28 and later it is sans-serif at
 * weight 900, upright, because the weight-taking Typeface.create overload needs API 28; earlier
 * versions get the plain bold sans-serif.
 */
private val typefaceLazy = lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), 900, false)
    } else {
        Typeface.create("sans-serif", Typeface.BOLD)
    }
}

/**
 * paint is only used for measuring here, maxWidth is in pixels and limits pills and tables, and
 * density converts the dp constants to pixels.
 */
class TextSpanBuilder(
    private val paint: TextPaint,
    private val maxWidth: Int,
    private val density: Float,
) {

    /**
     * Each kind goes to exactly one builder; TEXT lines get only their inline spans.
     */
    fun render(line: MarkupModel.Line): CharSequence = when (line.kind) {
        MarkupModel.Line.LineKind.TEXT -> buildStyledText(line.text, line.spans)
        MarkupModel.Line.LineKind.VALUE -> buildValue(line)
        MarkupModel.Line.LineKind.QUOTE -> buildQuote(line)
        MarkupModel.Line.LineKind.ITEM -> buildListItem(line)
        MarkupModel.Line.LineKind.TABLE -> buildTable(line)
    }

    /**
     * Enlarges the whole line by target/base when Tokenizer's measured size for it exceeds the
     * base size. A smaller measure is raised to base, so the line is never shrunk. For example, a
     * base of 16 and a measure of 24 give a 1.5x RelativeSizeSpan.
     */
    fun buildValue(line: MarkupModel.Line): SpannableStringBuilder {
        val spannable = buildStyledText(line.text, line.spans)
        val isNumber = isShortNumeric(line.text)
        val base = Tokenizer.metrics().baseSize()
        val target = Tokenizer.measure(line.text, isNumber).coerceAtLeast(base)
        if (target > base) {
            spannable.setSpan(
                RelativeSizeSpan(target / base),
                0,
                spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        return spannable
    }

    /**
     * Spans with a negative start, an end past the text or no width are dropped here instead of
     * being passed to setSpan, which rejects such ranges. Spans may overlap, and each is set over
     * its own range.
     */
    fun buildStyledText(textContent: String, spans: List<MarkupModel.Span>): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(textContent)
        spans.forEach { span ->
            if (span.start < 0 || span.end > textContent.length || span.start >= span.end) return@forEach
            val what = when (span.style) {
                MarkupModel.InlineStyle.BOLD -> BoldSpan()
                MarkupModel.InlineStyle.ITALIC -> StyleSpan(Typeface.ITALIC)
                MarkupModel.InlineStyle.STRIKE -> StrikethroughSpan()
                MarkupModel.InlineStyle.PILL -> {
                    val pill = PillSpan(density)
                    // Width of the pill's characters with the builder's paint; the span's own
                    // padding is added to it on the next line.
                    val seg = paint.measureText(textContent, span.start, span.end)
                    // A pill wider than the available width is left unstyled
                    if (seg + pill.totalPadding() > maxWidth) return@forEach
                    pill
                }
            }
            ssb.setSpan(what, span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ssb
    }

    /**
     * The bar span covers the whole line. Its inclusive start still lets it be set when the text
     * is empty, where a zero-length exclusive-exclusive span would be rejected.
     */
    fun buildQuote(line: MarkupModel.Line): SpannableStringBuilder {
        val spannable = buildStyledText(line.text, line.spans)
        spannable.setSpan(
            QuoteBarSpan(density),
            0,
            spannable.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        return spannable
    }

    /**
     * Builds marker, space and text in one builder so the leading margin covers all of them.
     * Example: indent level 2 at density 2 gives a first-line indent of 80 px, and wrapped lines
     * start a further markerWidth in.
     */
    fun buildListItem(line: MarkupModel.Line): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        val level = line.indentLevel
        val indent = (level * ITEM_INDENT_DP * density).roundToInt()
        val block = line.block
        when (block) {
            is MarkupModel.LineBlock.CheckedMarker -> {
                // The box character only holds the place; CheckboxSpan draws a circle instead of
                // its glyph.
                ssb.append(if (block.checked) CHECKED else UNCHECKED)
                ssb.setSpan(
                    CheckboxSpan(block.checked, density),
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                ssb.append(' ')
            }

            is MarkupModel.LineBlock.OrderedMarker ->
                ssb.append("${block.number}.").append(' ')

            else ->
                ssb.append(BULLET).append(' ')
        }
        val markerEnd = ssb.length
        // The marker width includes the trailing space, so wrapped lines line up with the first
        // character of the item text.
        val markerWidth = measureWidth(ssb, 0, markerEnd)
        // Appending a Spanned copies its spans, shifted by markerEnd.
        ssb.append(buildStyledText(line.text, line.spans))
        // Only the text after the marker is dimmed, so a ticked box stays at full opacity.
        if (block is MarkupModel.LineBlock.CheckedMarker && block.checked) {
            ssb.setSpan(DimSpan(0.75f), markerEnd, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Wrapped lines are indented past the marker
        ssb.setSpan(
            LeadingMarginSpan.Standard(indent, indent + markerWidth),
            0,
            ssb.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        return ssb
    }

    /**
     * A CheckboxSpan is drawn at its own width, not its character's glyph width. When one lies in
     * the range, its measuredWidth stands for that character and only the rest (the space) is
     * measured as text. Example: a 40 px text size at density 2 gives 40 × 0.78 + 4 = 35.2 px plus
     * the space, and the sum is rounded to whole pixels.
     */
    private fun measureWidth(text: CharSequence, start: Int, end: Int): Int {
        val spanned = text as? Spanned
        val checkbox = spanned?.getSpans(start, end, CheckboxSpan::class.java)?.firstOrNull()
        val raw = if (checkbox != null && spanned != null) {
            checkbox.measuredWidth(paint) + paint.measureText(
                text,
                spanned.getSpanEnd(checkbox),
                end,
            )
        } else {
            paint.measureText(text, start, end)
        }
        return raw.roundToInt()
    }

    /**
     * rows must not be empty, as maxOf throws on an empty list. Rows may have different cell
     * counts: the column count is that of the longest row, and shorter rows leave the later
     * columns empty.
     */
    fun buildTable(line: MarkupModel.Line): SpannableStringBuilder {
        val rows = line.rows
        val columnCount = rows.maxOf { it.size }
        val gap = TABLE_COLUMN_GAP_DP * density
        val colWidths = FloatArray(columnCount)
        // Each column takes the widest measured cell in it, across all rows.
        rows.forEach { row ->
            row.forEachIndexed { index, segment ->
                colWidths[index] = max(colWidths[index], measureSegment(segment))
            }
        }
        // Gaps fall only between columns.
        val tableWidth = colWidths.sum() + gap * (columnCount - 1)
        // Cells are aligned with tab stops only when the whole table fits
        val useTabs = tableWidth <= maxWidth

        // Stop i sits after columns 0 to i and their gaps. Example: widths 100, 60 and 80 with a
        // 36 px gap give stops 136 and 232 and a table width of 312.
        val stops = ArrayList<Int>()
        var cumulative = 0f
        for (i in 0 until columnCount - 1) {
            cumulative += colWidths[i] + gap
            stops.add(cumulative.roundToInt())
        }

        val ssb = SpannableStringBuilder()
        // Each row becomes one paragraph ending in its newline, so the paragraph spans set below
        // cover exactly that row.
        rows.forEachIndexed { rowIndex, row ->
            val rowStart = ssb.length
            row.forEachIndexed { cellIndex, cell ->
                if (cellIndex > 0) ssb.append(if (useTabs) "\t" else SEPARATOR)
                ssb.append(buildStyledText(cell.text, cell.spans))
            }
            // The first row is dimmed as a header only when other rows follow it.
            if (rowIndex == 0 && rows.size > 1) {
                ssb.setSpan(
                    DimSpan(TABLE_DIM_FACTOR),
                    rowStart,
                    ssb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            // Every row but the last ends in a newline and gets ROW_GAP_DP of extra space below
            // it. The span includes the newline so that its end matches the line end that
            // ExtraDescentSpan checks.
            if (rowIndex < rows.lastIndex) {
                ssb.append('\n')
                val spacing = (ROW_GAP_DP * density).roundToInt()
                ssb.setSpan(
                    ExtraDescentSpan(spacing),
                    rowStart,
                    ssb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            // Tab stops apply per paragraph, so every row gets the same stops; without them tabs
            // would fall on the default stops.
            if (useTabs) {
                stops.forEach { px ->
                    ssb.setSpan(
                        TabStopSpan.Standard(px),
                        rowStart,
                        ssb.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
            }
        }
        return ssb
    }

    /**
     * Estimates a cell's width for column sizing: the plain text width, plus one pill's padding if
     * any pill span is present, then 6% more if any bold span is present. Example: 100 px of bold
     * pill text at density 2 gives (100 + 40) × 1.06 = 148.4 px.
     */
    private fun measureSegment(segment: MarkupModel.Segment): Float {
        var width = paint.measureText(segment.text)
        if (segment.spans.any { it.style == MarkupModel.InlineStyle.PILL }) {
            width += PillSpan(density).totalPadding()
        }
        // Rough allowance for the wider bold glyphs
        if (segment.spans.any { it.style == MarkupModel.InlineStyle.BOLD }) {
            width *= 1.06f
        }
        return width
    }

    companion object {
        private const val DIM_FACTOR = 0.75f
        private const val TABLE_DIM_FACTOR = 0.75f
        private const val ITEM_INDENT_DP = 20f
        private const val TABLE_COLUMN_GAP_DP = 18f
        private const val ROW_GAP_DP = 6f
        private const val BULLET = "•"
        private const val SEPARATOR = " · "
        private const val UNCHECKED = "☐"
        private const val CHECKED = "☑"

        /**
         * The weight-900 typeface used by BoldSpan, built on the first call.
         */
        fun boldTypeface(): Typeface = typefaceLazy.value

        /** The number of characters a line shows, the size [Tokenizer.animationDelay] compares. */
        fun measure(text: CharSequence): Int = text.length

        /** Fades the paint to [progress] of its alpha (a word being revealed), shadow included. */
        fun applyProgress(p: TextPaint, progress: Float) = dimPaint(p, progress)

        /**
         * Clears every tick by swapping each checked box character for the unchecked one; no other
         * text changes.
         */
        fun uncheckAll(markdown: CharSequence): String =
            markdown.toString().replace(CHECKED, UNCHECKED)

        /**
         * A factor of 1 or more leaves the paint as it is, so this never brightens. Alpha is
         * scaled and rounded, e.g. 200 × 0.75 = 150. On API 29 and later, which the shadow getters
         * need, a drawn shadow's alpha is scaled by the same factor so the shadow fades with the
         * text.
         */
        private fun dimPaint(p: TextPaint, factor: Float) {
            if (factor >= 1f) return
            p.alpha = (p.alpha * factor).roundToInt()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && p.shadowLayerRadius > 0f) {
                val argb = p.shadowLayerColor
                val shadowAlpha = (Color.alpha(argb) * factor).roundToInt()
                p.setShadowLayer(
                    p.shadowLayerRadius, p.shadowLayerDx, p.shadowLayerDy,
                    ColorUtils.setAlphaComponent(argb, shadowAlpha),
                )
            }
        }

        /**
         * True for text with at least one digit, no lowercase letters and at most 18 characters,
         * e.g. "12:45" or "AB-1234" but not "3 km".
         */
        private fun isShortNumeric(content: String): Boolean {
            if (content.none { it.isDigit() }) return false
            if (content.any { it.isLowerCase() }) return false
            return content.length <= 18
        }
    }

    /**
     * Applied to both draw and measure state, so the width Layout measures matches what is drawn.
     * On API 28 and later it swaps in the weight-900 typeface, keeping italic when the current
     * typeface is italic. Fake bold is set on every version, on top of that.
     */
    class BoldSpan : MetricAffectingSpan() {
        private fun applyBold(p: TextPaint) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val italic = p.typeface?.isItalic == true
                p.typeface = if (italic) Typeface.create(boldTypeface(), 900, true) else boldTypeface()
            }
            p.isFakeBoldText = true
        }

        override fun updateDrawState(tp: TextPaint) = applyBold(tp)

        override fun updateMeasureState(tp: TextPaint) = applyBold(tp)
    }

    /**
     * Draws its text on a rounded, translucent background. The extra width goes outside the text
     * on each side: verticalPad as an outer margin and horizontalPad inside the background, so
     * getSize, draw and totalPadding agree. At density 2 that is 2 × (16 + 4) = 40 px.
     */
    class PillSpan(density: Float) : ReplacementSpan() {

        private val horizontalPad = PADDING_DP * density
        private val verticalPad = VERTICAL_PADDING_DP * density
        private val inset = INSET_DP * density
        /**
         * The corner radius equals the horizontal padding.
         */
        private val radius = horizontalPad

        fun totalPadding(): Float = 2 * (horizontalPad + verticalPad)

        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?,
        ): Int {
            // Filling fm with the paint's own metrics keeps the line as tall as the text alone
            // would make it.
            fm?.let { paint.getFontMetricsInt(it) }
            return (paint.measureText(text, start, end) + totalPadding()).roundToInt()
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint,
        ) {
            val width = paint.measureText(text, start, end)
            val fm = paint.fontMetrics
            val textColor = paint.color
            val style = paint.style
            val shadow = ShadowStyle.capture(paint)

            // Translucent background in the text colour, drawn without shadow
            paint.style = Paint.Style.FILL
            paint.color = ColorUtils.setAlphaComponent(
                textColor,
                (Color.alpha(textColor) * BACKGROUND_ALPHA).roundToInt(),
            )
            // The background runs from the font's ascent to its descent around the baseline y,
            // widened by inset above and below.
            canvas.drawRoundRect(
                x + verticalPad,
                y + fm.ascent - inset,
                2 * horizontalPad + (x + verticalPad + width),
                y + fm.descent + inset,
                radius,
                radius,
                paint,
            )
            // Colour, style and shadow go back before the text is drawn, since the paint is shared
            // with the rest of the line.
            paint.color = textColor
            paint.style = style
            shadow.applyTo(paint)
            // The text starts after the outer margin and the inner padding.
            canvas.drawText(
                text,
                start,
                end,
                x + verticalPad + horizontalPad,
                y.toFloat(),
                paint,
            )
        }

        companion object {
            private const val PADDING_DP = 8f
            private const val VERTICAL_PADDING_DP = 2f
            private const val INSET_DP = 1f
            private const val CORNER_DP = 8f
            private const val BACKGROUND_ALPHA = 0.16f
        }
    }

    /**
     * Holds a paint's shadow layer. The shadow getters exist only from API 29, so below that
     * nothing is captured or reapplied and the paint's shadow stays as it was.
     */
    private class ShadowStyle(
        val radius: Float,
        val dx: Float,
        val dy: Float,
        val color: Int,
    ) {
        /**
         * A radius of zero, as in NONE, means there is no shadow to restore.
         */
        fun applyTo(p: Paint) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
            if (radius > 0f) p.setShadowLayer(radius, dx, dy, color)
        }

        companion object {
            val NONE = ShadowStyle(0f, 0f, 0f, Color.TRANSPARENT)

            // Remembers and removes the paint's shadow so it can be restored later
            fun capture(p: Paint): ShadowStyle = if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && p.shadowLayerRadius > 0f
            ) {
                ShadowStyle(p.shadowLayerRadius, p.shadowLayerDx, p.shadowLayerDy, p.shadowLayerColor)
                    .also { p.clearShadowLayer() }
            } else NONE
        }
    }

    /**
     * Reserves the bar width plus margin on every line of the quote, e.g. (3 + 14) × 2 = 34 px at
     * density 2, and draws the bar inside that margin.
     */
    class QuoteBarSpan(density: Float) : LeadingMarginSpan {

        private val barWidth = BAR_WIDTH_DP * density
        private val margin = MARGIN_DP * density

        override fun getLeadingMargin(first: Boolean): Int = (barWidth + margin).roundToInt()

        override fun drawLeadingMargin(
            canvas: Canvas,
            p: Paint,
            x: Int,
            dir: Int,
            top: Int,
            baseline: Int,
            bottom: Int,
            text: CharSequence,
            start: Int,
            end: Int,
            first: Boolean,
            layout: Layout?,
        ) {
            // Paint state is saved so the bar can be drawn as a faded fill without changing the
            // text that follows.
            val color = p.color
            val style = p.style
            val shadow = ShadowStyle.capture(p)
            p.style = Paint.Style.FILL
            p.color = ColorUtils.setAlphaComponent(
                color,
                (Color.alpha(color) * BAR_ALPHA).roundToInt(),
            )
            // The bar stops at the text's descent on the quote's last line
            val lineBottom = if (end >= (text as Spanned).getSpanEnd(this)) {
                baseline + p.fontMetrics.descent
            } else {
                // Other lines fill down to the line bottom, so the bars on consecutive lines join.
                bottom.toFloat()
            }
            // dir is positive for left-to-right text, where the bar starts at x; for right-to-left
            // text x is the right edge and the bar extends left from it.
            val left = if (dir > 0) x.toFloat() else x - barWidth
            val right = if (dir > 0) x + barWidth else x.toFloat()
            canvas.drawRect(left, top.toFloat(), right, lineBottom, p)
            p.color = color
            p.style = style
            shadow.applyTo(p)
        }

        companion object {
            private const val BAR_WIDTH_DP = 3f
            private const val MARGIN_DP = 14f
            private const val BAR_ALPHA = 0.45f
        }
    }

    /**
     * Adds extraPx to descent and bottom only for the line that ends where the span ends, so a
     * wrapped row gets the gap once, below its last line.
     */
    private class ExtraDescentSpan(private val extraPx: Int) : LineHeightSpan {
        override fun chooseHeight(
            text: CharSequence,
            start: Int,
            end: Int,
            spanstartv: Int,
            lineHeight: Int,
            fm: Paint.FontMetricsInt,
        ) {
            if (end == (text as Spanned).getSpanEnd(this)) {
                fm.descent += extraPx
                fm.bottom += extraPx
            }
        }
    }

    /**
     * Replaces one character with a stroked circle in the paint's colour, with a tick when
     * checked. Its width is 78% of the text size plus a side pad.
     */
    class CheckboxSpan(private val checked: Boolean, density: Float) : ReplacementSpan() {

        private val sidePad = SIDE_PAD_DP * density
        /**
         * Reused for each tick and reset before drawing.
         */
        private val path = Path()

        /**
         * Shared with measureWidth, so the list indent matches the width getSize reports.
         */
        internal fun measuredWidth(paint: Paint): Float = paint.textSize * GLYPH_SCALE + sidePad

        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?,
        ): Int {
            fm?.let { paint.getFontMetricsInt(it) }
            return measuredWidth(paint).roundToInt()
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint,
        ) {
            val size = paint.textSize * GLYPH_SCALE
            val stroke = paint.textSize * STROKE_SCALE
            // The radius leaves room for half the stroke on each side, so the circle stays within
            // size. Example: text size 40 gives size 31.2, stroke 3.4 and radius 13.9.
            val radius = (size - stroke) / 2f
            val cx = x + size / 2f
            // Centres the circle halfway between the baseline and a point 76% of the ascent above
            // it; ascent is negative, so that point lies above the baseline.
            val cy = (y + paint.fontMetrics.ascent * BASELINE_SCALE + y) / 2f
            // Stroke settings are saved here and restored after drawing, so the rest of the line
            // is drawn as before.
            val style = paint.style
            val strokeWidth = paint.strokeWidth
            val cap = paint.strokeCap
            val join = paint.strokeJoin
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = stroke
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeJoin = Paint.Join.ROUND
            canvas.drawCircle(cx, cy, radius, paint)
            if (checked) {
                // Tick mark inside the circle
                path.reset()
                // The tick's points scale with the radius, so the mark grows with the text size.
                path.moveTo(cx - radius * 0.45f, cy + radius * 0.02f)
                path.lineTo(cx - radius * 0.10f, cy + radius * 0.38f)
                path.lineTo(cx + radius * 0.50f, cy - radius * 0.35f)
                canvas.drawPath(path, paint)
            }
            paint.style = style
            paint.strokeWidth = strokeWidth
            paint.strokeCap = cap
            paint.strokeJoin = join
        }

        companion object {
            private const val GLYPH_SCALE = 0.78f
            private const val STROKE_SCALE = 0.085f
            private const val SIDE_PAD_DP = 2f
            private const val BASELINE_SCALE = 0.76f
        }
    }

    /**
     * Changes only the draw state, as alpha has no effect on metrics. It fades ticked list items
     * and table header rows.
     */
    class DimSpan(private val factor: Float) : MetricAffectingSpan() {
        override fun updateDrawState(tp: TextPaint) = dimPaint(tp, factor)
        override fun updateMeasureState(tp: TextPaint) {}
    }
}
