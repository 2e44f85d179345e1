/*
 * Supplies the scam-alert SMS recipient string to coroutine callers, doing the settings read on
 * IO.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [ScamAlertSmsRecipientReader] on [Dispatchers.IO].
 */
class ScamAlertSmsRecipientLoader {
    suspend operator fun invoke(): String =
        withContext(Dispatchers.IO) {
            // Builds a reader and invokes it; the string comes back unchanged.
            ScamAlertSmsRecipientReader()()
        }
}
