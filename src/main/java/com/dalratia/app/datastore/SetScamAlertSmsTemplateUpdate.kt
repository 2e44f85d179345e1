package com.dalratia.app.datastore

/** Applies [template] to the scam-alert-SMS template on a [SettingsData] snapshot. */
class SetScamAlertSmsTemplateUpdate(private val template: String) {

    /**
     * The template is stored verbatim, including empty or blank text.
     */
    fun update(settings: SettingsData): SettingsData =
        settings.copy(scamAlertSmsTemplate = template)
}
