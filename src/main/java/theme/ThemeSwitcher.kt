/*
 * Switches the app between night and light mode behind a covering fade. It sets the default night
 * mode and arms the appearance transition with the overlay color. It then lays solid overlays over
 * the activity and the given sheet, and recreates the activity once the sheet overlay has faded
 * in.
 */
package theme

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import com.dalratia.dialer.app.AppearanceTransition

object ThemeSwitcher {
    fun animateTheme(sheetRoot: View, toNight: Boolean) {
        val targetMode = if (toNight) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        AppCompatDelegate.setDefaultNightMode(targetMode)

        val overlayColor = if (toNight) Color.BLACK else Color.WHITE
        AppearanceTransition.arm(overlayColor)

        val context = sheetRoot.context
        // Without an activity in the context chain the mode is still set, but no overlay or
        // recreate happens.
        val activity = findActivity(context) ?: return
        val decorView = activity.window.decorView

        // Cover the activity at once, then fade the sheet to the same color before recreating.
        addOverlay(context, decorView, overlayColor, 1f)
        val sheetOverlay = addOverlay(context, sheetRoot, overlayColor, 0f)

        if (sheetOverlay != null) {
            sheetOverlay.animate()
                .alpha(1f)
                .setDuration(220)
                .withEndAction { activity.recreate() }
                .start()
        } else {
            // When the sheet root is not a ViewGroup no overlay can be added, so the activity is
            // recreated at once.
            activity.recreate()
        }
    }

    private fun addOverlay(context: Context, parent: View, color: Int, startAlpha: Float): View? {
        val parentGroup = (parent as? ViewGroup) ?: return null
        val overlay = View(context).apply {
            setBackgroundColor(color)
            alpha = startAlpha
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        parentGroup.addView(overlay, params)
        return overlay
    }

    private fun findActivity(context: Context): Activity? {
        var current = context
        // Walks the baseContext chain because a view's context may wrap the activity rather than
        // be it.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
