/*
 * Gives coroutine callers the scam-alert SMS recipient name, with the settings read shifted onto
 * IO threads.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [ScamAlertSmsRecipientNameReader] on [Dispatchers.IO].
 */
class ScamAlertSmsRecipientNameLoader {
    /**
     * The name is returned as read, with no trimming or defaulting.
     */
    suspend operator fun invoke(): String =
        withContext(Dispatchers.IO) {
            ScamAlertSmsRecipientNameReader()()
        }
}
