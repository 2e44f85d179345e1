/*
 * Saves the chosen scam protection mode to the settings data store on the IO dispatcher.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun setScamDetectionModeAction(mode: ScamProtectionMode) = withContext(Dispatchers.IO) {
    // The mode is converted to its stored form first, and copy leaves the other settings
    // unchanged.
    SettingsDataStore.dataStore.updateData { settings -> settings.copy(scamDetectionMode = mode.toStorageValue()) }
}
