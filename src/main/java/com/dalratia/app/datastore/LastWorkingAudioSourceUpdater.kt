/*
 * Returns a copy of the settings whose lastWorkingAudioSource is set to sourceIndex.
 */
package com.dalratia.app.datastore

internal fun LastWorkingAudioSourceUpdater(sourceIndex: Int, data: SettingsData): SettingsData =
    data.copy(lastWorkingAudioSource = sourceIndex)
