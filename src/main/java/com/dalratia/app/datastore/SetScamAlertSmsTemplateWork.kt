/*
 * Replaces only the scam-alert SMS template in the settings store and returns the resulting
 * snapshot.
 */
package com.dalratia.app.datastore

/** Persists the scam-alert-SMS message template. */
class SetScamAlertSmsTemplateWork(private val template: String) {

    suspend fun run(): SettingsData {
        return SettingsDataStore.dataStore.updateData {
            SetScamAlertSmsTemplateUpdate(template).update(it)
        }
    }
}
