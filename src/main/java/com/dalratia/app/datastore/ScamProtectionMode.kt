package com.dalratia.app.datastore

/**
 * Scam protection mode, stored as [value] in SettingsData.scamDetectionMode: off, alert only, or
 * alert and hold the call. An unknown stored value reads as DISABLED (0, the field's default).
 */
enum class ScamProtectionMode(@JvmField val value: Int) {
    DISABLED(0),
    ALERT(1),
    HOLD(2);

    fun toStorageValue(): Int = value

    companion object {
        @JvmStatic
        fun fromValue(value: Int): ScamProtectionMode =
            entries.firstOrNull { it.value == value } ?: DISABLED
    }
}

/** The same mode under the name the readers and call routing use. */
typealias ScamDetectionMode = ScamProtectionMode
