package com.dalratia.app.entitlement

/**
 * Pure, Android-free entitlement policy. [EntitlementManager] is the thin
 * side-effectful shell around this object.
 */
object EntitlementPolicy {

    /** Grace period after `exp` before gating actually turns on. */
    const val GRACE_PERIOD_MS: Long = 7L * 24L * 60L * 60L * 1000L

    /**
     * Resolves the effective status for the web (license-token) channel.
     * Pure — time and "now" are injected.
     *
     * A null payload (no or invalid token) resolves to NONE.
     *
     * @param payload      validated payload, or null when there is none.
     * @param fingerprintConfirmed whether the token belongs to THIS install.
     *                     False is reported as NONE, the same as no license.
     * @param watermarkMs  the last stored check time.
     * @param clockNowMs   the current system clock; the later of the two is
     *                     used as "now" (see [latest]).
     * @param graceMs      grace window after expiry.
     */
    fun statusAt(
        payload: LicensePayload?,
        fingerprintConfirmed: Boolean,
        watermarkMs: Long,
        clockNowMs: Long,
        graceMs: Long = GRACE_PERIOD_MS,
    ): EntitlementState =
        if (payload == null || !fingerprintConfirmed) {
            // An unconfirmed fingerprint returns before any time check, so expiry is never
            // consulted.
            EntitlementState.NONE
        } else {
            // Example: a watermark of 5,000 and a clock of 3,000 evaluate the token at 5,000.
            statusFor(payload, fingerprintConfirmed, latest(watermarkMs, clockNowMs), graceMs)
        }

    /** The later of two epoch-millis values — "now" for token consumption. */
    fun latest(watermarkMs: Long, clockNowMs: Long): Long = maxOf(watermarkMs, clockNowMs)

    /**
     * Maps a verification result to a settled status.
     *
     * @param confirmed `true` when the entitlement was confirmed.
     * @return [EntitlementState.ACTIVE] when confirmed, otherwise [EntitlementState.NONE].
     */
    fun resolveVerifyStatus(
        confirmed: Boolean,
    ): EntitlementState =
        if (confirmed) EntitlementState.ACTIVE else EntitlementState.NONE

    /**
     * Callers can reach this directly, so the fingerprint check is repeated here rather than left
     * to statusAt.
     */
    fun statusFor(
        payload: LicensePayload,
        fingerprintConfirmed: Boolean,
        observedAtMs: Long,
        graceMs: Long = GRACE_PERIOD_MS,
    ): EntitlementState {
        // A license that does not confirm possession of THIS device's
        // key reads as no license.
        if (!fingerprintConfirmed) return EntitlementState.NONE
        // No expiry: perpetual token.
        val expiresAt = payload.exp ?: return EntitlementState.ACTIVE
        return when {
            // Example with exp 1,000 and the default grace of 604,800,000 ms: 999 is ACTIVE, 1,000
            // is GRACE, and 604,801,000 or later is EXPIRED.
            observedAtMs < expiresAt -> EntitlementState.ACTIVE
            observedAtMs < expiresAt + graceMs -> EntitlementState.GRACE
            else -> EntitlementState.EXPIRED
        }
    }

    /** Whether the user currently *has* the entitlement (grace still grants). */
    fun grantsAccess(status: EntitlementState): Boolean =
        status == EntitlementState.ACTIVE || status == EntitlementState.GRACE

    // ===== Cross-entitlement logic =====

    /**
     * Merges the web channel's status [web] into the effective status:
     * `webEntitled` promotes to ACTIVE; otherwise [web] is kept while
     * `verifyPending`, and NONE is returned when it is not.
     */
    fun mergeWebStatus(
        webEntitled: Boolean,
        verifyPending: Boolean,
        web: EntitlementState,
    ): EntitlementState = when {
        // A confirmed entitlement wins over any web status, including EXPIRED.
        webEntitled -> EntitlementState.ACTIVE
        verifyPending -> web
        else -> EntitlementState.NONE
    }

    /**
     * Non-premium features are always unlocked; premium ones require a status
     * that grants access.
     */
    fun isFeatureUnlocked(feature: Entitlement, status: EntitlementState): Boolean {
        // Non-premium features stay unlocked even with a NONE or EXPIRED status.
        if (!isPremiumFeature(feature)) return true
        return grantsAccess(status)
    }

    /**
     * This when has no else branch, so a new Entitlement value must be classified here. Only
     * AUTO_HOLD and TRUSTED_CONTACT_SMS are premium.
     */
    internal fun isPremiumFeature(feature: Entitlement): Boolean = when (feature) {
        Entitlement.AUTO_HOLD -> true
        Entitlement.SCAM_ALERTS -> false
        Entitlement.PRIVATE_AI -> false
        Entitlement.TRUSTED_CONTACT_SMS -> true
    }

}
