/*
 * Owns the app's single call notification. It creates the channel once, then posts or cancels the
 * call-note notification under a fixed id, and hands out either that notification or a fresh
 * ongoing placeholder. Building is delegated to CallNoteNotification. The notification and
 * currentData fields record what is posted, so later calls can tell whether it is showing and
 * whether a cancel request matches it.
 */
package com.dalratia.app.velmenex.impl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.datastore.VoiceNote
import notifications.NotificationCounter

class CallNotificationManager {

    private val context: Context = ApplicationImpl.getAppContext()
    private val noteNotifier: CallNoteNotification = CallNoteNotification(
        context = context, channelId = CHANNEL_ID,
    )

    /**
     * Runs at construction after context is assigned, so the channel exists before anything is
     * posted to it.
     */
    init {
        createChannel()
    }

    private var notification: Notification? = null
    private var currentData: VoiceNote? = null

    private fun createChannel() {
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
        channel.setLightColor(Color.BLUE)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        channel.setShowBadge(false)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(channel)
    }

    /**
     * Returns the posted call notification while one is showing; otherwise returns a new ongoing
     * notification that taps to the given intent.
     */
    fun getNotification(intent: Intent): Notification {
        return notification ?: noteNotifier.buildOngoingNotification(intent)
    }

    fun isNotificationShowing(): Boolean = notification != null

    fun showNotification(cachedData: VoiceNote?, isRecording: Boolean) {
        currentData = cachedData
        notification = noteNotifier.buildCallNotification(cachedData, isRecording)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(NOTIFICATION_ID, notification)
        // The counter goes up on every post, including re-posts that replace the same notification
        // id.
        NotificationCounter.increment(context, 1)
    }

    fun cancelNotificationIfCurrent(cachedData: VoiceNote?) {
        // Cancels only when both notes exist and share a creationTime, so a request for an older
        // note leaves a newer notification in place.
        if (currentData != null && cachedData != null && currentData!!.creationTime == cachedData.creationTime) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(NOTIFICATION_ID)
            notification = null
            currentData = null
        }
    }

    fun setCalleePhoneNumber(number: String?) {
        noteNotifier.setCalleePhoneNumber(number)
    }

    companion object {
        const val NOTIFICATION_ID = 1337
        const val CHANNEL_ID = "com.dalratia.app.offline"
        const val CHANNEL_NAME = CHANNEL_ID

        private var instanceOrNull: CallNotificationManager? = null

        /**
         * The instance is created lazily on the first call and reused afterwards.
         */
        @JvmStatic
        fun getInstance(): CallNotificationManager {
            if (instanceOrNull == null) {
                instanceOrNull = CallNotificationManager()
            }
            return instanceOrNull!!
        }
    }
}
