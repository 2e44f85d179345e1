package com.dalratia.app.entitlement

/**
 * Entitlement feature flag, and a status callback that always reports
 * [EntitlementStatus.Unavailable].
 */
object EntitlementGate {
    /**
     * While false, shouldApplyProDefaults returns false, so Pro defaults are never applied.
     */
    internal fun isEnabled(): Boolean = false

    fun emitUnavailable(callback: (EntitlementStatus) -> Unit) {
        callback(EntitlementStatus.Unavailable)
    }

    /**
     * Whether the user counts as entitled. While the gate flag is off everything is allowed (as in
     * EntitlementManager.isFeatureAllowed), so everyone counts as entitled.
     */
    fun isEntitled(): Boolean = !isEnabled()
}
