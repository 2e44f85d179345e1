/*
 * Saves the scamIncomingOnly flag to the settings data store, away from the calling thread.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun setScamIncomingOnlyAction(incomingOnly: Boolean) = withContext(Dispatchers.IO) {
    // The call suspends until updateData has written the new settings.
    SettingsDataStore.dataStore.updateData { settings -> settings.copy(scamIncomingOnly = incomingOnly) }
}
