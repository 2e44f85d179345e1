package com.dalratia.app.entitlement

/**
 * Entitlement feature flag, and a status callback that always reports
 * [EntitlementStatus.Unavailable].
 */
object EntitlementGate {
    /**
     * While false, shouldApplyProDefaults returns false, so Pro defaults are never applied.
     */
    internal val isEnabled: Boolean = false

    fun emitUnavailable(callback: (EntitlementStatus) -> Unit) {
        callback(EntitlementStatus.Unavailable)
    }
}
