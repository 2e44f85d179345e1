/*
 * Inflates its icon layout into itself when constructed and sends a tap to an implicit intent for
 * the accessibility settings screen. button hands callers the card itself.
 */
package com.dalratia.app.ui.settingspage.settings.tiles

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import app.ui.binding.AccessibilityIconBinding
import com.google.android.material.card.MaterialCardView

/** Settings tile that opens the system's accessibility settings, where the app's service is switched on. */
class AccessibilityTileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialCardViewStyle,
) : MaterialCardView(context, attrs, defStyleAttr) {

    init {
        AccessibilityIconBinding.inflate(LayoutInflater.from(context), this, true)
        setOnClickListener {
            // No new-task flag is added, so this relies on the view's context being one that can
            // start activities, such as an Activity.
            context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }
    }

    val button: MaterialCardView
        get() = this
}
