/*
 * Replaces only audioSourceType via updateData and returns the stored settings.
 */
package com.dalratia.app.datastore

suspend fun SettingsDataStore.audioSourceTypeUpdateCoroutine(sourceType: String): SettingsData =
    dataStore.updateData { it.copy(audioSourceType = sourceType) }
