package com.dalratia.app.ui.live

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dalratia.app.R
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.TextViewCompat
import kotlin.math.roundToInt

class CaptionAdapter (context: Context) : RecyclerView.Adapter<CaptionAdapter.CaptionViewHolder>() {
    companion object {
        /** Payload passed to [onBindViewHolder] for an in-place rebind (see [notifyInPlace]). */
        const val IN_PLACE_PAYLOAD = "in_place"
        /** Text shadow radius, in dp. */
        const val RADIUS_DP = 8f
        /** Indicator alpha factor at zero clarity. */
        const val ALPHA_FLOOR = 0.40f
        /** Text alpha factor at zero clarity for rows drawn without the shadow. */
        const val ALPHA_BASE = 0.45f

        /** Resolves a theme color attribute, or -1 when the theme doesn't define it. */
        fun resolveThemeColor(context: Context, attr: Int): Int {
            val value = TypedValue()
            if (!context.theme.resolveAttribute(attr, value, true)) {
                return -1
            }
            val resourceId = value.resourceId
            // A nonzero resourceId means the attribute refers to a resource. Otherwise value.data
            // holds the value itself.
            return if (resourceId != 0) ContextCompat.getColor(context, resourceId) else value.data
        }
    }

    /**
     * At density 2.75, 8 dp gives 22 px.
     */
    private val radiusPx = RADIUS_DP * context.resources.displayMetrics.density
    private val primaryTextColor = resolveThemeColor(context, android.R.attr.textColorPrimary)
    private val accentColor = ContextCompat.getColor(context, R.color.nailed_accent)
    /** Dimension (px) applied to each row's text view. */
    private val stripWidth = context.resources.getDimensionPixelSize(R.dimen.nailed_strip_width)
    /** Label shown for speaking, foreign and pending rows. */
    private val pendingLabel = context.getString(R.string.nailed_translation_pending)
    /** Label shown for failed rows. */
    private val failedLabel = context.getString(R.string.nailed_translation_failed)

    /** Used for accessibility descriptions and language names. */
    private val resources = context.resources
    private val locale = context.resources.configuration.locales[0] ?: java.util.Locale.getDefault()

    private var rows: List<LiveRow> = emptyList()

    init {
        // Stable ids come from row.id (see getItemId), so ids must be unique within rows.
        setHasStableIds(true)
    }

    /** Replaces all rows and redraws the list. */
    fun setRows(newRows: List<LiveRow>) {
        rows = newRows
        notifyDataSetChanged()
    }

    /**
     * Replaces [rows] and dispatches the diff. When the order of row ids changed,
     * every row is also rebound in place.
     */
    fun updateRows(newRows: List<LiveRow>) {
        val old = rows
        val result = DiffUtil.calculateDiff(
            RowDiffCallback(old, newRows),
            /* detectMoves = */ false
        )
        // rows must hold the new list before dispatching, because the dispatched notifications
        // bind positions by reading rows.
        rows = newRows
        result.dispatchUpdatesTo(this)
        val oldOrder = old.map { it.id }
        val newOrder = newRows.map { it.id }
        // A row's look depends on where it sits relative to the last active row. A reorder can
        // change rows the diff reports unchanged, and moves are not detected, so every row is
        // rebound.
        if (oldOrder != newOrder) {
            notifyInPlace()
        }
    }

    /** Rebinds every row with [IN_PLACE_PAYLOAD]. */
    fun notifyInPlace() {
        if (rows.isNotEmpty()) {
            notifyItemRangeChanged(0, rows.size, IN_PLACE_PAYLOAD)
        }
    }

    fun bindRow(holder: CaptionViewHolder, position: Int) {
        val row = rows[position]
        val textView = holder.textView
        // A holder showing a different row starts again from the default look.
        if (holder.rowId == null || holder.rowId != row.id) {
            holder.reset()
        }

        val (displayed, faded, italic) = when (row.status) {
            LiveRow.Status.FINAL -> Triple(row.text, false, false)
            LiveRow.Status.TRANSLATED -> Triple(row.text, false, false)
            // Interim text is drawn in the accent color.
            LiveRow.Status.INTERIM -> Triple(row.text, true, false)
            // Speaking, foreign and pending rows show the pending label.
            LiveRow.Status.SPEAKING,
            LiveRow.Status.FOREIGN,
            LiveRow.Status.PENDING -> Triple(pendingLabel, true, false)
            // Failed rows show the failure label in italics.
            LiveRow.Status.FAILED -> Triple(failedLabel, true, true)
        }

        // Text is only reassigned when it differs, so an in-place rebind of an unchanged row
        // leaves the view as it is.
        if (textView.text.toString() != displayed) textView.text = displayed
        holder.updateColor(if (faded) accentColor else primaryTextColor)

        val style = if (italic) Typeface.ITALIC else Typeface.NORMAL
        // A null typeface counts as style 0, the same as NORMAL.
        if ((textView.typeface?.style ?: 0) != style) {
            textView.typeface = Typeface.create("sans-serif", style)
        }
        holder.indicator.visibility = if (row.showsIndicator) View.VISIBLE else View.GONE

        // The row's look depends on its position within the row list.
        val last = LiveTextTiming.lastActiveIndex(rows)
        val idleDelay = LiveTextTiming.idleDelay(rows, position, last)
        val look = LiveTextTiming.lookAt(idleDelay)

        // Before Android P, transient rows are drawn without the glow shadow.
        val speaking = row.isTransient && Build.VERSION.SDK_INT < Build.VERSION_CODES.P
        if (holder.speaking != speaking) {
            holder.speaking = speaking
            holder.applyColors()
        }

        // The shadow radius is stored on every bind. Here colors are repainted only when the look
        // differs from the one last applied.
        holder.bindLook(look, radiusPx)
        holder.rowId = row.id
        // Transient rows are hidden from accessibility services.
        holder.itemView.setImportantForAccessibility(
            if (row.isTransient) View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            else View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        )
        holder.textView.contentDescription = when (row.status) {
            LiveRow.Status.TRANSLATED -> resources.getString(
                R.string.nailed_translated_description,
                languageLabel(row.languageTag), row.text
            )
            LiveRow.Status.FOREIGN -> resources.getString(
                R.string.nailed_foreign_description,
                languageLabel(row.languageTag)
            )
            LiveRow.Status.PENDING -> resources.getString(
                R.string.nailed_translation_pending_description,
                languageLabel(row.languageTag)
            )
            LiveRow.Status.FAILED -> resources.getString(
                R.string.nailed_translation_failed_description,
                languageLabel(row.languageTag)
            )
            else -> null
        }
    }

    /** Localized name for a language tag (`"fr"` → `"French"`), or the localized "other" fallback when unknown. */
    fun languageLabel(tag: String): String {
        val code = LiveTranslationMapper.normalizeLanguage(tag)
        if (code.isEmpty()) return resources.getString(R.string.nailed_language_other)
        val name = java.util.Locale.forLanguageTag(code).getDisplayLanguage(locale)
        // getDisplayLanguage returns the code itself when it has no name (for example "xx" gives
        // "xx"), so that result is treated as unknown.
        return if (name.isNullOrBlank() || name.equals(code, ignoreCase = true)) {
            resources.getString(R.string.nailed_language_other)
        } else name.replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
    }

    override fun getItemCount(): Int = rows.size
    /**
     * Must stay unique and stable per row, as stable ids are enabled.
     */
    override fun getItemId(position: Int): Long = rows[position].id

    override fun onBindViewHolder(holder: CaptionViewHolder, position: Int) = bindRow(holder, position)

    override fun onBindViewHolder(holder: CaptionViewHolder, position: Int, payloads: List<Any>) =
        bindRow(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_caption, parent, false)
        return CaptionViewHolder(view, stripWidth)
    }

    override fun onViewRecycled(holder: CaptionViewHolder) {
        // A recycled holder forgets its row id and look. Its base color is kept.
        holder.reset()
    }

    /** Caption row holder; [bindLook] and [updateColor] drive its colors. */
    class CaptionViewHolder(view: View, stripWidth: Int) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.live_caption_text)
        val indicator: View = view.findViewById(R.id.live_dictation_indicator)
        /** Id of the row bound here; a different id resets the look. */
        var rowId: Long? = null

        /** Last applied look, to skip redundant repaints. */
        private var appliedLook: LiveTextTiming.Look? = null

        /** Values taken from the applied look; see [bindLook]. */
        private var textAlpha = 1f
        private var indicatorAlpha = 1f

        /** Base text color set by [updateColor] (alpha included). */
        var color = 0
            private set

        private var shadowPx = 0f
        /** When set, the text is drawn without the glow shadow. */
        var speaking = false

        init {
            // Apply the adapter's dimension to the caption text.
            TextViewCompat.setLineHeight(textView, stripWidth)
        }

        /** Apply [look]; an unchanged look only updates the shadow radius. */
        internal fun bindLook(look: LiveTextTiming.Look, radius: Float) {
            shadowPx = radius
            if (look == appliedLook) return
            appliedLook = look
            textAlpha = look.clarity
            indicatorAlpha = look.alpha
            applyColors()
        }

        /** Return to the default look and forget the bound row. */
        fun reset() {
            appliedLook = null
            textAlpha = 1f
            indicatorAlpha = 1f
            rowId = null
            applyColors()
        }

        /** Set the row's base text color (alpha included) and repaint when it changes. */
        fun updateColor(color: Int) {
            if (this.color == color) return
            this.color = color
            applyColors()
        }

        /** Repaint text color, shadow and indicator alpha from the current look. */
        fun applyColors() {
            val current = color
            // A color of 0 leaves the view untouched until updateColor sets a nonzero color, and
            // that includes fully transparent black.
            if (current == 0) return  // unpainted
            // Example: a color with alpha 0xFF and indicatorAlpha 0.5 gives ownAlpha 0.5.
            val ownAlpha = (current ushr 24) / 255f * indicatorAlpha

            if (speaking) {
                // The factor runs from 0.45 at textAlpha 0 to 1.0 at textAlpha 1. With ownAlpha
                // 0.5 and textAlpha 0 this gives 57. The alpha is kept at or above 1.
                val textA = (ownAlpha * (textAlpha * 0.55f + ALPHA_BASE) * 255).roundToInt().coerceIn(1, 255)
                textView.setTextColor(ColorUtils.setAlphaComponent(current, textA))
                textView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
                indicator.alpha = indicatorAlpha * (ALPHA_FLOOR + 0.6f * textAlpha)
                return
            }

            val glyphTarget = textAlpha * ownAlpha
            // Example: textAlpha 0.5 and ownAlpha 1 give text alpha 128.
            textView.setTextColor(ColorUtils.setAlphaComponent(current, (glyphTarget * 255).roundToInt().coerceIn(1, 255)))
            // At near-full clarity the shadow is removed. Below it the glow grows as clarity
            // falls: textAlpha 0.25 and ownAlpha 1 give glow alpha 191.
            if (textAlpha >= 0.999f) {
                textView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
            } else {
                val glow = ((1f - textAlpha) * ownAlpha * 255).roundToInt().coerceIn(0, 255)
                textView.setShadowLayer(shadowPx, 0f, 0f, ColorUtils.setAlphaComponent(current, glow))
            }
            // The indicator runs from 0.4 to 1.0 of indicatorAlpha as textAlpha goes from 0 to 1.
            indicator.alpha = indicatorAlpha * (0.4f + 0.6f * textAlpha)
        }
    }

    class RowDiffCallback(
        val oldRows: List<LiveRow>,
        val newRows: List<LiveRow>
    ) : DiffUtil.Callback() {
        override fun getNewListSize(): Int = newRows.size
        override fun getOldListSize(): Int = oldRows.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldRows[oldItemPosition] == newRows[newItemPosition]
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldRows[oldItemPosition].id == newRows[newItemPosition].id
        }

        /**
         * A non-null payload lets the default item animator reuse the bound holder instead of
         * crossfading a second one.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
            // Every change is rebound in place.
            return IN_PLACE_PAYLOAD
        }
    }
}
