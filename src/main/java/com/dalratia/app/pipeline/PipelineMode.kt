package com.dalratia.app.pipeline

/**
 * The data-processing mode the user picks (onboarding privacy step, privacy tile), stored as
 * [value] in SettingsData.dataProcessingMode.
 *
 * Stored values as SettingsDataStore.getProcessingModeValue reads them: 2 is Private mode, which
 * falls back to 1 (Offline) while Private mode is not active; 0 is the unencrypted internet mode;
 * 3 (live) has no mode of its own. An unknown value reads as OFFLINE_MODE, where the privacy tile
 * restarts its cycle.
 */
enum class PipelineMode(@JvmField val value: Int) {
    UNENCRYPTED_MODE(0),
    OFFLINE_MODE(1),
    PRIVATE_MODE(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): PipelineMode =
            entries.firstOrNull { it.value == value } ?: OFFLINE_MODE
    }
}
