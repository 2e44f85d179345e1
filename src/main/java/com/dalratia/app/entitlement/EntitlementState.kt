package com.dalratia.app.entitlement

/**
 * The settled licence status: no licence, active, in the grace window after expiry, or expired
 * (see [EntitlementPolicy.statusFor]).
 */
enum class EntitlementState {
    NONE,
    ACTIVE,
    GRACE,
    EXPIRED,
}
