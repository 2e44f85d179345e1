package com.dalratia.app.entitlement

/**
 * Feature flag for the upgrade offer inside onboarding ([ProUpgradeSplitActivity.createIntroIntent]).
 * While it is on, the offer is shown to a user without access, unless a web licence still waits
 * for activation.
 */
object UpgradePromptGate {
    fun isEnabled(): Boolean = true
}
