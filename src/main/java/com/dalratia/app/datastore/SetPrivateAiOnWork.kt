package com.dalratia.app.datastore

/** Applies [on] to the private-AI-on setting and persists it. */
class SetPrivateAiOnWork(private val on: Boolean) {

    suspend fun run(): SettingsData {
        // updateData serializes writers and returns the snapshot actually stored.
        return SettingsDataStore.dataStore.updateData {
            SetPrivateAiOnUpdate(on).update(it)
        }
    }
}
