package com.dalratia.app.ui.settingspage.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dalratia.app.R
import com.dalratia.app.ui.settingspage.settings.tiles.AccessibilityTileView
import com.dalratia.app.ui.settingspage.settings.tiles.AppearanceTileView
import com.dalratia.app.ui.settingspage.settings.tiles.ContextCaptureTileView
import com.dalratia.app.ui.settingspage.settings.tiles.PrivacyModeTileView
import com.dalratia.app.ui.settingspage.settings.tiles.scam.BaseTileView
import com.dalratia.app.ui.settingspage.settings.tiles.scam.ScamAlertTile
import com.dalratia.app.ui.settingspage.settings.tiles.scam.SessionCompare
import com.dalratia.app.ui.settingspage.settings.tiles.scam.SummaryTextView

/**
 * The settings page's grid of tiles (layout settings_buttons): processing mode, call recording,
 * accessibility, appearance and scam protection. The scam tile from the layout hands its place to
 * the variant that fits the entitlement (see [setInteractive]).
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
    var scamProtectionTile: BaseTileView?
        private set
    private val layoutController = TileLayoutController(this)

    val hasContextCaptureTile: Boolean
        get() = contextCaptureTile != null

    /** Told whether the suggestions carousel should show, by tiles that need the page's space. */
    private var carouselVisibilityListener: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.settings_buttons, this, true)
        privacyModeTile = findViewById(R.id.internet_settings_button)
        contextCaptureTile = findViewById(R.id.full_call_recording_button)
        accessibilityTile = findViewById(R.id.accessibility_service_button)
        appearanceTile = findViewById(R.id.appearance_button)
        scamProtectionTile = findViewById(R.id.scam_detection_button)
        scamProtectionTile?.let {
            it.set(this, context)
            it.onBind()
        }
        refreshTiles()
    }

    /** Called after the privacy tile has stored and shown a new processing mode. */
    fun setOnPrivacyModeChangedListener(listener: () -> Unit) {
        privacyModeTile?.onModeChanged = listener
    }

    fun setCarouselVisibilityListener(listener: (Boolean) -> Unit) {
        carouselVisibilityListener = listener
    }

    /** Brings every tile back in line with the stored settings. */
    fun refreshTiles() {
        privacyModeTile?.refreshAppearance()
        appearanceTile?.refresh()
        scamProtectionTile?.onShown()
    }

    /** Leaves the scam tile: it reads the settings once more and checks whether the licence is due. */
    fun stopScamTiles() {
        scamProtectionTile?.onHidden()
    }

    /**
     * Puts the scam tile variant for [interactive] in the current tile's place: the summary tile
     * (tap cycles the mode, a drag sets the sensitivity) or the options tile. The new tile keeps
     * the old one's id, layout and controller.
     */
    fun setInteractive(interactive: Boolean) {
        val current = scamProtectionTile as? ScamAlertTile ?: return
        val next: ScamAlertTile = if (interactive) SummaryTextView(context) else SessionCompare(context)
        next.id = current.id
        next.copyViewModelFrom(current)
        val parent = current.parent as ViewGroup
        val index = parent.indexOfChild(current)
        parent.removeViewAt(index)
        parent.addView(next, index, current.layoutParams)
        scamProtectionTile = next
        next.set(this, context)
        next.onBind()
    }

    /** A scam tile has inflated and bound new content: the grid is measured again. */
    fun notifyBound() {
        requestLayout()
    }

    fun refreshLayout() {
        layoutController.refreshLayout()
    }
}
