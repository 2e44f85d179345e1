package com.dalratia.app.datastore

/** Recipient name for the scam-alert SMS, read from the settings. */
class ScamAlertSmsRecipientNameReader {
    /**
     * The stored string is returned unchanged, with no trimming or validation here.
     */
    suspend operator fun invoke(): String = SettingsDataStore.awaitFirstSettings().scamAlertSmsRecipientName
}
