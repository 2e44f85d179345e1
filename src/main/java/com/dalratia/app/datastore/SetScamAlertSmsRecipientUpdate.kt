package com.dalratia.app.datastore

/** Applies [number] + [displayName] to the scam-alert-SMS recipient on a [SettingsData] snapshot. */
class SetScamAlertSmsRecipientUpdate(
    private val number: String,
    private val displayName: String
) {

    /**
     * Number and name are set in one copy, so no stored snapshot pairs them mismatched.
     */
    fun update(settings: SettingsData): SettingsData =
        settings.copy(
            scamAlertSmsRecipient = number,
            scamAlertSmsRecipientName = displayName,
        )
}
