/*
 * Pure transform returning a copy of the settings with only lastSeenEntitled replaced.
 */
package com.dalratia.app.datastore

internal fun LastSeenEntitledUpdater(entitled: Boolean, data: SettingsData): SettingsData =
    data.copy(lastSeenEntitled = entitled)
