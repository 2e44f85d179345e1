/*
 * Switches to Dispatchers.IO, runs LiveModeOnUpdateBlock with on, and returns the resulting
 * SettingsData.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LiveModeOnIoBlock(on: Boolean): SettingsData {
    return withContext(Dispatchers.IO) {
        LiveModeOnUpdateBlock(on)
    }
}
