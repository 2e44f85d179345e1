/*
 * Saves the scamHoldWhenOn flag to the settings data store on the IO dispatcher.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun setScamHoldWhenOnAction(hold: Boolean) = withContext(Dispatchers.IO) {
    // Because copy replaces just this field, the other settings stay as read.
    SettingsDataStore.dataStore.updateData { settings -> settings.copy(scamHoldWhenOn = hold) }
}
