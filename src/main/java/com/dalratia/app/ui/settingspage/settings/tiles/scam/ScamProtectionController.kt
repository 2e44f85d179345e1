/*
 * Keeps the scam protection settings in SettingsDataStore and a UI state snapshot in step. Each
 * setter writes to the store, most then log the stored mode to AnalyticsLogger, and refresh
 * rebuilds state from the store and fires onStateChanged. The state is never edited field by
 * field; it is always reread through buildState, so later reads see exactly what the store holds.
 * The hold-when-on flag remembers whether HOLD was chosen, so turning protection off and on again
 * restores HOLD rather than ALERT.
 */
package com.dalratia.app.ui.settingspage.settings.tiles.scam

import analytics.AnalyticsLogger
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.datastore.ScamProtectionMode
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.entitlement.Entitlement
import com.dalratia.app.entitlement.EntitlementManager

class ScamProtectionController {
    /**
     * Computed from the store at construction; after that it changes only through refresh.
     */
    var state: ScamProtectionSubscriptionsUiState = buildState()
        private set

    var onStateChanged: (() -> Unit)? = null

    fun refresh() {
        state = buildState()
        onStateChanged?.invoke()
    }

    fun setEnabled(enabled: Boolean) {
        if (enabled) {
            SettingsDataStore.setScamProtectionMode(
                if (SettingsDataStore.isScamHoldWhenOn()) ScamProtectionMode.HOLD else ScamProtectionMode.ALERT,
            )
        } else {
            // Read before the mode becomes DISABLED, while state still holds the previous mode;
            // for example, going from HOLD to off saves true, so a later setEnabled(true) restores
            // HOLD.
            SettingsDataStore.setScamHoldWhenOn(state.mode == ScamProtectionMode.HOLD)
            SettingsDataStore.setScamProtectionMode(ScamProtectionMode.DISABLED)
        }
        trackMode()
        refresh()
    }

    fun setHold(hold: Boolean) {
        // Ignored while disabled, so changing hold never turns protection on, and the hold-when-on
        // flag stays as it was.
        if (state.mode == ScamProtectionMode.DISABLED) return
        SettingsDataStore.setScamProtectionMode(if (hold) ScamProtectionMode.HOLD else ScamProtectionMode.ALERT)
        SettingsDataStore.setScamHoldWhenOn(hold)
        trackMode()
        refresh()
    }

    fun setIncomingOnly(incomingOnly: Boolean) {
        SettingsDataStore.setScamIncomingOnly(incomingOnly)
        AnalyticsLogger.logScamIncomingOnly(incomingOnly)
        refresh()
    }

    fun setParanoia(paranoia: Float) {
        SettingsDataStore.setScamParanoia(paranoia)
        AnalyticsLogger.logScamParanoia(paranoia)
        refresh()
    }

    fun cycleMode() {
        val current = state
        // For the modes handled here, the cycle runs DISABLED to ALERT, to HOLD, to HOLD with SMS,
        // and back to DISABLED; the SMS flag is cleared on every step except the step into HOLD
        // with SMS.
        val target: Pair<ScamProtectionMode, Boolean> = when {
            current.mode == ScamProtectionMode.DISABLED -> Pair(ScamProtectionMode.ALERT, false)
            current.mode == ScamProtectionMode.ALERT -> Pair(ScamProtectionMode.HOLD, false)
            !current.smsSelected -> Pair(ScamProtectionMode.HOLD, true)
            else -> Pair(ScamProtectionMode.DISABLED, false)
        }
        setMode(target.first, target.second)
    }

    /**
     * Writes the mode and the SMS flag together and logs the values passed in rather than
     * rereading them through trackMode; holdWhenOn is left unchanged.
     */
    fun setMode(mode: ScamProtectionMode, smsSelected: Boolean) {
        SettingsDataStore.setScamProtectionMode(mode)
        SettingsDataStore.setScamAlertSmsEnabled(smsSelected)
        val suffix = if (smsSelected) "_SMS" else ""
        AnalyticsLogger.logScamDetectionMode(mode.name + suffix)
        refresh()
    }

    fun setSmsSelected(smsSelected: Boolean) {
        SettingsDataStore.setScamAlertSmsEnabled(smsSelected)
        trackMode()
        refresh()
    }

    /**
     * Reads the store, so it must run after the writes it reports; for example, HOLD with SMS
     * enabled logs HOLD_SMS.
     */
    fun trackMode() {
        val suffix = if (SettingsDataStore.isScamAlertSmsEnabled()) "_SMS" else ""
        AnalyticsLogger.logScamDetectionMode(SettingsDataStore.getScamProtectionMode().name + suffix)
    }

    fun buildState(): ScamProtectionSubscriptionsUiState {
        // Both recipient values are trimmed of leading and trailing characters at or below a space
        // before TrustedContactLabel derives the name and digits.
        val friend = TrustedContactLabel.create(ApplicationImpl.getAppContext(), SettingsDataStore.getScamAlertSmsRecipient().orEmpty().trim { it <= ' ' }, SettingsDataStore.getScamAlertSmsRecipientName().trim { it <= ' ' })
        return ScamProtectionSubscriptionsUiState(
            mode = SettingsDataStore.getScamProtectionMode(),
            smsSelected = SettingsDataStore.isScamAlertSmsEnabled(),
            entitled = EntitlementManager.hasFeature(Entitlement.AUTO_HOLD),
            paranoia = SettingsDataStore.getScamParanoia(),
            recipientName = friend.name,
            recipientDigits = friend.digits,
            incomingOnly = SettingsDataStore.isScamIncomingOnly(),
            holdWhenOn = SettingsDataStore.isScamHoldWhenOn(),
        )
    }
}
