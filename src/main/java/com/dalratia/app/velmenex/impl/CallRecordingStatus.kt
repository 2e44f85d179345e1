/*
 * Static entry points around the call notification: they build the service intent that serves as
 * the ongoing notification's tap target, and report a status code based on whether the call
 * notification is showing.
 */
package com.dalratia.app.velmenex.impl

import android.app.Notification
import android.content.Context
import android.content.Intent

object CallRecordingStatus {
    const val EXTRA_RECORD_STATUS = "RecordStatus"
    @JvmStatic
    fun getNotification(context: Context): Notification {
        // This intent becomes the tap target of the ongoing notification, sent back to
        // VelmeNexService.
        val recordStatusIntent = createRecordStatusIntent(context)
        return CallNotificationManager.getInstance().getNotification(recordStatusIntent)
    }

    @JvmStatic
    fun createRecordStatusIntent(context: Context): Intent {
        // This is an explicit intent addressed to VelmeNexService, which matches the getService
        // pending intent created in buildOngoingNotification.
        val recordStatusIntent = Intent(context, VelmeNexService::class.java)
        recordStatusIntent.putExtra(EXTRA_RECORD_STATUS, true)
        recordStatusIntent.putExtra(CallCommandDispatcher.KEY_COMMAND_TYPE, CallCommandDispatcher.CMD_START_VOICE_NOTE)
        return recordStatusIntent
    }

    // 2 while the call notification is showing, 1 otherwise
    @JvmStatic
    fun getRecordingStatus(): Int {
        return if (CallNotificationManager.getInstance().isNotificationShowing()) {
            2
        } else {
            1
        }
    }
}
