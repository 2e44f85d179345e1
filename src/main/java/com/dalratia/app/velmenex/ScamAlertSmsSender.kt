package com.dalratia.app.velmenex

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SmsManager
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.entitlement.Entitlement
import com.dalratia.app.entitlement.EntitlementManager
import androidx.core.content.ContextCompat
import logging.Logger2

/**
 * Sends a short scam-alert SMS to a trusted contact.
 *
 * - [SettingsDataStore.getScamAlertSmsRecipient] holds the trusted contact's phone number.
 * - [SettingsDataStore.getScamAlertSmsTemplate] holds the alert text; when it is blank, a fallback
 *   string resource is sent instead.
 * - No network API call; uses SmsManager locally.
 * - Requires the SEND_SMS runtime permission.
 */
object ScamAlertSmsSender {

    sealed class ScamAlertResult {
        object Sent : ScamAlertResult()
        /** The trusted-contact alert has been disabled in Settings. */
        object Disabled : ScamAlertResult()
        /** User does not have the TRUSTED_CONTACT_SMS entitlement. */
        object NotEntitled : ScamAlertResult()
        /** SEND_SMS permission has not been granted. */
        object NoPermission : ScamAlertResult()
        /** Trusted-contact field is blank in settings. */
        object NoNumber : ScamAlertResult()
        /** Send failed with an exception. */
        data class Failed(val cause: Throwable) : ScamAlertResult()
    }

    /**
     * Composes and sends the scam alert. No-op (returns a result, never throws) if
     * the preconditions are not met – callers should not need try/catch.
     */
    fun sendScamAlertSms(context: Context): ScamAlertResult {
        // Checks run in a fixed order and the first one that fails decides the result. For
        // example, Disabled is reported even when permission is also missing.
        if (!SettingsDataStore.isScamAlertSmsEnabled()) return ScamAlertResult.Disabled
        if (!EntitlementManager.isFeatureAllowed(Entitlement.TRUSTED_CONTACT_SMS)) {
            return ScamAlertResult.NotEntitled
        }

        // Trimmed so a whitespace-only value counts as no number. The trimmed value is the SMS
        // destination.
        val contact = SettingsDataStore.getScamAlertSmsRecipient().orEmpty().trim()
        if (contact.isEmpty()) return ScamAlertResult.NoNumber

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) !=
            PackageManager.PERMISSION_GRANTED) {
            return ScamAlertResult.NoPermission
        }

        val configuredOrigin = SettingsDataStore.getScamAlertSmsTemplate()
        // ifBlank also treats whitespace-only text as unset and falls back to the string resource.
        val originLabel = configuredOrigin.ifBlank { getFallbackSenderName(context) }

        return try {
            // No sent or delivery intents are passed, so Sent only means SmsManager accepted the
            // message, not that it arrived.
            SmsManager.getDefault().sendTextMessage(contact, null, originLabel, null, null)
            Logger2.info("ScamAlertSmsSender: sent")
            ScamAlertResult.Sent
        } catch (t: Throwable) {
            Logger2.error(t, "ScamAlertSmsSender: send failed")
            ScamAlertResult.Failed(t)
        }
    }

    /** Fallback alert text used when none is configured. */
    fun getFallbackSenderName(context: Context): String = context.getString(
        com.dalratia.app.R.string.scam_alert_sms_from_fallback
    )
}
