/*
 * Reads a font from a styled attribute on API 26 and up, throwing NullPointerException when no
 * font comes back.
 */
package font

import android.content.res.TypedArray
import android.graphics.Typeface
import androidx.annotation.RequiresApi
import androidx.annotation.StyleableRes

@RequiresApi(26)
object FontLoader {
    @JvmStatic
    fun loadFont(typedArray: TypedArray, @StyleableRes resourceId: Int): Typeface {
        return typedArray.getFont(resourceId)!!
    }
}
