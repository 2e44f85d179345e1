/*
 * Each draw made while the list can scroll up renders the children twice. The first pass is
 * clipped to the area below the fade band. The second goes into an offscreen layer over the band,
 * where a DST_OUT gradient paint erases them. That gradient is opaque for fadeSolidSize pixels and
 * then tapers to transparent over fadeEdgeSize.
 */
package com.dalratia.app.ui.live

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.dalratia.app.R

/** A RecyclerView that fades its scrollable content towards the top edge. */
internal class FadingRecyclerView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
  private val fadeEdgeSize = resources.getDimensionPixelSize(R.dimen.in_call_fade_edge_size).toFloat()
  private val fadeSolidSize = resources.getDimensionPixelSize(R.dimen.in_call_fade_solid_size).toFloat()

  private val fadePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
  private var fadeHeight = -1f

  override fun dispatchDraw(canvas: Canvas) {
    val faded = fadeEdgeSize + fadeSolidSize
    // At the top of the list, or with zero height, children draw with no fade at all.
    val scrolled = height > 0 && canScrollVertically(-1)
    if (!scrolled) {
      super.dispatchDraw(canvas)
      return
    }

    // fadeHeight starts at -1, so the first faded draw builds the shader and later draws reuse it.
    if (fadeHeight != faded) {
      fadeHeight = faded
      fadePaint.shader =
        LinearGradient(
          0f,
          0f,
          0f,
          faded,
          intArrayOf(Color.BLACK, Color.BLACK, Color.TRANSPARENT),
          floatArrayOf(0f, fadeSolidSize / faded, 1f),
          Shader.TileMode.CLAMP,
        )
    }

    val width = width.toFloat()
    val fadeBottom = minOf(faded, height.toFloat())

    // Content below the fade area is drawn as is.
    val save = canvas.save()
    canvas.clipRect(0f, fadeBottom, width, height.toFloat())
    super.dispatchDraw(canvas)
    canvas.restoreToCount(save)

    // Content in the fade area is drawn into a layer and then erased by the gradient.
    val saveLayer = canvas.saveLayer(0f, 0f, width, fadeBottom, null)
    canvas.clipRect(0f, 0f, width, fadeBottom)
    super.dispatchDraw(canvas)
    // Black stops fully erase the layer, while the transparent end leaves its content intact.
    canvas.drawRect(0f, 0f, width, fadeBottom, fadePaint)
    canvas.restoreToCount(saveLayer)
  }
}
