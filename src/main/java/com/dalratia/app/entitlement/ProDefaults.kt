package com.dalratia.app.entitlement

import android.os.Handler
import android.os.Looper
import com.dalratia.app.datastore.ScamDetectionMode
import com.dalratia.app.datastore.SettingsDataStore
import java.util.concurrent.CopyOnWriteArraySet
import logging.Logger2

/**
 * Applies the "Pro" defaults when the user goes from not entitled to entitled:
 * [ScamDetectionMode.HOLD] unless scam detection is [ScamDetectionMode.DISABLED], plus the
 * related settings such as trusted-contact SMS.
 *
 * Only a genuine false → true change, checked against the previously stored value, applies the
 * defaults. Every other emission just stores the new value.
 */
object ProDefaults {
    /**
     * Copy-on-write set, so listeners may be added or removed during notification; a listener
     * added twice is kept once.
     */
    private val listeners: CopyOnWriteArraySet<Runnable> = CopyOnWriteArraySet()

    /**
     * Only an actual false→true change counts, and only while the feature flag is on.
     */
    @JvmStatic
    internal fun shouldApplyProDefaults(featureEnabled: Boolean, previouslyEntitled: Boolean?, nowEntitled: Boolean): Boolean =
        featureEnabled && previouslyEntitled == false && nowEntitled

    @JvmStatic
    internal fun onDefaultsHook() {
    }

    /**
     * Synchronized so reading, comparing and writing the stored flag happen as one step across
     * callers.
     */
    @JvmStatic
    @Synchronized
    internal fun applyEntitlement(entitled: Boolean) {
        val previous = SettingsDataStore.optionalFlag
        // An unchanged value writes nothing and never reapplies defaults. A null previous value is
        // stored but never triggers the defaults.
        if (previous == entitled) return
        SettingsDataStore.setLastSeenEntitled(entitled)
        if (shouldApplyProDefaults(
                featureEnabled = EntitlementGate.isEnabled(),
                previouslyEntitled = previous,
                nowEntitled = entitled,
            )
        ) {
            SettingsDataStore.setScamHoldWhenOn(true)
            // Scam detection that is disabled stays disabled.
            if (SettingsDataStore.getScamProtectionMode() != ScamDetectionMode.DISABLED) {
                SettingsDataStore.setScamProtectionMode(ScamDetectionMode.HOLD)
            }
            SettingsDataStore.setScamAlertSmsEnabled(true)
            Logger2.info("Pro defaults on: hold + trusted-contact SMS")
            // Listeners are notified on the main thread.
            Handler(Looper.getMainLooper()).post { notifyListeners() }
        }
    }

    @JvmStatic
    fun addListener(listener: Runnable) { listeners.add(listener) }

    @JvmStatic
    fun removeListener(listener: Runnable) { listeners.remove(listener) }

    private fun notifyListeners() { listeners.forEach { it.run() } }
}
