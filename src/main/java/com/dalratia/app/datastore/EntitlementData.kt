package com.dalratia.app.datastore

import kotlinx.serialization.Serializable

/**
 * Entitlement snapshot persisted to DataStore. Nullable fields default to null, meaning "not set".
 */
@Serializable
data class EntitlementData(
    val licenseToken: String? = null,
    /** 0 = never set. */
    val watermarkMs: Long = 0L,
    val deviceKeyFingerprint: String? = null,
    val deviceKeyBacking: String? = null,
    val playPurchaseCacheJson: String? = null,
    val webCustomerId: String? = null,
)
