package com.dalratia.app.datastore

/**
 * Maps the stored [SettingsDataStore] scam-detection mode value to [ScamDetectionMode].
 */
class ScamDetectionModeReader {
    /**
     * ScamDetectionMode.fromValue decides how the stored value maps to a mode, including
     * unrecognised values.
     */
    suspend operator fun invoke(): ScamDetectionMode =
        ScamDetectionMode.fromValue(SettingsDataStore.awaitFirstSettings().scamDetectionMode)
}
