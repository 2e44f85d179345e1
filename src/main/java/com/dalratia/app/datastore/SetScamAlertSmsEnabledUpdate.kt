package com.dalratia.app.datastore

/** Applies [enabled] to the scam-alert-SMS send toggle on a [SettingsData] snapshot. */
class SetScamAlertSmsEnabledUpdate(private val enabled: Boolean) {

    /**
     * Side-effect free, because it runs inside DataStore's atomic update.
     */
    fun update(settings: SettingsData): SettingsData =
        settings.copy(scamAlertSmsEnabled = enabled)
}
