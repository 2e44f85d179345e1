package com.dalratia.app.entitlement

import android.content.Context
import app.subscription.DeviceKeyManager
import com.dalratia.app.datastore.EntitlementData
import com.dalratia.app.datastore.EntitlementDataStore
import com.dalratia.app.entitlement.web.LicenseToken
import com.dalratia.app.entitlement.web.LicenseToken.LicenseResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The single place the rest of the app reads entitlement state from.
 *
 * Status is resolved from the web license token kept in [EntitlementDataStore]:
 * the stored token is re-validated on each read and mapped to an
 * [EntitlementState] through [EntitlementPolicy].
 */
object EntitlementManager {

    @JvmStatic
    @Volatile
    var isEnabled: Boolean = false

    fun initialize(context: Context) {
        // Raising the watermark to the current time makes it a floor for "now", so a clock later
        // set backwards cannot bring back an expired license.
        markChecked()
    }

    fun channelName(): String = "web"

    fun redeem(rawToken: String): LicenseResult {
        markChecked()
        val fingerprint = DeviceKeyManager.computeFingerprint()
        val result = LicenseToken.verify(rawToken, fingerprint)
        // Only a valid token issued to this device's fingerprint is persisted. Any other result is
        // still returned to the caller.
        if (result is LicenseResult.Ok && result.payload.sub == fingerprint) {
            EntitlementDataStore.storeLicense(result.rawToken, result.payload.iat)
        }
        return result
    }

    fun currentStatus(): EntitlementState = statusFor(EntitlementDataStore.get())

    fun currentPayload(): LicensePayload? {
        val data = EntitlementDataStore.get()
        val token = data.licenseToken ?: return null
        return (LicenseToken.verify(token, data.deviceKeyFingerprint) as? LicenseResult.Ok)?.payload
    }

    /** Single source of truth for feature visibility + unlock checks. */
    fun hasAccess(): Boolean = EntitlementPolicy.grantsAccess(currentStatus())

    /** Gates premium/plus-only UI and feature bodies. */
    fun hasFeature(feature: Entitlement): Boolean =
        EntitlementPolicy.isFeatureUnlocked(feature, currentStatus())

    /**
     * The compose-level feature gate. Always true while the gate flag is off;
     * otherwise defers to [hasFeature].
     */
    fun isFeatureAllowed(feature: Entitlement): Boolean {
        if (!EntitlementGate.isEnabled()) return true // flag off: everything is allowed
        return hasFeature(feature)
    }

    /** Reactive status stream derived from the stored entitlement data. */
    fun statusFlow(): Flow<EntitlementState> {
        // Status is recomputed only when the stored data emits, so passing an expiry with no data
        // change emits nothing.
        return StatusFlow(EntitlementDataStore.observe())
    }

    fun statusFor(data: EntitlementData): EntitlementState {
        return computeStatus(data)
    }

    private fun computeStatus(data: EntitlementData): EntitlementState {
        // Verification uses the fingerprint stored with the data. A missing token or a non-Valid
        // result leaves payload null, which reads as NONE.
        val payload = data.licenseToken
            ?.let { LicenseToken.verify(it, data.deviceKeyFingerprint) as? LicenseResult.Ok }
            ?.payload
        // The token must also belong to this device.
        val fingerprintConfirmed = payload != null && DeviceKeyManager.verifyPossession(payload.sub)
        return EntitlementPolicy.statusAt(
            payload,
            fingerprintConfirmed,
            data.watermarkMs,
            System.currentTimeMillis(),
        )
    }

    fun resolveStatus(data: EntitlementData): EntitlementState {
        // verifyPending is always true here. A cached Play purchase yields ACTIVE;
        // otherwise the computed web status is returned.
        return EntitlementPolicy.mergeWebStatus(data.playPurchaseCacheJson != null, true, computeStatus(data))
    }

    private fun markChecked() {
        EntitlementDataStore.raiseWatermark(System.currentTimeMillis())
    }

    internal class StatusFlow(
        private val source: Flow<EntitlementData>
    ) : Flow<EntitlementState> {
        override suspend fun collect(collector: FlowCollector<EntitlementState>) {
            source.collect { data ->
                collector.emit(EntitlementManager.statusFor(data))
            }
        }
    }
}
