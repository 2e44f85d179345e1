/*
 * Watches EntitlementManager's status flow, turns each status into an access Boolean through
 * EntitlementPolicy, drops consecutive repeats, and passes each change to
 * ProDefaults.applyEntitlement; an exception ends observation with a logged warning.
 */
package com.dalratia.app.entitlement

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import logging.Logger2

object ObserveEntitlementJob {

    /**
     * Suspends until the flow completes or throws.
     */
    suspend fun observe() {
        try {
            EntitlementManager.statusFlow()
                .map { EntitlementPolicy.grantsAccess(it) }
                .distinctUntilChanged()
                .collect(EntitlementCollector)
        } catch (e: Exception) {
            // Stop observing instead of crashing.
            Logger2.warn(e, "ProDefaults: entitlement observer stopped")
        }
    }

    private object EntitlementCollector : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            ProDefaults.applyEntitlement(value)
        }
    }
}
