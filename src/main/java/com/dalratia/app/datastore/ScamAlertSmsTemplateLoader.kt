/*
 * Loads the scam-alert SMS template text for coroutine callers, keeping the settings read on IO.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [ScamAlertSmsTemplateReader] on [Dispatchers.IO].
 */
class ScamAlertSmsTemplateLoader {
    suspend operator fun invoke(): String =
        withContext(Dispatchers.IO) {
            // No reader instance is held between calls.
            ScamAlertSmsTemplateReader()()
        }
}
