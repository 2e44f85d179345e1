/*
 * Stores the private-AI flag through SetPrivateAiOnWork, moving the write onto the IO dispatcher.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Dispatches [SetPrivateAiOnWork] on the IO dispatcher. */
class SetPrivateAiOnJob(private val on: Boolean) {

    suspend fun run(): SettingsData {
        // The caller resumes with the snapshot that was saved.
        return withContext(Dispatchers.IO) {
            SetPrivateAiOnWork(on).run()
        }
    }
}
