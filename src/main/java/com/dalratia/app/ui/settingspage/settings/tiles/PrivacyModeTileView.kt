/*
 * Shows a settings tile for the data-processing mode and advances the stored mode by one step on
 * each tap. The stored value in SettingsDataStore is the only source of truth: switchMode writes
 * the next mode there, and refreshAppearance and the spoken announcement both read it back. A tap
 * writes the new mode, logs it, redraws the tile, announces the new mode name, and then calls
 * onModeChanged. Switching into offline mode also unloads the local model through LocalLlmManager.
 */
package com.dalratia.app.ui.settingspage.settings.tiles

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.google.android.material.card.MaterialCardView
import com.dalratia.app.R
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.pipeline.PipelineMode
import com.dalratia.app.pipeline.text.locallm.LocalLlmManager
import app.featureflags.ModeGate
import logging.Logger2
import app.text.SuggestionLogger
import kotlin.jvm.JvmOverloads

/**
 * Privacy mode tile for the settings screen.
 * Tapping cycles through Offline → Private → Unencrypted modes.
 * Accessible: the new mode is announced to screen readers, and the
 * content description includes the current mode name.
 */
class PrivacyModeTileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialCardViewStyle,
) : MaterialCardView(
    context,
    attrs,
    defStyleAttr,
) {

    /**
     * Looked up once in init from the inflated layout; after that only refreshAppearance changes
     * their content.
     */
    private val tileBackground: FrameLayout
    private val icon: ImageView
    private val label: TextView

    /**
     * Called last in switchMode, after the new mode is stored, drawn and announced;
     * refreshAppearance never calls it.
     */
    var onModeChanged: (() -> Unit)? = null

    val button: MaterialCardView
        get() = this

    init {
        // Inflating with attachToRoot true has to come before the findViewById calls, or the three
        // views would not be found.
        LayoutInflater.from(context).inflate(R.layout.tile_privacy_mode, this, true)

        tileBackground = findViewById(R.id.tileBackground)
        icon = findViewById(R.id.tileIcon)
        label = findViewById(R.id.tileLabel)

        // Accessibility: announce as a Button
        ViewCompat.setAccessibilityDelegate(
            this,
            object : AccessibilityDelegateCompat() {
                // Runs each time a node is requested, so the state description picks up whatever
                // label text refreshAppearance set most recently.
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat,
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.className = Button::class.java.name
                    info.setRoleDescription(context.getString(R.string.privacy_mode_tile_toggle))
                    info.setStateDescription(context.getString(R.string.privacy_mode_tile_a11y_hint) + ", " + label.text)
                }
            },
        )

        setOnClickListener { switchMode() }
    }

    private fun switchMode() {
        // While this returns true the tap is dropped completely: nothing is stored, redrawn,
        // announced or reported to onModeChanged.
        if (SuggestionLogger.isSuppressed()) return

        val current = SettingsDataStore.getStoredMode()
        Logger2.log("Current mode: $current (value: ${current.value})")

        // The cycle is OFFLINE → PRIVATE → UNENCRYPTED → OFFLINE. From PRIVATE it goes to
        // UNENCRYPTED only when ModeGate.isEncryptionAvailable() returns true, and otherwise wraps
        // straight back to OFFLINE. Any other stored value also restarts at OFFLINE.
        val next =
            when (current) {
                PipelineMode.OFFLINE_MODE -> PipelineMode.PRIVATE_MODE
                PipelineMode.PRIVATE_MODE -> {
                    if (ModeGate.isEncryptionAvailable()) PipelineMode.UNENCRYPTED_MODE
                    else PipelineMode.OFFLINE_MODE
                }
                PipelineMode.UNENCRYPTED_MODE -> PipelineMode.OFFLINE_MODE
                else -> PipelineMode.OFFLINE_MODE
            }
        // The mode is stored before the redraw and the announcement because both of those read the
        // store, not next.
        SettingsDataStore.setDataProcessingMode(next)

        when (next) {
            PipelineMode.PRIVATE_MODE -> Logger2.log("Switched to PRIVATE_MODE")
            PipelineMode.UNENCRYPTED_MODE -> Logger2.log("Switched to UNENCRYPTED_MODE")
            else -> {
                Logger2.log("Switched to OFFLINE_MODE")
                // Here next can only be OFFLINE_MODE, so every switch into offline mode unloads
                // the local model for this context.
                LocalLlmManager.get(context).unload()
            }
        }

        refreshAppearance()

        // Announce the mode change for screen readers
        val modeName =
            when (SettingsDataStore.getStoredMode()) {
                PipelineMode.PRIVATE_MODE -> context.getString(R.string.scam_tile_private)
                PipelineMode.UNENCRYPTED_MODE -> context.getString(R.string.scam_tile_unencrypted)
                else -> context.getString(R.string.scam_tile_offline)
            }
        announceForAccessibility(modeName)
        onModeChanged?.invoke()
    }

    /**
     * Sets label, tint and icon for the stored mode, and treats an unknown value as offline. Init
     * never calls this, so until a caller does, the tile shows the layout's defaults; call it
     * after creation and whenever the mode changes somewhere else.
     */
    fun refreshAppearance() {
        val mode = SettingsDataStore.getStoredMode()
        when (mode) {
            PipelineMode.OFFLINE_MODE -> {
                label.setText(R.string.scam_tile_offline)
                tileBackground.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.tile_offline)
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_block))
            }

            PipelineMode.PRIVATE_MODE -> {
                label.setText(R.string.scam_tile_private)
                tileBackground.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.tile_private)
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock))
            }

            PipelineMode.UNENCRYPTED_MODE -> {
                label.setText(R.string.scam_tile_unencrypted)
                tileBackground.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.tile_unencrypted)
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_warning))
            }

            else -> {
                // Default to Offline for any unknown mode
                label.setText(R.string.scam_tile_offline)
                tileBackground.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.tile_offline)
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_block))
            }
        }
    }
}
