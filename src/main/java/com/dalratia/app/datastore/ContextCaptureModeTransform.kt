/*
 * Builds a settings copier that replaces only fullCallRecordingMode and writes nothing itself.
 */
package com.dalratia.app.datastore

fun SettingsDataStore.contextCaptureModeTransform(mode: Int): suspend (SettingsData) -> SettingsData {
    return { it.copy(fullCallRecordingMode = mode) }
}
