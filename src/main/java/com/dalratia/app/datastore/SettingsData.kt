/*
 * Holds the app's saved settings as one immutable, serializable value; a change means building a
 * copy with new field values.
 */
package com.dalratia.app.datastore

import kotlinx.serialization.Serializable

/**
 * Every field except language has a default, so callers must pass language, and decoding takes the
 * default for any other field the data leaves out; the nullable Booleans give null as a third
 * state besides true and false.
 */
@Serializable
data class SettingsData(
    val dataProcessingMode: Int = 0,
    val language: String?,
    val currentPrompt: String? = null,
    val currentPromptSuggestionKey: String? = null,
    val scamDetectionMode: Int = 0,
    val scamParanoia: Float = 0f,
    val audioCaptureWorking: Boolean? = null,
    val lastWorkingAudioSource: Int = -1,
    val audioSourceType: String = "BASIC",
    val fullCallRecordingMode: Int = 0,
    val scamAlertSmsEnabled: Boolean = false,
    val scamAlertSmsRecipient: String = "",
    val scamAlertSmsRecipientName: String = "",
    val scamAlertSmsTemplate: String = "",
    val scamIncomingOnly: Boolean = false,
    val scamHoldWhenOn: Boolean = false,
    val privateAiOn: Boolean = false,
    val liveModeOn: Boolean = false,
    val lastSeenEntitled: Boolean? = null
)
