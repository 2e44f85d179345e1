package com.dalratia.app.entitlement

/**
 * The features the entitlement checks name. [EntitlementPolicy.isPremiumFeature] sorts them into
 * free and premium ones.
 */
enum class Entitlement {
    AUTO_HOLD,
    SCAM_ALERTS,
    PRIVATE_AI,
    TRUSTED_CONTACT_SMS,
}
