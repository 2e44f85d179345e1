/*
 * Writes the number and display name in one updateData transform, so both fields change together
 * and every other setting is kept from the current snapshot.
 */
package com.dalratia.app.datastore

/** Persists the scam-alert-SMS recipient number + display name. */
class SetScamAlertSmsRecipientWork(
    private val number: String,
    private val displayName: String
) {

    suspend fun run(): SettingsData {
        return SettingsDataStore.dataStore.updateData {
            SetScamAlertSmsRecipientUpdate(number, displayName).update(it)
        }
    }
}
