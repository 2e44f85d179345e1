/*
 * Stateless boolean checks that map the protection mode and call-state flags to call-handling
 * decisions; each result depends only on its arguments.
 */
package com.dalratia.app.velmenex

import com.dalratia.app.datastore.ScamDetectionMode

internal object CallRoutingRules {

    @JvmStatic
    fun isAutoAnswerAllowed(protectionMode: ScamDetectionMode, inCall: Boolean): Boolean =
        protectionMode != ScamDetectionMode.DISABLED && !inCall

    /**
     * With the auto-answer feature on, any mode except DISABLED allows the call; otherwise the
     * decision falls to isHoldActive.
     */
    @JvmStatic
    fun shouldAllowCall(
        autoAnswerFeatureEnabled: Boolean,
        protectionMode: ScamDetectionMode,
        onHold: Boolean,
    ): Boolean = if (autoAnswerFeatureEnabled) {
        protectionMode != ScamDetectionMode.DISABLED
    } else {
        isHoldActive(protectionMode, onHold)
    }

    @JvmStatic
    fun isPendingOnly(isRinging: Boolean, isAnswered: Boolean): Boolean = isRinging && !isAnswered

    @JvmStatic
    fun isHoldActive(protectionMode: ScamDetectionMode, onHold: Boolean): Boolean =
        protectionMode == ScamDetectionMode.HOLD && onHold

    /**
     * Needs a ringing, unanswered call; being busy elsewhere on CDMA blocks voicemail unless
     * autoAnswerEabIssue is also true.
     */
    @JvmStatic
    fun shouldRouteToVoicemail(
        isRinging: Boolean,
        isAnswered: Boolean,
        isBusyElsewhereOnCdma: Boolean,
        autoAnswerEabIssue: Boolean,
    ): Boolean = isRinging && !isAnswered && (!isBusyElsewhereOnCdma || autoAnswerEabIssue)
}
