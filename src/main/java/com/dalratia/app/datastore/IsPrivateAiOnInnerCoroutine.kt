package com.dalratia.app.datastore

/** Reads the current settings once and returns the private AI flag. */
suspend fun SettingsDataStore.isPrivateAiOnInnerCoroutine(): Boolean =
    awaitFirstSettings().privateAiOn
