/*
 * Feeds the current stored settings to LastWorkingAudioSourceUpdater through updateData.
 */
package com.dalratia.app.datastore

internal suspend fun LastWorkingAudioSourceUpdateBlock(sourceIndex: Int): SettingsData {
    return SettingsDataStore.dataStore.updateData { LastWorkingAudioSourceUpdater(sourceIndex, it) }
}
