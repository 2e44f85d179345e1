/*
 * Draws a scam-alert summary tile that also works as a horizontal slider. Tapping cycles the
 * protection mode, and a long press or accessibility action opens SMS settings in held-SMS mode. A
 * sideways swipe sets a fill fraction drawn behind the children. Each down event is held back for
 * the tap timeout, so a swipe can begin without child views showing a pressed state; if no swipe
 * starts, the saved event is replayed into the normal click path. While dragging, fillFraction
 * follows the finger and is committed through setParanoia on release; otherwise applyUiState and
 * animateFillTo move it toward uiState.paranoia.
 */
package com.dalratia.app.ui.settingspage.settings.tiles.scam

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.dalratia.app.R
import com.dalratia.app.datastore.ScamProtectionMode
import com.dalratia.app.datastore.SwipeCurves
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.TextViewCompat
import kotlin.math.abs
import kotlin.math.max

class SummaryTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = R.attr.scamAlertTileStyle
) : ScamAlertTile(context, attrs, defStyleAttr) {
  override val contentLayout: Int = R.layout.scam_alert_summary_content
  override val isInteractive: Boolean = true

  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val clipPath = Path()
  /**
   * Minimum finger travel in pixels before checkDragStart treats movement as a swipe.
   */
  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

  // Replays the held-back down event once the tap timeout passes without a swipe.
  private val pressRunnable = Runnable {
    pendingEvent?.let { event ->
      pendingEvent = null
      super.onTouchEvent(event)
      event.recycle()
    }
  }

  /**
   * Current fill width as a share of the tile width; drawn in dispatchDraw and written by drags,
   * animations and detach.
   */
  private var fillFraction = 0f
  private var fillAnimator: ValueAnimator? = null
  private var dragging = false
  private var downX = 0f
  private var downY = 0f
  /**
   * uiState.paranoia captured when a drag starts; drag deltas are added to it.
   */
  private var startFraction = 0f
  /**
   * Copy of the held-back down event, owned by this view; pressRunnable and cancelPendingPress
   * each recycle it when they drop it.
   */
  private var pendingEvent: MotionEvent? = null
  /**
   * Set once configureLayout finishes, so the small-tile adjustments are not applied again on
   * later binds.
   */
  private var layoutApplied = false

  /**
   * Delays children's pressed state, matching the held-back down event, so a swipe does not
   * briefly highlight a child.
   */
  override fun shouldDelayChildPressedState(): Boolean = true

  override fun onContentInflated() {
    setOnClickListener {
      cycleModeAndAnnounce()
    }
    // A long press is consumed only in HOLD mode with an SMS selected; otherwise returning false
    // reports it as not handled.
    setOnLongClickListener {
      val state = uiState
      if (state.mode != ScamProtectionMode.HOLD || !state.smsSelected) {
        false
      } else {
        openSmsSettings()
        true
      }
    }
    // Uses the same condition as the long press, exposed as a named action for assistive
    // technologies, for which the swipe slider is turned off.
    ViewCompat.addAccessibilityAction(this, context.getString(R.string.scam_alert_hold_action)) { _, _ ->
      val state = uiState
      if (state.mode == ScamProtectionMode.HOLD && state.smsSelected) {
        openSmsSettings()
        true
      } else {
        false
      }
    }
    findViewById<View>(R.id.hold_to_enable).setOnClickListener {
      openSmsSettings()
    }
  }

  override fun bindContent() {
    // Runs before any text is set so the small-tile auto-size settings apply to it; it does
    // nothing after its first full run.
    configureLayout()
    val context = host.context
    val state = uiState
    val promptView = findViewById<TextView>(R.id.hold_to_enable)
    promptView.visibility = if (state.isNameMissing) View.VISIBLE else View.GONE
    if (state.isNameMissing) {
      findViewById<TextView>(R.id.sms_app_name).text = if (isTileSmall) {
        context.getString(R.string.scam_alert_stats_sms_app_summary)
      } else {
        // Passes an empty second format argument and trims the result, so spacing around that
        // empty slot is removed.
        context.getString(R.string.scam_alert_stats_sms_app_description, context.getString(R.string.scam_alert_stats_sms_app_name), "").trim()
      }
      promptView.setText(
        if (isTileSmall) R.string.scam_alert_hold_to_enable_short else R.string.scam_alert_hold_to_enable
      )

      // Posted so the prompt has been measured and its text layout exists before the touch
      // rectangle is computed.
      promptView.post {
        updateTouchDelegate(promptView)
      }
    } else {
      // Clears an enlarged hit area left from an earlier bind, so touches no longer reach the
      // hidden prompt.
      touchDelegate = null
    }

    // Fill colour and fraction are refreshed on every bind.
    applyUiState(state)
  }

  override fun dispatchDraw(canvas: Canvas) {
    // The fill is drawn before super.dispatchDraw so children render on top, and it is clipped to
    // the rounded outline. Example: width 300 and fillFraction 0.4 give progress 120, filling x
    // 0–120 in left-to-right layouts and x 180–300 in right-to-left ones.
    if (fillFraction > 0f && width > 0) {
      val fullWidth = width.toFloat()
      val fullHeight = height.toFloat()
      clipPath.reset()
      clipPath.addRoundRect(0f, 0f, fullWidth, fullHeight, radius, radius, Path.Direction.CW)

      canvas.save()
      canvas.clipPath(clipPath)
      val progress = fullWidth * fillFraction
      if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
        canvas.drawRect(fullWidth - progress, 0f, fullWidth, fullHeight, fillPaint)
      } else {
        canvas.drawRect(0f, 0f, progress, fullHeight, fillPaint)
      }
      canvas.restore()
    }

    super.dispatchDraw(canvas)
  }

  // Widens the prompt's touch area to the full tile height (and the text width on small tiles).
  private fun updateTouchDelegate(target: TextView) {
    val hitRect = Rect()
    target.getDrawingRect(hitRect)

    val layout = target.layout
    // On small tiles the hit width becomes the widest text line, centred on the view. Example: a
    // widest line of 81 px gives half-width round(40.5) = 41, so the rect spans center − 41 to
    // center + 41.
    if (isTileSmall && layout != null) {
      var lineMaxWidth = 0f
      for (index in 0 until layout.lineCount) {
        lineMaxWidth = max(lineMaxWidth, layout.getLineWidth(index))
      }

      val center = hitRect.centerX()
      hitRect.left = center - Math.round(lineMaxWidth / 2f)
      hitRect.right = center + Math.round(lineMaxWidth / 2f)
    }

    // Converted into this tile's coordinates before being stretched vertically, because
    // TouchDelegate bounds are taken in the delegating parent's coordinate space.
    offsetDescendantRectToMyCoords(target, hitRect)
    hitRect.top = 0
    hitRect.bottom = height
    touchDelegate = TouchDelegate(hitRect, target)
  }

  // One-time layout adjustments for the small tile variant.
  fun configureLayout() {
    // The flag is set only at the end, so if a view is missing and the method returns early, it
    // runs again on the next bind.
    if (!isTileSmall || layoutApplied) return

    val summaryView = findViewById<TextView>(R.id.sms_app_name) ?: return
    val statsColumn = findViewById<LinearLayout>(R.id.scam_alert_stats) ?: return
    val row = summaryView.parent as? LinearLayout ?: return
    val metrics = resources.displayMetrics

    // 8 dp in pixels, e.g. 22 at density 2.75.
    val verticalPadding = Math.round(8 * metrics.density)
    (statsColumn.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
      params.height = FrameLayout.LayoutParams.MATCH_PARENT
      statsColumn.layoutParams = params
    }
    statsColumn.setPaddingRelative(
      statsColumn.paddingStart,
      verticalPadding,
      statsColumn.paddingEnd,
      verticalPadding
    )

    (row.layoutParams as LinearLayout.LayoutParams).let { params ->
      params.height = LinearLayout.LayoutParams.MATCH_PARENT
      row.layoutParams = params
    }
    row.gravity = Gravity.CENTER
    (summaryView.layoutParams as LinearLayout.LayoutParams).let { params ->
      params.height = 0
      params.weight = 1f
      summaryView.layoutParams = params
    }
    summaryView.gravity = Gravity.CENTER
    summaryView.maxLines = 3
    summaryView.ellipsize = null
    // Auto-size runs from 9 sp up to the dimen size, with a step of at least 1 px; at a scale of 2
    // px per sp that gives an 18 px minimum and 2 px steps.
    val minTextSize = 9f.spToPx()
    val textSizeStep = max(1, 1f.spToPx())
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
      summaryView,
      minTextSize,
      resources.getDimensionPixelSize(R.dimen.promo_tile_summary_text_size),
      textSizeStep,
      TypedValue.COMPLEX_UNIT_PX
    )

    val labelView = findViewById<TextView>(R.id.hold_to_enable)
    (labelView.layoutParams as LinearLayout.LayoutParams).let { params ->
      params.width = LinearLayout.LayoutParams.MATCH_PARENT
      labelView.layoutParams = params
    }
    labelView.maxLines = 2
    labelView.ellipsize = null
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
      labelView,
      minTextSize,
      resources.getDimensionPixelSize(R.dimen.scam_alert_hold_to_enable_text_size),
      textSizeStep,
      TypedValue.COMPLEX_UNIT_PX
    )

    layoutApplied = true
  }

  fun applyUiState(state: ScamProtectionSubscriptionsUiState) {
    // With the slider off, any running animation stops and the fill is cleared at once.
    if (!paranoiaActive) {
      fillAnimator?.cancel()
      fillFraction = 0f
      invalidate()
      return
    }

    val holdTint = ContextCompat.getColor(context, state.getTintColor())
    // The fill uses the state's tint with its alpha set to FILL_ALPHA on the 0–255 scale.
    fillPaint.color = ColorUtils.setAlphaComponent(holdTint, FILL_ALPHA)
    // While the finger controls the fill, state updates change only the colour; the fraction is
    // left to the drag.
    if (!dragging) {
      animateFillTo(state.paranoia)
    }
  }

  fun animateFillTo(nextFraction: Float) {
    fillAnimator?.cancel()
    fillAnimator = null
    // An equal target skips the animation; any running one has already been cancelled above.
    if (fillFraction == nextFraction) {
      return
    }
    // Without a window or layout the animation could not be seen, so the value is set directly.
    if (!isAttachedToWindow || !isLaidOut) {
      fillFraction = nextFraction
      invalidate()
      return
    }

    val animator = ValueAnimator.ofFloat(fillFraction, nextFraction)
    animator.duration = ANIMATION_DURATION_MS
    animator.addUpdateListener {
      fillFraction = it.animatedValue as Float
      invalidate()
    }
    animator.start()
    fillAnimator = animator
  }

  override fun onDetachedFromWindow() {
    // Detach drops the held-back event and stops animating, then snaps the fill to its end value
    // so a reattached tile draws the right state without replaying the animation.
    cancelPendingPress()
    fillAnimator?.cancel()
    fillAnimator = null
    fillFraction = if (paranoiaActive) uiState.paranoia else 0f
    super.onDetachedFromWindow()
  }

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      // Records the down point here too, because a child may consume the down and this view's
      // onTouchEvent would then never see it.
      MotionEvent.ACTION_DOWN -> downX = event.x.also { downY = event.y }
      // Returning true once a swipe starts takes the rest of the gesture from the child; later
      // events reach onTouchEvent with dragging already true.
      MotionEvent.ACTION_MOVE -> if (checkDragStart(event)) return true
    }
    return super.onInterceptTouchEvent(event)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (!dragging) {
      when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
          downX = event.x
          downY = event.y
          // Consumes the down and defers it by the tap timeout; if a swipe starts first, the click
          // path never sees it.
          if (paranoiaActive) {
            cancelPendingPress()
            pendingEvent = MotionEvent.obtain(event)
            postDelayed(pressRunnable, ViewConfiguration.getTapTimeout().toLong())
            return true
          }
        }
        MotionEvent.ACTION_MOVE -> when {
          // Once a swipe starts, a down that is still held is simply dropped; if it was already
          // replayed, a synthetic CANCEL clears the pressed state in the superclass. Control then
          // falls through to the drag branch, because dragging is now true.
          checkDragStart(event) -> if (pendingEvent != null) {
            cancelPendingPress()
          } else {
            val cancel = MotionEvent.obtain(event)
            cancel.action = MotionEvent.ACTION_CANCEL
            super.onTouchEvent(cancel)
            cancel.recycle()
          }
          // Moves within the slop are swallowed while the down is still held.
          pendingEvent != null -> return true
        }
        MotionEvent.ACTION_UP -> {
          // A tap released before the timeout replays the down immediately, then the UP below
          // reaches super, so the normal click fires.
          if (pendingEvent != null) {
            removeCallbacks(pressRunnable)
            pressRunnable.run()
          }
        }
        MotionEvent.ACTION_CANCEL -> if (pendingEvent != null) {
          cancelPendingPress()
          return true
        }
      }
      if (!dragging) {
        return super.onTouchEvent(event)
      }
    }

    // In the drag branch, moves update the fill. Release commits a changed fraction through
    // setParanoia or animates back if it is unchanged, and cancel always animates back to the
    // stored value. Both release the parent intercept lock taken in checkDragStart.
    when (event.actionMasked) {
      MotionEvent.ACTION_MOVE -> updateFillFromDrag(event.x)
      MotionEvent.ACTION_UP -> {
        dragging = false
        parent?.requestDisallowInterceptTouchEvent(false)
        if (fillFraction != uiState.paranoia) {
          setParanoia(fillFraction)
        } else {
          animateFillTo(uiState.paranoia)
        }
      }
      MotionEvent.ACTION_CANCEL -> {
        dragging = false
        parent?.requestDisallowInterceptTouchEvent(false)
        animateFillTo(uiState.paranoia)
      }
    }
    return true
  }

  fun updateFillFromDrag(eventX: Float) {
    val direction = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f
    // Example: width 400, startFraction 0.25 and a 100 px move to the right give 0.5 in
    // left-to-right layouts and 0.0 in right-to-left ones; the result then passes through
    // SwipeCurves clamp01.
    val nextFraction = startFraction + direction * (eventX - downX) / width
    fillFraction = SwipeCurves.INSTANCE.clamp01(nextFraction)
    invalidate()
  }

  // Starts a horizontal drag once the movement passes the touch slop and is mostly horizontal.
  fun checkDragStart(event: MotionEvent): Boolean {
    // No drag starts while one is running, while the slider is off, or at zero width, which would
    // otherwise be divided by in updateFillFromDrag.
    if (dragging || !paranoiaActive || width == 0) {
      return false
    }
    val deltaX = event.x - downX
    val deltaY = event.y - downY
    // Example with touchSlop 16: dx 20 and dy 5 start a drag, dx 20 and dy 25 do not, and dx 12
    // never does.
    if (abs(deltaX) <= touchSlop || abs(deltaX) <= abs(deltaY)) {
      return false
    }
    dragging = true
    // Keeps ancestors from intercepting the rest of the gesture.
    parent?.requestDisallowInterceptTouchEvent(true)
    fillAnimator?.cancel()
    startFraction = uiState.paranoia
    // Resetting downX measures the drag from this point, so the slop already travelled does not
    // make the fill jump.
    downX = event.x
    return true
  }

  fun cancelPendingPress() {
    removeCallbacks(pressRunnable)
    pendingEvent?.recycle()
    pendingEvent = null
  }

  private val paranoiaActive: Boolean
    get() = uiState.isActive && context.getSystemService(AccessibilityManager::class.java)?.isTouchExplorationEnabled != true

  private fun Float.spToPx(): Int {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, resources.displayMetrics))
  }

  private companion object {
    const val ANIMATION_DURATION_MS = 180L
    const val FILL_ALPHA = 38
  }
}
