/*
 * Draws live call captions as a full-screen overlay that reveals text progressively, anchored
 * under another view and fading out toward the top. Text arrives through two listeners: session
 * snapshots from the store, whose final subtitle rows are used until the first onText call, and
 * onText, which then takes over for the rest of the session. Both paths pass each new piece
 * through appendLine into a TextRevealTimer. A Choreographer frame loop then rebuilds the
 * StaticLayout as more characters become visible. A pre-draw listener keeps the top fade edge
 * aligned with the anchor view, and onDraw paints nothing until that edge has been found.
 */
package com.dalratia.app.ui.live

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Insets
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.SystemClock
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.annotation.RequiresApi
import app.velmenex.live.LiveSnapshot
import app.featureflags.RemoteConfig
import com.dalratia.app.R
import java.io.File
import java.lang.ref.WeakReference
import org.json.JSONObject

@RequiresApi(31)
class LiveCaptionView(context: Context, private val store: LiveBoard) : View(
  context
),
  LiveBoard.SessionListener, LiveTextSplitter.TextListener {
  private val density = resources.displayMetrics.density
  private val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
    color = Color.WHITE
  }
  private val fadePaint = Paint().apply {
    xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
  }
  private val sidePaddingPx = SIDE_PADDING_DP * density
  private val bottomMarginPx = BOTTOM_INSET_DP * density
  private val gradientHeightPx = GRADIENT_HEIGHT_DP * density
  private val anchorPaddingPx = density * MARGIN_DP
  /**
   * Replaced with a fresh instance whenever the session id changes, so a reveal in progress never
   * carries over into a new session.
   */
  private var timer = TextRevealTimer()
  private var text = ""
  private var consumedChars = 0
  private var sessionId = 0L
  private var subtitleSeq = 0L
  private var subtitleChars = 0
  private var hasText = false
  private val builder = StringBuilder()
  private var layout: StaticLayout? = null
  private var scrollOffset = 0f
  private var shiftAnimator: ValueAnimator? = null
  private var frameQueued = false
  private var dismissed = false
  /**
   * Starts negative so onDraw paints nothing until updateAnchor has found the anchor.
   */
  private var topEdge = -1f
  /**
   * NaN differs from every value, so the first onDraw always builds the gradient shader.
   */
  private var gradientEdge = Float.NaN
  private val selfLocation = IntArray(2)
  private val anchorLocation = IntArray(2)
  private var anchorRef: WeakReference<View>? = null
  private var lastAnchorCheck = -1000L
  private var lastLookCheck = -2000L
  private var look = LookStyle(ALPHA_DEFAULT, BLUR_DP_DEFAULT, TEXT_SP_DEFAULT)
  /**
   * Clears frameQueued before calling updateText, which posts this callback again if the reveal is
   * still going, giving one step per frame until the text is fully shown.
   */
  private val frameCallback = Choreographer.FrameCallback {
    frameQueued = false
    updateText()
  }
  /**
   * Runs before every draw so the fade edge follows the anchor as it moves; returning true lets
   * the draw proceed.
   */
  private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
    updateAnchor()
    true
  }

  init {
    // attachInto looks for this same id in the content view to avoid adding a second overlay.
    id = R.id.live_caption_overlay
    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    isClickable = false
    isFocusable = false
    applyStyle()
  }

  private fun applyStyle() {
    textPaint.alpha = (look.alpha.coerceIn(0.0f, 1.0f) * 255).toInt()
    // Alpha and size are set before the API check below, so they apply on every API level; only
    // the blur effect needs API 31.
    textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, look.sp, resources.displayMetrics)
    val blurPx = look.blurDp * density
    if (Build.VERSION.SDK_INT < 31) {
      return
    }
    // Blur amounts of half a pixel or less remove the render effect instead of building a
    // near-zero blur.
    val effect: RenderEffect? = if (blurPx <= 0.5f) {
      null
    } else {
      // Inverse of the usual radius-to-sigma conversion (sigma = 0.57735 * radius + 0.5).
      val radius: Float = (blurPx - 0.5f) / 0.57735f
      RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.DECAL)
    }
    setRenderEffect(effect)
  }

  /**
   * Gives the y position where the last text line ends: the view height minus the navigation bar
   * inset minus the bottom margin. For example, height 2000, inset 48 and density 3 give 2000 - 48
   * - 72 = 1880. Below API 30, or with no insets available, the inset counts as 0.
   */
  private fun bottomBoundary(): Float {
    var navBottom = 0
    if (Build.VERSION.SDK_INT >= 30) {
      val rootInsets = rootWindowInsets
      if (rootInsets != null) {
        val navInsets = rootInsets.getInsets(WindowInsets.Type.navigationBars()) ?: Insets.NONE
        navBottom = navInsets.bottom
      }
    }
    return (height - navBottom) - bottomMarginPx
  }

  /**
   * Both timer calls get the same timestamp. The leading characters are dropped first and the new
   * line is set second, and then the visible text is refreshed at once.
   */
  private fun appendLine(line: String, consumed: Int) {
    val now = SystemClock.uptimeMillis()
    timer.consumePrefix(consumed, now)
    timer.setText(line, now)
    updateText()
  }

  private fun updateText() {
    val now = SystemClock.uptimeMillis()
    // Only the prefix the timer has revealed so far is shown, and relayout runs only when that
    // prefix has changed.
    val sub = timer.text.substring(0, timer.revealedIndexAt(now))
    if (sub != text) {
      text = sub
      relayout(true)
    }
    if (!timer.isFullyRevealed(now)) {
      // The callback is not posted while detached. frameQueued stops a second post when updateText
      // is called again within the same frame.
      if (isAttachedToWindow) {
        if (!frameQueued) {
          frameQueued = true
          Choreographer.getInstance().postFrameCallback(frameCallback)
        }
      }
    }
  }

  private fun isRevealing(): Boolean = false

  private fun relayout(animateShift: Boolean) {
    // Usable text width leaves side padding on both sides. With a width of 1080 at density 3, that
    // is 1080 - 120 = 960.
    val width = (width - 2 * sidePaddingPx).toInt()
    if (width > 0) {
      if (text.isNotEmpty()) {
        val previousHeight = layout?.height ?: 0
        val layout = StaticLayout.Builder.obtain(
          text, 0, text.length, textPaint, width
        ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
          .setLineSpacing(0.0f, LINE_SPACING_MULT)
          .setIncludePad(false)
          .build()
        this.layout = layout
        // The view slides only when an existing layout grows taller. The first layout, a shrink
        // and disabled system animations all place the text directly.
        if (animateShift && previousHeight > 0 && layout.height > previousHeight && ValueAnimator.areAnimatorsEnabled()) {
          animateShift(layout.height.toFloat() - previousHeight)
        }
        invalidate()
        return
      }
    }
    // A zero width or empty text clears the layout, so onDraw returns early.
    layout = null
    invalidate()
  }

  // Offsets the text by the growth in height and eases it back, so new lines slide in from below.
  private fun animateShift(delta: Float) {
    shiftAnimator?.cancel()
    // The offset adds onto whatever a cancelled animation left. With 20 px still remaining and 50
    // px of new growth, the new animation starts at 70, so the text does not jump.
    scrollOffset += delta
    val animator = ValueAnimator.ofFloat(scrollOffset, 0.0f).apply {
      duration = SHIFT_ANIM_MS
      interpolator = DecelerateInterpolator()
      addUpdateListener { value ->
        scrollOffset = value.animatedValue as Float
        invalidate()
      }
      start()
    }
    shiftAnimator = animator
  }

  // Places the top fade edge relative to the bottom of the anchor view and its label.
  private fun updateAnchor() {
    // A cached anchor is reused only while it is attached. Otherwise the anchor is looked up from
    // the root again and cached weakly so the overlay does not hold it; if none is found, topEdge
    // keeps its old value.
    val existing = anchorRef?.get()?.takeIf { v -> v.isAttachedToWindow }
      ?: rootView.findViewById<View>(R.id.live_anchor)?.also { anchorRef = WeakReference(it) }
      ?: return
    if (existing.isAttachedToWindow && existing.height != 0) {
      getLocationInWindow(selfLocation)
      existing.getLocationInWindow(anchorLocation)
      // The anchor's bottom is converted into this view's coordinates by subtracting the two
      // window positions.
      val anchorBottom = (anchorLocation[1] + existing.height - selfLocation[1]).toFloat()
      var edge = anchorBottom - gradientHeightPx
      val label = existing.findViewById<TextView>(R.id.live_anchor_label)
      if (label != null && label.isShown) {
        val labelText = label.text
        if (labelText != null && labelText.isNotEmpty() && label.height > 0) {
          label.getLocationInWindow(anchorLocation)
          // A visible, non-empty label pushes the edge down to below its text plus a margin. With
          // density 3, anchorBottom 600 and label text ending at 400, the edge becomes max(600 -
          // 288, 400 + 48) = 448.
          edge = maxOf(
            edge,
            anchorLocation[1] + label.height - label.paddingBottom - selfLocation[1] + anchorPaddingPx
          )
        }
      }
      // The edge is capped at the anchor's bottom, and the view is redrawn only when the edge
      // actually moves.
      val newEdge = minOf(edge, anchorBottom)
      if (newEdge != topEdge) {
        topEdge = newEdge
        invalidate()
      }
    }
  }

  private fun dismiss() {
    // The listeners are removed before the fade, so no new text arrives during the fade; the view
    // removes itself from its parent once the fade ends.
    if (dismissed) return
    dismissed = true
    store.removeListener(this)
    LiveTextSplitter.removeListener(this)
    animate().alpha(0.0f).setDuration(FADE_OUT_MS).withEndAction {
      val parent = getParent()
      (parent as? ViewGroup)?.removeView(this)
    }.start()
  }

  override fun onText(text: String) {
    if (dismissed) return
    val revealing = isRevealing()
    val hadText = hasText
    if (revealing) {
      relayout(false)
    }
    var replayUser = false
    // On the first text of a session, the consumed count restarts at 0 and the whole clause is
    // revealed from index 0.
    if (!hadText) {
      replayUser = true
      consumedChars = 0
      hasText = true
    }
    val pair = LiveTextSplitter.splitText(text, consumedChars)
    val clauseText = pair.first
    val newConsumed = pair.second
    // An empty clause leaves consumedChars unchanged, so the same characters are offered again on
    // the next call.
    if (clauseText.isEmpty()) {
      return
    }
    // Otherwise the timer drops as many characters as the splitter newly consumed since the last
    // call.
    val startIndex = if (!replayUser) (newConsumed - consumedChars) else 0
    appendLine(clauseText, startIndex)
    consumedChars = newConsumed
  }

  override fun onSession(snapshot: LiveSnapshot) {
    if (snapshot.isEnded) {
      dismiss()
      return
    }
    // A new session id clears all text, counters and layout before any rows are read.
    if (snapshot.session != sessionId) {
      sessionId = snapshot.session
      timer = TextRevealTimer()
      text = ""
      builder.setLength(0)
      subtitleSeq = 0L
      subtitleChars = 0
      hasText = false
      consumedChars = 0
      layout = null
      invalidate()
    }
    if (isRevealing()) {
      relayout(false)
    }
    // Once onText has delivered text, snapshot subtitles are ignored for the rest of the session.
    if (hasText) {
      return
    }
    // subtitleSeq is passed in and replaced by the returned value, so rows that were already
    // collected are not appended again. New rows join the accumulated text with newlines.
    val collected = LiveTextTiming.collectFinalText(LiveTranslationMapper.buildRows(snapshot), subtitleSeq)
    val rows = collected.first
    subtitleSeq = collected.second
    if (rows.isEmpty()) {
      return
    }
    for (row in rows) {
      if (builder.isNotEmpty()) {
        builder.append('\n')
      }
      builder.append(row)
    }
    val pair2 = LiveTextSplitter.splitText(builder.toString(), subtitleChars)
    val subtitle = pair2.first
    val newSubtitleChars = pair2.second
    val startIndex = newSubtitleChars - subtitleChars
    appendLine(subtitle, startIndex)
    subtitleChars = newSubtitleChars
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    store.addListener(this)
    LiveTextSplitter.addListener(this)
    viewTreeObserver.addOnPreDrawListener(preDrawListener)
    val snap = store.currentSnapshot()
    // Replays the current live session so a view attached mid-call shows the existing text at
    // once.
    if (snap != null && !snap.isEnded) {
      onSession(snap)
    }
  }

  override fun onDetachedFromWindow() {
    store.removeListener(this)
    LiveTextSplitter.removeListener(this)
    viewTreeObserver.removeOnPreDrawListener(preDrawListener)
    shiftAnimator?.cancel()
    // A pending frame callback is removed so it cannot run while the view is detached; the flag is
    // cleared so the loop can restart after a later attach.
    if (frameQueued) {
      Choreographer.getInstance().removeFrameCallback(frameCallback)
    }
    frameQueued = false
    super.onDetachedFromWindow()
  }

  override fun onDraw(canvas: Canvas) {
    val layout = layout ?: return
    if (topEdge < 0.0f) return
    val baseY = bottomBoundary()
    // The layout's bottom sits on bottomBoundary, lowered by scrollOffset while a shift animation
    // is running.
    val top = baseY - layout.height + scrollOffset
    val bottom = topEdge
    // Text that ends at or above the fade edge would be fully clipped, so nothing is drawn.
    if (top + layout.height <= bottom) return
    // The gradient shader is rebuilt only when the edge moves.
    if (gradientEdge != bottom) {
      gradientEdge = bottom
      fadePaint.shader = LinearGradient(
        0.0f,
        topEdge,
        0.0f,
        topEdge + gradientHeightPx,
        Color.TRANSPARENT,
        Color.BLACK,
        Shader.TileMode.CLAMP
      )
    }
    val right = width.toFloat()
    val bottomF = height.toFloat()
    // The offscreen layer spans from the fade edge to the bottom, which clips the text above the
    // edge. The DST_IN rectangle then scales the drawn text by the gradient's alpha, from its
    // first color at topEdge to its second at topEdge + gradientHeightPx.
    val save = canvas.saveLayer(0.0f, topEdge, right, bottomF, null)
    canvas.translate(sidePaddingPx, top)
    layout.draw(canvas)
    canvas.translate(-sidePaddingPx, -top)
    canvas.drawRect(0.0f, topEdge, right, bottomF, fadePaint)
    canvas.restoreToCount(save)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // A width change alters line breaks, so the layout is rebuilt without the slide animation.
    relayout(false)
  }

  data class LookStyle(
    val alpha: Float,
    val blurDp: Float,
    val sp: Float
  ) {
    override fun toString(): String = "Look(alpha=${this.alpha}, blurDp=${this.blurDp}, sp=${this.sp})"
  }

  companion object {
    private const val TEXT_SP_DEFAULT = 14.0f
    private const val ALPHA_DEFAULT = 0.15f
    private const val LINE_SPACING_MULT = 1.25f
    private const val BLUR_DP_DEFAULT = 2.0f
    private const val FADE_IN_MS = 2000L
    private const val FRAME_WINDOW_MS = 1000L
    private const val SIDE_PADDING_DP = 20.0f
    private const val BOTTOM_INSET_DP = 24.0f
    private const val GRADIENT_HEIGHT_DP = 96.0f
    private const val MARGIN_DP = 16.0f
    private const val SHIFT_ANIM_MS = 450L
    private const val FADE_OUT_MS = 600L

    @JvmStatic
    fun isSupported(context: Context): Boolean = readDebugFlag(context) ?: RemoteConfig.isLiveTranscriptBackdropEnabled()

    @JvmStatic
    fun install(board: View) {
      installWith(board)
    }

    @JvmOverloads
    @JvmStatic
    fun installWith(board: View, make: (View) -> View = { LiveCaptionView(it.context, LiveBoard.IN_CALL) }) {
      if (Build.VERSION.SDK_INT < 31) return
      // Posting defers the attach until after the current message, and attachInto checks again
      // that the board is still attached.
      board.post {
        attachInto(board, make)
      }
    }

    private fun attachInto(board: View, make: (View) -> View) {
      if (!board.isAttachedToWindow) return
      val content = board.rootView.findViewById<ViewGroup>(android.R.id.content)
      content ?: return
      // Skips the attach if an overlay with this id is already present, so repeated installs add
      // only one.
      if (content.findViewById<View>(R.id.live_caption_overlay) != null) return
      val caption = make(board)
      // Index 0 places the overlay beneath the other children of the content view, filling it in
      // both directions.
      content.addView(caption, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Returns null when the file is missing, unreadable or not valid JSON, or when it has no
     * "backdrop" object or no "on" key inside it.
     */
    fun readDebugFlag(context: Context): Boolean? = try {
      val file = File(context.filesDir, "debug_live.json")
      JSONObject(file.readText()).optJSONObject("backdrop")?.takeIf { it.has("on") }?.optBoolean("on")
    } catch (cause: Exception) {
      null
    }
  }
}
