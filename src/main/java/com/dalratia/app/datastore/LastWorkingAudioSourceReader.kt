package com.dalratia.app.datastore

/**
 * Reads the settings snapshot and returns [SettingsData.lastWorkingAudioSource].
 */
class LastWorkingAudioSourceReader {
    /**
     * Nothing is cached here, so each call reads the settings again.
     */
    suspend operator fun invoke(): Int = SettingsDataStore.awaitFirstSettings().lastWorkingAudioSource
}
