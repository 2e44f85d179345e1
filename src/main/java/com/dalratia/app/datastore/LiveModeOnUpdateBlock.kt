/*
 * Feeds the current stored settings to LiveModeOnUpdater through updateData.
 */
package com.dalratia.app.datastore

internal suspend fun LiveModeOnUpdateBlock(on: Boolean): SettingsData {
    return SettingsDataStore.dataStore.updateData { LiveModeOnUpdater(on, it) }
}
