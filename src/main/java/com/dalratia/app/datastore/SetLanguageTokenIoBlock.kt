/*
 * Switches to Dispatchers.IO, runs SetLanguageTokenUpdateBlock with language, and returns the
 * resulting SettingsData.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SetLanguageTokenIoBlock(language: String): SettingsData {
    return withContext(Dispatchers.IO) {
        SetLanguageTokenUpdateBlock(language)
    }
}
