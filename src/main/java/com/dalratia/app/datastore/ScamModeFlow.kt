package com.dalratia.app.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

/** Flow of the current scam detection mode; I/O read errors fall back to the default settings. */
val SettingsDataStore.ScamModeFlow: Flow<ScamDetectionMode>
    get() = object : Flow<ScamDetectionMode> {
        // Each collect subscribes to dataStore.data anew and emits on every settings change, even
        // when the mode stays the same.
        override suspend fun collect(collector: FlowCollector<ScamDetectionMode>) {
            dataStore.data
                .catch { e -> scamModeErrorHandler(this, e) }
                .collect { settings ->
                    collector.emit(ScamDetectionMode.fromValue(settings.scamDetectionMode))
                }
        }
    }
