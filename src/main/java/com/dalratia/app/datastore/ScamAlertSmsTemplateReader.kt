package com.dalratia.app.datastore

/** Reads the configured scam-alert SMS template from the settings. */
class ScamAlertSmsTemplateReader {
    /**
     * The template is returned unchanged, and placeholders are not filled here.
     */
    suspend operator fun invoke(): String = SettingsDataStore.awaitFirstSettings().scamAlertSmsTemplate
}
