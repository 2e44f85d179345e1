/*
 * Saves the scamParanoia value to the settings data store on the IO dispatcher.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun setScamParanoiaAction(paranoia: Float) = withContext(Dispatchers.IO) {
    // The float is saved exactly as passed, since nothing here clamps it.
    SettingsDataStore.dataStore.updateData { settings -> settings.copy(scamParanoia = paranoia) }
}
