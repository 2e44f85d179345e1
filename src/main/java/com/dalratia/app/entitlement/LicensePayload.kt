/*
 * Holds a web license token's decoded claims: EntitlementManager stores a token only when sub
 * matches the device fingerprint, and EntitlementPolicy reads exp.
 */
package com.dalratia.app.entitlement

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A null exp makes EntitlementPolicy.statusFor return ACTIVE with no expiry or grace check.
 */
@Serializable
data class LicensePayload(
    // License token fields; the format version defaults to 1.
    @SerialName("v") val version: Int = 1,
    val sub: String,
    val tier: String = "plus",
    val plan: Plan,
    @SerialName("iat") val iat: Long,
    @SerialName("exp") val exp: Long? = null,
    @SerialName("jti") val jti: String? = null,
    val channel: String? = null,
)
