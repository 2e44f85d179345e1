/*
 * Reads the live mode flag from one settings snapshot on the IO dispatcher.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SettingsDataStore.isLiveModeOnCoroutine(): Boolean =
    withContext(Dispatchers.IO) { awaitFirstSettings().liveModeOn }
