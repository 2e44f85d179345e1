package com.dalratia.app.ui.settingspage.settings.tiles.scam

import android.content.Context
import android.telephony.PhoneNumberUtils
import java.util.Locale

/**
 * How the scam tiles name the trusted contact: the stored display name, and the number formatted
 * for the device's country. Both are empty when no contact is set.
 */
class TrustedContactLabel private constructor(val name: String, val digits: String) {
    companion object {
        fun create(ctx: Context, number: String, name: String): TrustedContactLabel {
            if (number.isEmpty()) return TrustedContactLabel("", "")
            val country = ctx.resources.configuration.locales[0].country.ifEmpty { Locale.getDefault().country }
            val digits = PhoneNumberUtils.formatNumber(number, country) ?: number
            // A contact stored without a name is named by its number.
            return TrustedContactLabel(name.ifEmpty { digits }, digits)
        }
    }
}
