/*
 * Switches to Dispatchers.IO, runs LastSeenEntitledUpdateBlock with entitled, and returns the
 * resulting SettingsData.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LastSeenEntitledIoBlock(entitled: Boolean): SettingsData {
    return withContext(Dispatchers.IO) {
        LastSeenEntitledUpdateBlock(entitled)
    }
}
