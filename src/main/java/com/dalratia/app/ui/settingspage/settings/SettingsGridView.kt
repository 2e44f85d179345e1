package com.dalratia.app.ui.settingspage.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dalratia.app.R
import com.dalratia.app.ui.settingspage.settings.tiles.AccessibilityTileView
import com.dalratia.app.ui.settingspage.settings.tiles.AppearanceTileView
import com.dalratia.app.ui.settingspage.settings.tiles.ContextCaptureTileView
import com.dalratia.app.ui.settingspage.settings.tiles.PrivacyModeTileView

/**
 * The settings page's grid of tiles (layout settings_buttons): processing mode, call recording,
 * accessibility and appearance. The scam-protection tile takes its place here with the scam tiles.
 */
class SettingsGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    val privacyModeTile: PrivacyModeTileView?
    val contextCaptureTile: ContextCaptureTileView?
    val accessibilityTile: AccessibilityTileView?
    val appearanceTile: AppearanceTileView?

    val hasContextCaptureTile: Boolean
        get() = contextCaptureTile != null

    /** Told whether the suggestions carousel should show, by tiles that need the page's space. */
    private var carouselVisibilityListener: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(2131558749, this, true)
        privacyModeTile = findViewById(R.id.internet_settings_button)
        contextCaptureTile = findViewById(R.id.full_call_recording_button)
        accessibilityTile = findViewById(R.id.accessibility_service_button)
        appearanceTile = findViewById(R.id.appearance_button)
        releaseTiles()
    }

    /** Called after the privacy tile has stored and shown a new processing mode. */
    fun setOnPrivacyModeChangedListener(listener: () -> Unit) {
        privacyModeTile?.onModeChanged = listener
    }

    fun setCarouselVisibilityListener(listener: (Boolean) -> Unit) {
        carouselVisibilityListener = listener
    }

    /** Brings every tile back in line with the stored settings. */
    fun releaseTiles() {
        privacyModeTile?.refreshAppearance()
        appearanceTile?.refresh()
    }

    /** Stops the scam-protection tiles' work; the grid holds none until the scam tiles join it. */
    fun stopScamTiles() {
    }
}
