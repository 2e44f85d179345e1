/*
 * Provides the shared behaviour of scam-alert settings tiles on top of BaseTileView, leaving each
 * subclass to supply a content layout and to bind it. All state comes from a
 * ScamProtectionController (vm), which setupViews creates or keeps. The controller's
 * onStateChanged callback leads back to onPrimaryClick, and that either switches the host's
 * interactive state or rebinds the status and content. When the tile is hidden, the controller is
 * refreshed and a background check may show a dialog offering web license renewal. After either
 * dialog button is pressed, the dialog is snoozed for one day.
 */
package com.dalratia.app.ui.settingspage.settings.tiles.scam

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.dalratia.app.R
import com.dalratia.app.datastore.ScamProtectionMode
import com.dalratia.app.entitlement.ProUpgradeActivity
import com.dalratia.app.entitlement.web.WebLicensePairing
import com.dalratia.app.ui.settingspage.ScamAlertSmsSettingsActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.jvm.JvmOverloads

/**
 * Base for the scam alert settings tile.
 *
 * Shows the current protection status with an icon and label, and offers
 * renewal of the web license when it is due.
 */
abstract class ScamAlertTile
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = com.google.android.material.R.attr.materialCardViewStyle,
    ) : BaseTileView(context, attrs, defStyleAttr) {
        // Set in setupViews, or taken from an earlier tile by copyViewModelFrom. Any access before
        // one of those runs throws UninitializedPropertyAccessException.
        private lateinit var vm: ScamProtectionController
        // Set only by setupViews. The dialog builder and the content inflater both use it, so
        // setupViews has to run before onBind or showRenewalDialog.
        private lateinit var materialContext: Context

        // Read fresh from the controller on each access, never cached, so every bind shows the
        // latest state.
        val uiState: ScamProtectionSubscriptionsUiState
            get() = vm.state

        // Call this before setupViews so that setupViews keeps the shared controller instead of
        // creating a new one.
        fun copyViewModelFrom(previous: ScamAlertTile) {
            vm = previous.vm
        }

        // An interactive tile speaks the detailed status, and a non-interactive tile speaks only
        // the title string.
        fun announceState() {
            val context = host.context
            val text =
                if (isInteractive) {
                    uiState.getStatusDetail(context)
                } else {
                    context.getString(uiState.getTitleRes())
                }
            host.announceForAccessibility(text)
        }

        // Sizes are in dp and converted with the display density. At density 2.75 the corner
        // radius is 49.5 px and the stroke is round(2.75) = 3 px.
        open fun applyCardStyle() {
            val density = resources.displayMetrics.density
            radius = 18 * density
            cardElevation = 0f
            setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorSurface))
            setStrokeColor(ContextCompat.getColor(context, R.color.colorOutlineVariant))
            strokeWidth = Math.round(1 * density)
            isCheckable = false
        }

        // The controller's state changes first, so the announcement speaks the new mode.
        fun cycleModeAndAnnounce() {
            vm.cycleMode()
            announceState()
        }

        /** Checks on a background thread whether the web license needs renewal, unless snoozed. */
        fun maybeCheckLicense() {
            val context = host.context
            val prefs = context.getSharedPreferences(LICENSE_RENEWAL_PREFS, Context.MODE_PRIVATE)
            // A missing key gives 0, which any current time passes, so with no snooze stored the
            // check always goes ahead.
            if (System.currentTimeMillis() < prefs.getLong(SNOOZE_UNTIL_KEY, 0L)) return
            Thread {
                val needsRenewal =
                    runCatching { WebLicensePairing.needsRenewal() }.getOrDefault(false)
                if (needsRenewal) {
                    // The dialog must be built on the UI thread, so it is posted to the host
                    // instead of being shown from this worker thread.
                    host.post { showRenewalDialog(context, prefs) }
                }
            }.start()
        }

        private fun showRenewalDialog(
            context: Context,
            prefs: SharedPreferences,
        ) {
            // By the time the posted task runs the tile may have been detached, and in that case
            // no dialog is shown.
            if (!isAttachedToWindow) return
            MaterialAlertDialogBuilder(materialContext)
                .setTitle(R.string.renewal_dialog_title)
                .setMessage(
                    context.getString(
                        R.string.renewal_dialog_message,
                        context.getString(R.string.app_name),
                    ),
                ).setPositiveButton(R.string.renewal_dialog_positive) { _, _ ->
                    prefs.edit().putLong(SNOOZE_UNTIL_KEY, System.currentTimeMillis() + ONE_DAY_MILLIS).apply()
                    // Both buttons store a snooze one day ahead. Only this one also starts the
                    // renewal, on a thread of its own.
                    Thread { WebLicensePairing.startRenewalHop(context) }.start()
                }.setNegativeButton(R.string.renewal_dialog_negative) { _, _ ->
                    prefs.edit().putLong(SNOOZE_UNTIL_KEY, System.currentTimeMillis() + ONE_DAY_MILLIS).apply()
                }.show()
        }

        fun applyHold(enabled: Boolean) {
            // Hold is licensed: without the entitlement the choice is refused and the upgrade offered.
            if (!uiState.hasEntitlement) {
                openProUpgrade()
                return
            }
            setModeAndRefresh(ScamProtectionMode.HOLD, enabled)
        }

        fun onPrimaryClick() {
            // If the entitlement no longer matches the interactive state, the host is only
            // switched and nothing is rebound. Otherwise the status and content are bound again.
            if (uiState.entitled != isInteractive) {
                host.setInteractive(uiState.entitled)
                return
            }
            bindUi()
        }

        fun openSmsSettings() {
            host.context.startActivity(Intent(host.context, ScamAlertSmsSettingsActivity::class.java))
        }

        fun openProUpgrade() {
            host.context.startActivity(Intent(host.context, ProUpgradeActivity::class.java))
        }

        fun bindUi() {
            updateStatus()
            bindContent()
        }

        abstract fun bindContent()

        // The icon background tint, the icon and the badge text all come from uiState.
        open fun updateStatus() {
            val context = host.context
            findViewById<FrameLayout>(R.id.tileIconBackground)
                .setBackgroundTintList(ContextCompat.getColorStateList(context, uiState.getTintColor()))
            val icon = findViewById<ImageView>(R.id.scamTileIcon)
            icon.setImageDrawable(ContextCompat.getDrawable(context, uiState.getIconRes()))
            // The tint is cleared so the drawable shows its own colours.
            icon.imageTintList = null

            // The badge has three cases: an interactive small tile shows just the short status
            // label, any other interactive tile shows the tile label and the status detail joined
            // by the format string, and a non-interactive tile shows only the tile label.
            findViewById<TextView>(R.id.tileBadge).text =
                when {
                    isInteractive && isTileSmall -> uiState.getStatusLabel(context)
                    isInteractive ->
                        context.getString(
                            R.string.scam_alert_tile_status_format,
                            context.getString(R.string.scam_alert_tile_label),
                            uiState.getStatusDetail(context),
                        )
                    else -> context.getString(R.string.scam_alert_tile_label)
                }
        }

        override fun onBind() {
            // When the entitlement and the interactive state disagree, the host is switched and
            // content inflation is skipped for this call.
            if (uiState.entitled != isInteractive) {
                host.setInteractive(uiState.entitled)
                return
            }
            val content =
                LayoutInflater
                    .from(materialContext)
                    .inflate(contentLayout, this, false)
            (content.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
            addView(content)
            // The subclass hook runs after addView and before bindUi, so that bindContent can find
            // views in the new content.
            onContentInflated()
            bindUi()
            host.notifyBound()
            host.refreshLayout()
        }

        override fun onAttached() {
            bindUi()
            host.refreshLayout()
        }

        override fun setupViews(materialContext: Context) {
            this.materialContext = materialContext
            // If copyViewModelFrom has already supplied a controller, it is kept.
            if (!::vm.isInitialized) vm = ScamProtectionController()
            // This is rewired on every setup, so a shared controller reports its changes to the
            // tile that was set up most recently.
            vm.onStateChanged = { onPrimaryClick() }
            applyCardStyle()
        }

        override fun onShown() {
            vm.refresh()
        }

        override fun onHidden() {
            vm.refresh()
            // The controller is refreshed before the license check, which runs only when no snooze
            // is active.
            maybeCheckLicense()
        }

        override fun onUpdate() {
            // Skip while the status view is not present.
            if (findViewById<TextView>(R.id.tileBadge) == null) return
            bindUi()
        }

        @get:LayoutRes
        abstract val contentLayout: Int

        abstract fun onContentInflated()

        // These setters only forward to the controller; any redraw comes through its
        // onStateChanged callback.
        internal fun setAlerts(value: Boolean) {
            vm.setEnabled(value)
        }

        internal fun setIncomingOnly(value: Boolean) {
            vm.setIncomingOnly(value)
        }

        internal fun setSms(value: Boolean) {
            vm.setSmsSelected(value)
        }

        internal fun setHold(value: Boolean) {
            vm.setHold(value)
        }

        fun setParanoia(progress: Float) {
            vm.setParanoia(progress)
        }

        // Unlike the single-value setters, this also speaks the resulting state straight away.
        fun setModeAndRefresh(
            mode: ScamProtectionMode,
            isSmsMode: Boolean,
        ) {
            vm.setMode(mode, isSmsMode)
            announceState()
        }

        companion object {
            private const val LICENSE_RENEWAL_PREFS = "web_license_renewal"
            private const val SNOOZE_UNTIL_KEY = "snooze_until"
            /**
             * 24 × 60 × 60 × 1000 = 86,400,000 ms, used as the snooze length after either dialog
             * button.
             */
            private const val ONE_DAY_MILLIS = 24L * 60L * 60L * 1000L
        }
    }
