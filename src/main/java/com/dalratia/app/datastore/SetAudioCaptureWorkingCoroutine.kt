/*
 * Runs the audioCaptureWorking update on the IO dispatcher and returns the settings as written.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SettingsDataStore.setAudioCaptureWorkingCoroutine(working: Boolean): SettingsData =
    withContext(Dispatchers.IO) { audioCaptureWorkingUpdateCoroutine(working) }
