package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the last-seen entitled flag from DataStore via suspend (no callbacks). */
class LastSeenEntitledLoader {

    /**
     * Switches to Dispatchers.IO so the settings read never runs on the caller's thread, even the
     * main thread.
     */
    suspend operator fun invoke(): Boolean =
        withContext(Dispatchers.IO) {
            SettingsDataStore.awaitFirstSettings().lastSeenEntitled == true
        }
}
