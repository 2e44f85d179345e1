package com.dalratia.app.datastore

/**
 * updateData applies the copy atomically; only audioCaptureWorking changes, other fields keep
 * current values.
 */
suspend fun SettingsDataStore.audioCaptureWorkingUpdateCoroutine(working: Boolean): SettingsData =
    dataStore.updateData { it.copy(audioCaptureWorking = working) }
