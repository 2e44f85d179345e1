/*
 * Sets the scam-alert SMS on/off flag, moving the persistence call in SetScamAlertSmsEnabledWork
 * onto the IO dispatcher.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Dispatches [SetScamAlertSmsEnabledWork] on the IO dispatcher. */
class SetScamAlertSmsEnabledJob(private val enabled: Boolean) {

    suspend fun run(): SettingsData {
        return withContext(Dispatchers.IO) {
            SetScamAlertSmsEnabledWork(enabled).run()
        }
    }
}
