package com.dalratia.app.datastore

/**
 * Applies [on] to the private-AI-on boolean in [SettingsData].
 *
 * @see SetPrivateAiOnWork
 */
class SetPrivateAiOnUpdate(private val on: Boolean) {

    /**
     * Side-effect free, because it runs inside DataStore's atomic read-modify-write.
     */
    fun update(settings: SettingsData): SettingsData =
        settings.copy(
            privateAiOn = on,
        )
}
