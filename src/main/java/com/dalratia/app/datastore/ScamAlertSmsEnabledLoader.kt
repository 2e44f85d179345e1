/*
 * Fetches the scam-alert SMS enabled flag from settings without blocking the caller's thread.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [ScamAlertSmsEnabledReader] on [Dispatchers.IO].
 */
class ScamAlertSmsEnabledLoader {
    /**
     * The caller resumes on its own dispatcher once the IO read returns.
     */
    suspend operator fun invoke(): Boolean =
        withContext(Dispatchers.IO) {
            ScamAlertSmsEnabledReader()()
        }
}
