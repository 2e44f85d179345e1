/*
 * Switches to Dispatchers.IO, then stores sourceIndex via LastWorkingAudioSourceUpdateBlock and
 * returns the SettingsData it yields.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LastWorkingAudioSourceIoBlock(sourceIndex: Int): SettingsData {
    return withContext(Dispatchers.IO) {
        LastWorkingAudioSourceUpdateBlock(sourceIndex)
    }
}
