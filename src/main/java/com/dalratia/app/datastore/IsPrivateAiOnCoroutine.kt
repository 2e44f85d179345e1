package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the private AI flag on the IO dispatcher. */
suspend fun SettingsDataStore.isPrivateAiOnCoroutine(): Boolean =
    withContext(Dispatchers.IO) { isPrivateAiOnInnerCoroutine() }
