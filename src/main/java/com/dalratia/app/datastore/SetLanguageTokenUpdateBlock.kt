/*
 * Feeds the current stored settings to SetLanguageTokenUpdater through updateData.
 */
package com.dalratia.app.datastore

internal suspend fun SetLanguageTokenUpdateBlock(language: String): SettingsData {
    return SettingsDataStore.dataStore.updateData { SetLanguageTokenUpdater(language, it) }
}
