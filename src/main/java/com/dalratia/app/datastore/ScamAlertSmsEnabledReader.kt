package com.dalratia.app.datastore

/** Returns whether scam-alert SMS is enabled in the settings. */
class ScamAlertSmsEnabledReader {
    /**
     * Nothing is cached here, so each call reads the settings again.
     */
    suspend operator fun invoke(): Boolean = SettingsDataStore.awaitFirstSettings().scamAlertSmsEnabled
}
