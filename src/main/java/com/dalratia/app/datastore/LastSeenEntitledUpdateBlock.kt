/*
 * Feeds the current stored settings to LastSeenEntitledUpdater through the data store's updateData
 * transform.
 */
package com.dalratia.app.datastore

internal suspend fun LastSeenEntitledUpdateBlock(entitled: Boolean): SettingsData {
    return SettingsDataStore.dataStore.updateData { LastSeenEntitledUpdater(entitled, it) }
}
