/*
 * Shows live snapshot items as animated cards in a RecyclerView and turns clicks on them into
 * listener callbacks. submitCards builds the row list, either per session or through MomentMerger,
 * and hands it to ListAdapter for diffing. seenIds is shared between submission, list-change
 * pruning and binding, so each key plays the entrance animation only once. Payload binds refresh
 * the title or cross-fade the value in place instead of fully rebinding. CardViewHolder owns the
 * per-card drawables and animators, and resetViews must run before each reuse so old animations
 * cannot leak into new rows.
 */
package com.dalratia.app.ui.live

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalratia.app.R
import androidx.core.content.ContextCompat
import androidx.annotation.StringRes
import androidx.core.graphics.ColorUtils
import kotlin.math.max
import app.velmenex.live.LiveSnapshot

class CardListAdapter(
	private var listener: CardListener? = null,
	private val sessionMode: Boolean = false,
) : ListAdapter<MomentRow, CardListAdapter.CardViewHolder>(CaptionItemCallback) {

	/**
	 * Last RecyclerView attached; used for the pinned-to-top check and to hold off entrance
	 * animations until it has been laid out.
	 */
	private var attachedRecyclerView: RecyclerView? = null
	/**
	 * Counts attachments, so the data observer is registered once for the first RecyclerView and
	 * removed when the last one detaches.
	 */
	private var attachedCount = 0

	/**
	 * Rows last passed to submitList; kept so merging and the no-change check compare against what
	 * was submitted, not the async diff result.
	 */
	private var items: List<MomentRow> = emptyList()
	/**
	 * Keys that have already been bound or marked seen. Adding a key that is already present
	 * returns false, and binding uses that to skip the entrance animation.
	 */
	private val seenIds = HashSet<String>()

	fun submitCards(
		sessionId: Long,
		items: List<LiveSnapshot.Item>,
		animate: Boolean = true,
		commitCallback: Runnable? = null,
	) {
		// In session mode every row takes sessionId and duplicate keys are dropped, keeping the
		// first; otherwise the previous rows are merged with the new items.
		val newItems: List<MomentRow> = if (sessionMode) {
			items.toList()
				.map { MomentRow(sessionId, it) }
				.distinctBy(MomentRow::key)
		} else {
			MomentMerger.mergeRows(this.items, sessionId, items)
		}

		// Without animation, rows count as already seen so no entrance animation plays.
		if (!animate) {
			newItems.forEach { seenIds.add(it.key) }
		}

		// An equal list skips the diff, but the callback still runs, so callers can rely on it on
		// every path.
		if (newItems == this.items) {
			commitCallback?.run()
			return
		}

		this.items = newItems
		submitList(newItems, commitCallback)
	}

	fun clearItems() {
		// Uses the default animate = true, so nothing is marked seen; onCurrentListChanged then
		// prunes seenIds for the empty list.
		submitCards(sessionId = 0L, items = emptyList())
	}

	fun getListener(): CardListener? = listener

	fun setListener(newListener: CardListener?) {
		if (listener === newListener) return
		listener = newListener
		// The marker payload is not a MomentChange, so the payload bind only refreshes
		// clickability and the action view, with no entrance animation or text swap.
		if (itemCount > 0) {
			notifyItemRangeChanged(0, itemCount, PAYLOAD_MARKER)
		}
	}

	override fun onCurrentListChanged(
		previousList: MutableList<MomentRow>,
		currentList: MutableList<MomentRow>
	) {
		if (sessionMode) {
			// Keep only keys belonging to the latest session.
			currentList.lastOrNull()?.let { latest ->
				val activeSession = latest.session
				// Keys from earlier sessions are dropped, for example "3/x" when the last row has
				// session 4. An empty list leaves seenIds unchanged.
				seenIds.removeAll { key ->
					!key.startsWith("$activeSession/")
				}
			}
		} else {
			// A row that leaves the list and later comes back is treated as new and animates
			// again.
			seenIds.retainAll(currentList.map(MomentRow::key).toHashSet())
		}
	}

	/**
	 * Only onCardClick is abstract; the other members have defaults, so a lambda is enough.
	 */
	fun interface CardListener {
		fun onCardClick(item: LiveSnapshot.Item, card: View)

		@StringRes
		fun getIconRes(item: LiveSnapshot.Item): Int {
			return MomentMerger.titleRes(item.kind)
		}

		@StringRes
		fun getLabelRes(item: LiveSnapshot.Item): Int {
			// 0 means the action view gets no content description.
			return 0
		}

		fun onActionClick(item: LiveSnapshot.Item, card: View) {}

		fun onCardLongClick(item: LiveSnapshot.Item, card: View): Boolean = false
	}

	private fun bindCardDetails(holder: CardViewHolder, detail: LiveSnapshot.Item) {
		val currentListener = listener
		// The action view is always hidden in session mode, whatever the listener returns.
		val baseIconRes = if (sessionMode) 0 else currentListener?.getIconRes(detail) ?: 0
		if (baseIconRes != 0) {
			holder.actionView.setText(baseIconRes)
			val labelRes = currentListener?.getLabelRes(detail) ?: 0
			val labelText = if (labelRes != 0) holder.itemView.context.getString(labelRes) else null
			holder.actionView.contentDescription = labelText
			holder.actionView.visibility = View.VISIBLE
		} else {
			holder.actionView.visibility = View.GONE
		}

		// Without a listener the card takes no touches, which matches the handlers' early returns.
		holder.cardView.isClickable = currentListener != null
		holder.cardView.isLongClickable = currentListener != null

		holder.cardView.contentDescription = holder.itemView.context.getString(
			R.string.live_card_content_description,
			resolveTitle(holder.itemView.context, detail),
			detail.value,
		)
	}

	private fun resolveTitle(context: Context, item: LiveSnapshot.Item): String {
		// A blank label, for example "  ", falls back to the kind's subtitle resource, and to an
		// empty string when that resource is 0.
		val trimmed = item.label.trim()
		if (trimmed.isNotEmpty()) {
			return trimmed
		}
		val defaultLabelRes = MomentMerger.subtitleRes(item.kind)
		return if (defaultLabelRes != 0) context.getString(defaultLabelRes) else ""
	}

	private fun handleItemClick(holder: CardViewHolder, view: View) {
		// The row is read at click time because listeners are set once per holder and the holder
		// is rebound many times; it is null after recycling.
		val detail = holder.boundItem?.item ?: return
		val currentListener = listener ?: return
		currentListener.onCardClick(detail, view)
	}

	private fun handleActionClick(holder: CardViewHolder, view: View) {
		val detail = holder.boundItem?.item ?: return
		val currentListener = listener ?: return
		currentListener.onActionClick(detail, view)
	}

	private fun handleLongClick(holder: CardViewHolder, view: View): Boolean {
		val detail = holder.boundItem?.item ?: return false
		// Returning false with no listener leaves the long press unconsumed.
		val currentListener = listener ?: return false
		return currentListener.onCardLongClick(detail, view)
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		attachedRecyclerView = recyclerView

		// Only an exact DefaultItemAnimator is swapped; subclasses and custom animators the caller
		// set stay as they are.
		if (recyclerView.itemAnimator?.javaClass == DefaultItemAnimator::class.java) {
			recyclerView.itemAnimator = LiveListAdapter()
		}

		// This runs after construction, so dataObserver is already initialized even though it is
		// declared below.
		if (attachedCount++ == 0) registerAdapterDataObserver(dataObserver)
	}

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		if (--attachedCount == 0) unregisterAdapterDataObserver(dataObserver)
		if (attachedRecyclerView === recyclerView) {
			attachedRecyclerView = null
		}
	}

	// Keeps the list pinned to the top when rows arrive at position 0 while already at the top.
	private val dataObserver = object : RecyclerView.AdapterDataObserver() {
		override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
			val rv = attachedRecyclerView ?: return
			// Only when the list cannot scroll back, meaning it is at the start; without this the
			// rows already shown would stay in view and the new first row would be off-screen.
			if (positionStart == 0 && !rv.canScrollVertically(-1) && !rv.canScrollHorizontally(-1)) {
				rv.scrollToPosition(0)
			}
		}
	}

	override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
		val item = getItem(position)
		val detail = item.item
		// Clears animations and the secondary text left from the holder's previous row before new
		// values are applied.
		holder.resetViews()
		holder.boundItem = item

		val iconRes = MomentMerger.iconRes(detail.kind)
		if (iconRes != 0) {
			holder.iconView.setImageResource(iconRes)
		} else {
			holder.iconView.setImageDrawable(null)
		}
		holder.titleView.text = resolveTitle(holder.itemView.context, detail)
		// Numeric kinds get a monospace font outside session mode; otherwise the typeface captured
		// from the layout is restored, so a recycled holder does not keep the monospace font.
		val numericFont = !sessionMode && MomentMerger.isNumericKind(detail.kind)
		val typeface = if (numericFont) {
			Typeface.MONOSPACE
		} else {
			holder.typeface
		}
		holder.primaryTextView.typeface = typeface
		holder.secondaryTextView.typeface = typeface
		holder.primaryTextView.text = detail.value
		bindCardDetails(holder, detail)

		val isNewItem = seenIds.add(item.key)

		if (isNewItem) {
			val rv = attachedRecyclerView
			// Rows bound before the first layout are marked seen without animating, so the first
			// load appears without entrance animations.
			if (rv != null && rv.isLaidOut) {
				holder.playEntranceAnimation()
			}
		}
	}


	override fun onBindViewHolder(
		holder: CardViewHolder,
		position: Int,
		payloads: MutableList<Any>,
	) {
		val item = getItem(position)
		val key = holder.boundItem?.key
		// A holder showing a different key, or a bind with no payloads, gets a full bind instead.
		if (payloads.isEmpty() || key != item.key) {
			onBindViewHolder(holder, position)
			return
		}

		val hasTitle = payloads.any { it is MomentChange && it.label }
		val hasCountChange = payloads.any { it is MomentChange && it.value }

		// Updated before bindCardDetails so clicks and the content description use the new item.
		holder.boundItem = item

		if (hasTitle) {
			holder.titleView.text = resolveTitle(holder.itemView.context, item.item)
		}

		if (hasCountChange) {
			holder.animateTextChange(item.item.value)
		}

		bindCardDetails(holder, item.item)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
		val layoutRes = if (sessionMode) {
			R.layout.item_live_card_session
		} else {
			R.layout.item_live_card
		}
		val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
		val cornerDp = if (sessionMode) SELECTED_CORNER_DP else DEFAULT_CORNER_DP
		val holder = CardViewHolder(
			itemView = view,
			cornerRadius = cornerDp,
		)
		// Listeners are installed once; the handlers resolve the current row themselves.
		holder.actionView.setOnClickListener { v -> handleActionClick(holder, v) }
		holder.cardView.setOnClickListener { v -> handleItemClick(holder, v) }
		holder.cardView.setOnLongClickListener { v -> handleLongClick(holder, v) }
		return holder
	}

	override fun onViewRecycled(holder: CardViewHolder) {
		holder.resetViews()
		// With boundItem cleared, a click on a recycled view does nothing.
		holder.boundItem = null
	}

	class CardViewHolder(
		itemView: View,
		private val cornerRadius: Float = DEFAULT_CORNER_DP,
	) : RecyclerView.ViewHolder(itemView) {

		val cardView: View = itemView.findViewById(R.id.live_card)
		val iconView: ImageView = itemView.findViewById(R.id.live_icon)
		val titleView: TextView = itemView.findViewById(R.id.live_title)
		val primaryTextView: TextView = itemView.findViewById(R.id.live_value)
		val secondaryTextView: TextView = itemView.findViewById(R.id.live_value_secondary)
		val actionView: TextView = itemView.findViewById(R.id.live_action)

		var boundItem: MomentRow? = null

		/**
		 * Entrance start offset in pixels, for example 8dp at density 2.75 is 22px above the
		 * resting position.
		 */
		private val translationOffset: Float = itemView.resources.displayMetrics.density * BASE_INSET_DP
		/**
		 * The layout's original typeface, captured before any binding changes it.
		 */
		val typeface = primaryTextView.typeface
		private var entryAnimator: ObjectAnimator? = null
		private var highlightAnimator: ValueAnimator? = null
		/**
		 * An outline drawn over the card; its alpha, 0 at rest, is what playHighlight animates.
		 */
		private val foregroundDrawable = GradientDrawable().apply {
			shape = GradientDrawable.RECTANGLE
			this.cornerRadius = cornerRadius * itemView.resources.displayMetrics.density
			setColor(Color.TRANSPARENT)
			// For example 1.5dp at density 1 gives 1.5, which truncates to 1px; the minimum of 1
			// keeps the stroke visible at any density.
			setStroke(
				(STROKE_WIDTH_DP * itemView.resources.displayMetrics.density).toInt()
					.coerceAtLeast(1),
				ContextCompat.getColor(itemView.context, R.color.live_card_stroke)
			)
			alpha = 0
		}

		init {
			applyStyling()
			cardView.foreground = foregroundDrawable
		}


		/**
		 * withEndAction does not run when the animation is cancelled, so the secondary text is
		 * hidden here as well.
		 */
		fun resetViews() {
			cardView.animate().cancel()
			entryAnimator?.cancel()
			entryAnimator = null
			highlightAnimator?.cancel()
			highlightAnimator = null
			foregroundDrawable.alpha = 0
			cardView.alpha = 1f
			cardView.translationY = 0f
			cardView.scaleX = 1f
			cardView.scaleY = 1f

			primaryTextView.animate().cancel()
			primaryTextView.alpha = 1f
			secondaryTextView.animate().cancel()
			secondaryTextView.visibility = View.GONE
			secondaryTextView.text = null
		}

		fun playEntranceAnimation() {
			cardView.alpha = 0f
			cardView.translationY = -translationOffset
			cardView.scaleX = SCALE_START
			cardView.scaleY = SCALE_START

			// Translation and scale overshoot over 360ms, while alpha runs separately as a 200ms
			// decelerating fade.
			cardView.animate()
				.translationY(0f)
				.scaleX(1f)
				.scaleY(1f)
				.setDuration(ENTER_DURATION)
				.setInterpolator(OvershootInterpolator(OVERSHOOT_TENSION))
				.start()

			entryAnimator?.cancel()
			entryAnimator = ObjectAnimator.ofFloat(cardView, View.ALPHA, 0f, 1f).apply {
				duration = ALPHA_DURATION
				interpolator = DecelerateInterpolator()
				start()
			}

			playHighlight(HIGHLIGHT_HOLD_DURATION, startDelay = 100L)
		}

		fun playHighlight(duration: Long, startDelay: Long = 0L) {
			highlightAnimator?.cancel()
			// Starting from the current alpha lets an interrupted highlight rise again from where
			// it was instead of jumping to 0.
			highlightAnimator = ValueAnimator.ofInt(foregroundDrawable.alpha, 0xFF, 0x00).apply {
				this.duration = duration
				this.startDelay = startDelay
				// Fast linear rise to half, then a quadratic ease for the rest.
				interpolator = TimeInterpolator { input ->
					val knee = ALPHA_CURVE_KNEE
					// Fraction 0.5 is the peak (255) between the two segments, reached at input
					// 0.15, which is 210ms into a 1400ms highlight. The fade then starts slowly:
					// at input 0.575 the fraction is 0.625, giving alpha of about 191.
					if (input < knee) {
						(input / knee) * 0.5f
					} else {
						0.5f + ((input - knee) / (1f - knee)) * ((input - knee) / (1f - knee)) * 0.5f
					}
				}
				addUpdateListener { anim ->
					foregroundDrawable.alpha = anim.animatedValue as Int
				}
				start()
			}
		}

		fun animateTextChange(newText: String) {
			// An equal value does nothing, so repeated payloads with the same text do not flash.
			if (primaryTextView.text.toString() == newText) return

			if (ValueAnimator.areAnimatorsEnabled()) {
				playHighlight(TEXT_SWAP_DURATION)
			}

			primaryTextView.animate().cancel()
			secondaryTextView.animate().cancel()

			// The old text is kept in the secondary view, fading out while the new text fades in
			// over 180ms.
			secondaryTextView.text = primaryTextView.text
			secondaryTextView.alpha = 1f
			secondaryTextView.visibility = View.VISIBLE
			primaryTextView.text = newText
			primaryTextView.alpha = 0f

			primaryTextView.animate()
				.alpha(1f)
				.setDuration(TEXT_FADE_DURATION)
				.start()

			secondaryTextView.animate()
				.alpha(0f)
				.setDuration(TEXT_FADE_DURATION)
				.withEndAction { hideSecondaryText() }
				.start()
		}

		private fun hideSecondaryText() {
			secondaryTextView.visibility = View.GONE
			secondaryTextView.text = null
		}

		private fun createRoundedDrawable(
			cornerRadiusPx: Float,
			color: Int? = null,
		): GradientDrawable {
			return GradientDrawable().apply {
				shape = GradientDrawable.RECTANGLE
				cornerRadius = cornerRadiusPx
				if (color != null) setColor(color)
			}
		}

		private fun resolveThemeColor(context: Context, attr: Int): Int? {
			// The TypedArray is recycled in finally on every path; a failed lookup returns null so
			// the caller's fallback applies.
			val attrs = context.obtainStyledAttributes(intArrayOf(attr))
			return try {
				attrs.getColorStateList(0)?.defaultColor
			} catch (_: Exception) {
				null
			} finally {
				attrs.recycle()
			}
		}

		private fun applyStyling() {
			val context = itemView.context
			val density = itemView.resources.displayMetrics.density
			val textColor = primaryTextView.currentTextColor
			val rippleColor = resolveThemeColor(context, android.R.attr.colorControlHighlight)
				?: ColorUtils.setAlphaComponent(textColor, HIGHLIGHT_ALPHA)
			val cornerPx = cornerRadius * density

			// The white rounded mask keeps the ripple inside the rounded corners.
			cardView.background = RippleDrawable(
				ColorStateList.valueOf(rippleColor),
				createRoundedDrawable(cornerPx, ContextCompat.getColor(context, R.color.live_card_bg)),
				createRoundedDrawable(cornerPx, Color.WHITE),
			)

			val actionCornerPx = PILL_CORNER_DP * density
			val insetPx = (PILL_INSET_DP * density).toInt()
			// The inset of 8dp on the top and bottom only makes the pill shorter than the view
			// while its touch area stays the same.
			actionView.background = InsetDrawable(
				RippleDrawable(
					ColorStateList.valueOf(rippleColor),
					createRoundedDrawable(
						actionCornerPx,
						Color.TRANSPARENT
					).apply {
						setStroke(
							max(1, density.toInt()),
							ContextCompat.getColor(context, R.color.live_action_stroke),
						)
					},
					createRoundedDrawable(actionCornerPx, Color.WHITE),
				),
				0,
				insetPx,
				0,
				insetPx,
			)
		}
	}

	companion object {
		private const val ENTER_DURATION = 360L
		private const val ALPHA_DURATION = 200L
		private const val BASE_INSET_DP = 8f
		private const val SCALE_START = 0.92f
		private const val OVERSHOOT_TENSION = 1.4f

		private const val TEXT_FADE_DURATION = 180L
		private const val HIGHLIGHT_HOLD_DURATION = 1400L
		private const val TEXT_SWAP_DURATION = 900L
		private const val STROKE_WIDTH_DP = 1.5f
		private const val ALPHA_CURVE_KNEE = 0.15f

		private const val DEFAULT_CORNER_DP = 12f
		private const val SELECTED_CORNER_DP = 22f
		private const val PILL_CORNER_DP = 16f
		private const val PILL_INSET_DP = 8f
		private const val HIGHLIGHT_ALPHA = 0x33

		/**
		 * Matched by identity only; it carries no data and only forces the payload bind path.
		 */
		private val PAYLOAD_MARKER = Any()
	}
}
