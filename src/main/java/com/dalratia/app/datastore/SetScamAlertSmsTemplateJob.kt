/*
 * Saves the scam-alert SMS message template, running SetScamAlertSmsTemplateWork on the IO
 * dispatcher and handing back the settings it stored.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Dispatches [SetScamAlertSmsTemplateWork] on the IO dispatcher. */
class SetScamAlertSmsTemplateJob(private val template: String) {

    suspend fun run(): SettingsData {
        return withContext(Dispatchers.IO) {
            SetScamAlertSmsTemplateWork(template).run()
        }
    }
}
