package com.dalratia.app.ui.settingspage.settings.tiles.scam

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalratia.app.R

/**
 * The scam tile as layout settings_buttons places it (scam_detection_button, with its scam_icon and
 * scam_text). It shows the status until it is bound; binding hands its place to the tile variant
 * that fits the entitlement (the options tile, or the interactive summary tile).
 */
class ScamProtectionTileViewClassic @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.scamAlertTileStyle,
) : ScamAlertTile(context, attrs, defStyleAttr) {
    // Never inflated here: onBind hands the place over before any content is added.
    override val contentLayout: Int = R.layout.scam_alert_options_content

    override fun onBind() {
        host.setInteractive(uiState.entitled)
    }

    override fun onContentInflated() {}

    override fun bindContent() {}

    override fun updateStatus() {
        val context = host.context
        findViewById<ImageView>(R.id.scam_icon).setImageDrawable(ContextCompat.getDrawable(context, uiState.getIconRes()))
        findViewById<TextView>(R.id.scam_text).text = uiState.getStatusLabel(context)
    }
}
