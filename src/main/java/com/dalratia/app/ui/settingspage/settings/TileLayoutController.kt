/*
 * Rearranges the ConstraintLayout constraints of the settings grid's tile buttons, all reached
 * through a SettingsGridView host. The layout depends on whether appearance is enabled, a remote
 * dark-mode flag, which optional tiles exist and whether the scam tile is interactive. Each apply
 * method edits the buttons' existing LayoutParams objects in place, then assigns them back so the
 * views pick up the change. saveTileLayoutParams keeps copies that the appearance-enabled path
 * later restores, so it must run before those params are first edited. lastAppearanceState and
 * enabledLayoutApplied are shared by both appearance paths so that repeated calls return early.
 */
package com.dalratia.app.ui.settingspage.settings

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalratia.app.R
import com.dalratia.app.ui.settingspage.settings.tiles.scam.BaseTileView
import com.dalratia.app.ui.settingspage.settings.tiles.scam.ScamAlertTile
import app.featureflags.RemoteConfig
import kotlin.math.roundToInt

/**
 * Holds no views of its own; every tile is read through host, and most methods unwrap the tiles
 * they touch with !!, so they throw if the host has not created those tiles.
 */
class TileLayoutController(
    val host: SettingsGridView
) {
    /**
     * Copies made by saveTileLayoutParams; null until it runs. savedScamParams is set there before
     * savedAccessibilityParams, and the restore in applyAppearanceEnabledLayout checks only the
     * accessibility copy before unwrapping both.
     */
    var savedScamParams: ConstraintLayout.LayoutParams? = null
    var savedAccessibilityParams: ConstraintLayout.LayoutParams? = null
    var savedPrivacyParams: ConstraintLayout.LayoutParams? = null
    /**
     * Null before either appearance path runs; otherwise the dark-mode flag the enabled path last
     * used, or false after the disabled path.
     */
    var lastAppearanceState: Boolean? = null
    /**
     * True only while the enabled path ran last; the disabled path clears it so a return to the
     * enabled path rebuilds the layout even when the flag value matches.
     */
    private var enabledLayoutApplied = false

    fun refreshLayout() {
        if (BaseTileView.isAppearanceEnabled()) {
            applyAppearanceEnabledLayout()
        } else {
            applyAppearanceDisabledLayout()
        }
    }

    fun applyAppearanceEnabledLayout() {
        val darkModeEnabled = RemoteConfig.isDarkModeControlAllowed()
        // The early return makes repeated calls cheap. It only applies when this layout was the
        // last one applied, since the flag is shared with applyAppearanceDisabledLayout.
        if (enabledLayoutApplied && lastAppearanceState == darkModeEnabled) return
        lastAppearanceState = darkModeEnabled
        enabledLayoutApplied = true

        val appearanceTile = host.appearanceTile!!
        // The appearance button shows only when dark-mode control is allowed.
        appearanceTile.button.visibility = if (darkModeEnabled) View.VISIBLE else View.GONE

        // 8 dp in pixels, rounded, e.g. density 2.75 gives 22 px; the gap between two tiles placed
        // side by side.
        val gapPx = (8 * host.resources.displayMetrics.density).roundToInt()

        if (host.hasContextCaptureTile) {
            val scamTile = host.scamProtectionTile!!
            // With a context capture tile the scam tile is small when the flag is off, the reverse
            // of the branch below.
            scamTile.isTileSmall = !darkModeEnabled
            // Restoring wraps the saved copies in new LayoutParams so later in-place edits never
            // alter the saved ones. If the flag is on but nothing was saved, the current params
            // stay as they are.
            if (darkModeEnabled && savedAccessibilityParams != null) {
                host.accessibilityTile!!.button.layoutParams =
                    ConstraintLayout.LayoutParams(savedAccessibilityParams!!)
                scamTile.button.layoutParams =
                    ConstraintLayout.LayoutParams(savedScamParams!!)
            } else if (!darkModeEnabled) {
                // The scam tile goes below the internet settings tile, from the parent start up to
                // the accessibility tile, with a 16:8 ratio, e.g. 320 px wide gives 160 px tall.
                // Each side sets one constraint and clears its opposite so the two never compete.
                val scamParams = (scamTile.button.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToBottom = R.id.internet_settings_button
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    startToEnd = ConstraintLayout.LayoutParams.UNSET
                    endToStart = R.id.accessibility_service_button
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                    dimensionRatio = "16:8"
                    marginStart = 0
                    marginEnd = gapPx
                }
                scamTile.button.layoutParams = scamParams

                // The accessibility tile mirrors it on the right, starting after the scam tile
                // with the same gap, so the two share one row.
                val accessParams = (host.accessibilityTile!!.button.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToBottom = R.id.internet_settings_button
                    startToStart = ConstraintLayout.LayoutParams.UNSET
                    startToEnd = R.id.scam_detection_button
                    endToStart = ConstraintLayout.LayoutParams.UNSET
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    marginStart = gapPx
                    marginEnd = 0
                }
                host.accessibilityTile!!.button.layoutParams = accessParams
            }
            // GONE removes the divider from layout; INVISIBLE hides it but keeps its space.
            setDividerVisibility(if (scamTile.isTileSmall) View.GONE else View.INVISIBLE)
        } else {
            val scamTile = host.scamProtectionTile!!
            // Without a context capture tile the scam tile is small when the flag is on.
            scamTile.isTileSmall = darkModeEnabled
            if (darkModeEnabled && savedScamParams != null) {
                scamTile.button.layoutParams =
                    ConstraintLayout.LayoutParams(savedScamParams!!)
            } else if (!darkModeEnabled) {
                // Flag off: the scam tile spans both parent edges with a 16:4 ratio, e.g. 320 px
                // wide gives 80 px tall.
                val scamParams = (scamTile.button.layoutParams as ConstraintLayout.LayoutParams).apply {
                    startToEnd = ConstraintLayout.LayoutParams.UNSET
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToStart = ConstraintLayout.LayoutParams.UNSET
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    marginEnd = 0
                    dimensionRatio = "16:4"
                }
                scamTile.button.layoutParams = scamParams
            }
            setDividerVisibility(if (scamTile.isTileSmall) View.GONE else View.INVISIBLE)
        }

        host.scamProtectionTile!!.onUpdate()
        host.requestLayout()
    }

    fun applyAppearanceDisabledLayout() {
        // Shares lastAppearanceState with the enabled path: if that path last ran with the flag
        // off, the state is already false and this returns at once, with the appearance button
        // already GONE.
        if (lastAppearanceState == false) return
        lastAppearanceState = false
        // Cleared so the next enabled call cannot take its early return.
        enabledLayoutApplied = false
        host.appearanceTile!!.button.visibility = View.GONE
        host.requestLayout()
    }

    fun applyPrivacyModeLayout() {
        // Needs scam, context capture, privacy mode and accessibility tiles; each is unwrapped
        // with !!.
        val density = host.resources.displayMetrics.density
        val elementGapPx = (8 * density).roundToInt()
        // 16 dp top margin for the scam tile, e.g. 44 px at density 2.75.
        val topMarginPx = (16 * density).roundToInt()

        val scamTile = host.scamProtectionTile!!
        val contextCaptureButton = host.contextCaptureTile!!.button
        val scamParams = scamTile.button.layoutParams as ConstraintLayout.LayoutParams
        val privacyParams = host.privacyModeTile!!.button.layoutParams as ConstraintLayout.LayoutParams
        val contextCaptureParams = contextCaptureButton.layoutParams as ConstraintLayout.LayoutParams
        val accessibilityParams = host.accessibilityTile!!.button.layoutParams as ConstraintLayout.LayoutParams

        // Interactive: privacy mode and context capture sit in the top row, and the scam tile
        // drops below the internet settings tile, sharing a row with accessibility.
        if (scamTile.isInteractive) {
            contextCaptureButton.visibility = View.VISIBLE
            // Each top constraint is cleared before its opposite is set so only one vertical
            // anchor remains.
            privacyParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
            privacyParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            privacyParams.endToStart = R.id.full_call_recording_button
            contextCaptureParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
            contextCaptureParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID

            // Width and height 0 let constraints size the tile, so the 16:8 ratio derives height
            // from width.
            scamParams.width = 0
            scamParams.height = 0
            scamParams.dimensionRatio = "16:8"
            scamParams.topToTop = ConstraintLayout.LayoutParams.UNSET
            scamParams.topToBottom = R.id.internet_settings_button
            scamParams.topMargin = topMarginPx
            scamParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            scamParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
            scamParams.endToStart = R.id.accessibility_service_button
            scamParams.marginStart = 0
            scamParams.marginEnd = elementGapPx

            accessibilityParams.topToBottom = R.id.internet_settings_button
            accessibilityParams.startToEnd = R.id.scam_detection_button
            accessibilityParams.marginStart = elementGapPx

            // The arrow is looked up by id; if absent nothing is hidden.
            scamTile.findViewById<View?>(R.id.scam_protection_right_arrow)?.visibility = View.GONE
            scamTile.isTileSmall = true
        } else {
            // Non-interactive: context capture is hidden, the scam tile takes the full top row at
            // content height, and privacy mode and accessibility move below it.
            contextCaptureButton.visibility = View.GONE
            scamTile.isTileSmall = false
            scamParams.width = 0
            scamParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Clearing the ratio lets WRAP_CONTENT decide the height.
            scamParams.dimensionRatio = null
            scamParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
            scamParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            scamParams.topMargin = topMarginPx
            scamParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            scamParams.endToStart = ConstraintLayout.LayoutParams.UNSET
            scamParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            scamParams.marginStart = 0
            scamParams.marginEnd = 0

            privacyParams.topToTop = ConstraintLayout.LayoutParams.UNSET
            privacyParams.topToBottom = R.id.scam_detection_button
            privacyParams.endToStart = R.id.accessibility_service_button

            accessibilityParams.topToBottom = R.id.scam_detection_button
            accessibilityParams.startToEnd = R.id.internet_settings_button
            accessibilityParams.marginStart = elementGapPx
        }

        // Assigning the edited params back makes each view take up the changes.
        scamTile.button.layoutParams = scamParams
        host.privacyModeTile!!.button.layoutParams = privacyParams
        contextCaptureButton.layoutParams = contextCaptureParams
        host.accessibilityTile!!.button.layoutParams = accessibilityParams

        scamTile.onUpdate()
        host.requestLayout()
    }

    fun applyContextCaptureLayout() {
        // Does nothing unless the scam tile is a ScamAlertTile and a context capture tile exists;
        // with a privacy mode tile the whole arrangement goes to applyPrivacyModeLayout.
        if (host.scamProtectionTile !is ScamAlertTile || host.contextCaptureTile == null) return
        if (host.privacyModeTile != null) {
            applyPrivacyModeLayout()
            return
        }
        val scamParams = host.scamProtectionTile!!.button.layoutParams as ConstraintLayout.LayoutParams
        val contextCaptureParams = host.contextCaptureTile!!.button.layoutParams as ConstraintLayout.LayoutParams
        val accessibilityParams = host.accessibilityTile!!.button.layoutParams as ConstraintLayout.LayoutParams

        // Interactive: context capture and accessibility move to the top row and the scam tile
        // goes below the full call recording tile; otherwise the scam tile takes the top and both
        // others sit below it.
        if (host.scamProtectionTile!!.isInteractive) {
            contextCaptureParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
            contextCaptureParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            accessibilityParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
            accessibilityParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            scamParams.topToTop = ConstraintLayout.LayoutParams.UNSET
            scamParams.topToBottom = R.id.full_call_recording_button
        } else {
            scamParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
            scamParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            contextCaptureParams.topToTop = ConstraintLayout.LayoutParams.UNSET
            contextCaptureParams.topToBottom = R.id.scam_detection_button
            accessibilityParams.topToTop = ConstraintLayout.LayoutParams.UNSET
            accessibilityParams.topToBottom = R.id.scam_detection_button
        }

        // No explicit requestLayout here; assigning the params is what makes the views relayout.
        host.scamProtectionTile!!.button.layoutParams = scamParams
        host.contextCaptureTile!!.button.layoutParams = contextCaptureParams
        host.accessibilityTile!!.button.layoutParams = accessibilityParams
    }

    fun updateAccessibilityTileVisibility() {
        // Nothing changes without an accessibility button; otherwise it hides while the scam tile
        // is interactive. A layout is requested either way.
        host.accessibilityTile?.button?.let { button ->
            button.visibility = if (host.scamProtectionTile!!.isInteractive) View.GONE else View.VISIBLE
        }
        host.requestLayout()
    }

    // Keeps copies of the initial tile layout params so they can be restored later.
    fun saveTileLayoutParams() {
        // The copy constructor keeps a separate snapshot, since the apply methods mutate the live
        // params object and a plain reference would change with it.
        val scamParams = host.scamProtectionTile!!.button.layoutParams as ConstraintLayout.LayoutParams
        savedScamParams = ConstraintLayout.LayoutParams(scamParams)

        // Accessibility params are saved only with a context capture or privacy mode tile; with
        // neither, only the scam params are kept.
        if (host.hasContextCaptureTile) {
            val accessibilityParams = host.accessibilityTile!!.button.layoutParams as ConstraintLayout.LayoutParams
            savedAccessibilityParams = ConstraintLayout.LayoutParams(accessibilityParams)
        } else if (host.privacyModeTile != null) {
            val accessibilityParams = host.accessibilityTile!!.button.layoutParams as ConstraintLayout.LayoutParams
            savedAccessibilityParams = ConstraintLayout.LayoutParams(accessibilityParams)
            val privacyParams = host.privacyModeTile!!.button.layoutParams as ConstraintLayout.LayoutParams
            savedPrivacyParams = ConstraintLayout.LayoutParams(privacyParams)
        }
    }

    fun setDividerVisibility(visibility: Int) {
        // Without a divider view this call does nothing.
        host.findViewById<View?>(R.id.viewDividerLine)?.visibility = visibility
    }
}
