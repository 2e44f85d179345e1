package com.dalratia.app.datastore

import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/** Emits the default settings when reading fails with an I/O error; rethrows anything else. */
suspend fun SettingsDataStore.scamModeErrorHandler(collector: FlowCollector<SettingsData>, e: Throwable) {
    // Only I/O failures fall back to defaults; other errors still reach the collector.
    if (e !is IOException) throw e
    collector.emit(defaults)
}
