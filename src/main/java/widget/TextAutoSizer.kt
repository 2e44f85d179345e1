package widget

import android.util.TypedValue
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/** Lets a text view shrink its text, down to a smallest size, to fit its bounds. */
object TextAutoSizer {
    /** Uniform auto-size from [minPx] up to the view's current text size, in 1 px steps. */
    fun setMinTextSize(tv: TextView, minPx: Int) {
        val max = maxOf(tv.textSize.toInt(), minPx + 1)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, minPx.coerceAtLeast(1), max, 1, TypedValue.COMPLEX_UNIT_PX)
    }
}
