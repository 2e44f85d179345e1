package com.dalratia.app.entitlement

import androidx.annotation.StringRes

sealed interface EntitlementStatus {
    /**
     * The price is already formatted for display; freeTrialDays is nullable, so callers must
     * handle it missing.
     */
    data class Available(
        val formattedRecurringPrice: String,
        val freeTrialDays: Int?,
    ) : EntitlementStatus

    /**
     * The store reports that subscriptions are unavailable in this device's region.
     */
    data class RegionUnavailable(@param:StringRes val messageRes: Int) : EntitlementStatus

    data object StoreUnreachable : EntitlementStatus

    data object Unavailable : EntitlementStatus
}
