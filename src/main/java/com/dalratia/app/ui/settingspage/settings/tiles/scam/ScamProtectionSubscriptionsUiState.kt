/*
 * Holds an immutable snapshot of the scam protection settings, from which the tile derives its
 * label, detail text, tint, icon and title. The derived flags combine mode with smsSelected,
 * entitled and holdWhenOn. HOLD with SMS selected (isSmsHold) is the case that most of the text
 * and icon choices branch on.
 */
package com.dalratia.app.ui.settingspage.settings.tiles.scam

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dalratia.app.R
import com.dalratia.app.datastore.ScamProtectionMode

data class ScamProtectionSubscriptionsUiState(
    val mode: ScamProtectionMode,
    val smsSelected: Boolean,
    val entitled: Boolean,
    val paranoia: Float,
    val recipientName: String,
    val recipientDigits: String,
    val incomingOnly: Boolean = false,
    val holdWhenOn: Boolean = false,
) {
    val hasEntitlement: Boolean get() = entitled
    /**
     * True only when the feature is entitled and mode is not DISABLED.
     */
    val isActive: Boolean get() = entitled && mode != ScamProtectionMode.DISABLED
    /**
     * Also true while DISABLED if holdWhenOn is set, which matches the mode the controller's
     * setEnabled(true) would restore.
     */
    val isHoldEnforced: Boolean get() = mode == ScamProtectionMode.HOLD || (mode == ScamProtectionMode.DISABLED && holdWhenOn)
    val isSmsHold: Boolean get() = mode == ScamProtectionMode.HOLD && smsSelected
    val isNameMissing: Boolean get() = isSmsHold && entitled && recipientName.isEmpty()

    /** Headline label for the current mode; the SMS hold mode shows its detail sentence instead. */
    fun getStatusLabel(ctx: Context): String = when {
        mode == ScamProtectionMode.ALERT -> ctx.getString(R.string.scam_mode_alert_name)
        // SMS hold has no short label, so the detail sentence is used and its text depends on the
        // recipient fields.
        isSmsHold -> getStatusDetail(ctx)
        mode == ScamProtectionMode.HOLD -> ctx.getString(R.string.scam_mode_alert_and_hold)
        else -> ctx.getString(R.string.scam_mode_disabled)
    }

    /** Explanatory detail sentence for the current mode. */
    fun getStatusDetail(ctx: Context): String = when {
        mode == ScamProtectionMode.ALERT -> ctx.getString(R.string.scam_detail_alert)
        // The first true branch wins. With no name, the generic messages-app text is shown; with a
        // name but no digits, only the name is shown; otherwise both the name and the number are
        // shown.
        isSmsHold -> when (true) {
            recipientName.isEmpty() -> ctx.getString(R.string.scam_detail_sms_uses_your_messages_app)
            recipientDigits.isEmpty() -> ctx.getString(R.string.scam_detail_sms_via_contact, recipientName)
            else -> ctx.getString(R.string.scam_detail_sms_via_contact_number, recipientName, recipientDigits)
        }
        mode == ScamProtectionMode.HOLD -> ctx.getString(R.string.scam_detail_alert_and_hold)
        else -> ctx.getString(R.string.scam_detail_disabled)
    }

    /** Tint for the mode icon; non-grey tints turn gold when the feature is not entitled. */
    @ColorRes
    fun getTintColor(): Int {
        // For example, HOLD while not entitled falls through to text_grey and stays grey, while
        // ALERT while not entitled picks signal, which the check below turns gold.
        val tint = when {
            mode == ScamProtectionMode.DISABLED -> R.color.text_grey
            mode == ScamProtectionMode.ALERT -> R.color.signal
            entitled -> R.color.hold_green
            else -> R.color.text_grey
        }
        return if (!entitled && tint != R.color.text_grey) R.color.monetization_gold else tint
    }

    @DrawableRes
    fun getIconRes(): Int = when {
        mode == ScamProtectionMode.DISABLED -> R.drawable.notifications_off
        mode == ScamProtectionMode.ALERT -> R.drawable.notifications_active
        // Checked after DISABLED and ALERT, so only HOLD with SMS gets the SMS icon, and plain
        // HOLD falls through to security.
        isSmsHold -> R.drawable.sms_active
        else -> R.drawable.security
    }

    @StringRes
    fun getTitleRes(): Int = when {
        mode == ScamProtectionMode.ALERT -> R.string.scam_mode_alert_title
        // Within HOLD, smsSelected alone picks the SMS title, which is the same test as isSmsHold.
        mode == ScamProtectionMode.HOLD -> if (smsSelected) R.string.scam_mode_sms_title else R.string.scam_mode_hold_short_title
        else -> R.string.scam_mode_off_title
    }
}
