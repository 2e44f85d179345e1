/*
 * Persists the scam-alert SMS flag into the shared settings store.
 */
package com.dalratia.app.datastore

/** Persists the scam-alert-SMS send toggle. */
class SetScamAlertSmsEnabledWork(private val enabled: Boolean) {

    suspend fun run(): SettingsData {
        // The transform receives the current snapshot, and its result is both stored and returned.
        return SettingsDataStore.dataStore.updateData {
            SetScamAlertSmsEnabledUpdate(enabled).update(it)
        }
    }
}
