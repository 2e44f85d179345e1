/*
 * Saves the scam-alert SMS recipient's number and display name together by running
 * SetScamAlertSmsRecipientWork on the IO dispatcher and returning the updated settings.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Dispatches [SetScamAlertSmsRecipientWork] on the IO dispatcher. */
class SetScamAlertSmsRecipientJob(
    private val number: String,
    private val displayName: String
) {

    suspend fun run(): SettingsData {
        return withContext(Dispatchers.IO) {
            SetScamAlertSmsRecipientWork(number, displayName).run()
        }
    }
}
