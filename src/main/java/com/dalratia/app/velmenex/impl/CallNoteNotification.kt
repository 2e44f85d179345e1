/*
 * Builds the two notifications shown around a call: an ongoing placeholder whose tap starts a
 * service, and a call-note notification built from a VoiceNote. For the call-note notification,
 * the summary or transcript becomes the title, and up to two action buttons are offered. The
 * instance keeps state between calls: setCalleePhoneNumber caches the number and its resolved
 * display name. Each buildCallNotification then recomputes actions and summaryText, which the
 * content intent, ticker, title and content info read in that order. Companion helpers put the
 * note into intents and read it back out.
 */
package com.dalratia.app.velmenex.impl

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.R
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.datastore.VoiceNote
import com.dalratia.app.datastore.VoiceNoteParcelable
import com.dalratia.app.datastore.VoiceNoteUtils
import com.dalratia.dialer.app.DialtactsActivity
import logging.Logger2
import app.text.TextClassificationHelper

/**
 * The caller supplies channelId, and that channel must already exist for the built notifications
 * to post on Android 8 and later.
 */
class CallNoteNotification(private val context: Context, private val channelId: String) {

    private var phoneNumber: String? = null
    private var displayName: String? = null
    /**
     * Recomputed on each buildCallNotification, and always either empty or exactly two entries.
     */
    private var actions: List<RemoteAction> = emptyList()
    /**
     * Kept so that actionDescription can skip the SMS action when it picks the content info.
     */
    private var smsAction: RemoteAction? = null
    /**
     * Written by createActions or by the empty-body branch of buildCallNotification, then read as
     * the notification title and passed into the content intent.
     */
    private var summaryText: String? = null

    fun buildOngoingNotification(intent: Intent): Notification {
        val contentIntent = PendingIntent.getService(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // A failing settings read is treated as protection being off, so the plain content message
        // is shown instead of the suggested one.
        val hasSuggestions = try {
            SettingsDataStore.isScamProtectionEnabled
        } catch (e: Exception) {
            false
        }
        val contentMsg = if (hasSuggestions)
            R.string.suggested_call_notification_content_msg
        else
            R.string.call_notification_content_msg

        @Suppress("DEPRECATION")
        val builder = Notification.Builder(context, channelId)
            .setTicker("Notely")
            .setContentTitle(context.getString(R.string.call_notification_content_title))
            .setContentText(context.getString(contentMsg))
            .setContentIntent(contentIntent)
            .setOnlyAlertOnce(true)
            .setSmallIcon(R.drawable.ic_message_black_24dp)
            .setWhen(System.currentTimeMillis())
            .setOngoing(true)
        // Foreground service behavior exists only from Android 14, and IMMEDIATE asks for the
        // notification to be shown without the usual deferral.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
        }

        return builder.build()
    }

    fun buildCallNotification(cachedData: VoiceNote?, isRecording: Boolean): Notification {
        // This must run first because it sets summaryText and smsAction, which the content intent
        // and actionDescription read below.
        actions = createActions(cachedData)
        // summaryText here is whatever createActions just set; when the note text is null, it is
        // the value left by a previous build.
        val contentIntent = createContentIntent(cachedData, summaryText)
        val contentInfo = actionDescription
        @Suppress("DEPRECATION")
        val builder = Notification.Builder(context, channelId)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(
                if (isRecording) R.drawable.ic_record_call_recording_24dp
                else R.drawable.ic_message_black_24dp
            )
            .setTicker(
                if (cachedData?.text.isNullOrEmpty()) {
                    // When text is missing or empty, the fallback string becomes both ticker and
                    // title, because setContentTitle reads summaryText after this assignment.
                    context.getString(R.string.call_notification_empty_body).also {
                        summaryText = it
                    }
                } else {
                    // This is non-null because isNullOrEmpty returned false.
                    cachedData!!.summaryOrTranscript
                }
            )
            .setOnlyAlertOnce(true)
            .setNumber(1)
            .setContentTitle(summaryText)
            .setContentText(displayName)
            .setContentInfo(contentInfo)
            .setContentIntent(contentIntent)
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)
        // A non-empty list always holds exactly two actions, so both indexes exist whenever this
        // branch runs.
        if (actions.isNotEmpty()) {
            builder.addAction(actions[0].toNotificationAction())
            builder.addAction(actions[1].toNotificationAction())
        }
        return builder.build()
    }

    fun setCalleePhoneNumber(number: String?) {
        phoneNumber = number
        displayName = getDisplayName()
        Logger2.log(
            "setCalleePhoneNumber: ${if (number != null) "present" else "null"}, " +
            "displayName: ${displayName}"
        )
    }

    /**
     * Null text yields no actions and leaves summaryText untouched. Otherwise the order is the SMS
     * action, then classifier actions, then the note action, and the list is cut to two. Example:
     * SMS plus three classifier actions plus the note gives five entries, which are trimmed to SMS
     * and the first classifier action.
     */
    private fun createActions(cachedData: VoiceNote?): List<RemoteAction> {
        if (cachedData?.text == null) {
            return emptyList()
        }
        val body = cachedData.summaryOrTranscript
        val actions = mutableListOf<RemoteAction>()
        smsAction = createSmsAction(body).also {
            if (it != null) actions.add(it)
        }
        val textClassificationHelper = TextClassificationHelper(context)
        val callTextAndLinks = textClassificationHelper.classify(body)
        if (callTextAndLinks != null) {
            actions.addAll(TextClassificationHelper.getActions(context, callTextAndLinks))
        }
        val selection = textClassificationHelper.suggestSelection(body)
        // When the classifier suggests a selection, the title narrows to that span of the body;
        // otherwise the whole body is used.
        summaryText = if (selection != null) {
            body.substring(selection.selectionStartIndex, selection.selectionEndIndex)
        } else {
            body
        }
        val createNoteAction = createNoteAction(body)
        // The note action is appended only after some other action, so it never stands alone. A
        // non-empty list therefore has two or more entries before trimming.
        if (actions.isNotEmpty()) {
            actions.add(createNoteAction)
        }
        if (actions.size > 2) {
            actions.subList(2, actions.size).clear()
        }
        return actions
    }

    /**
     * Tapping opens DialtactsActivity with the note and the title as extras. With request code 0
     * and FLAG_UPDATE_CURRENT, each new build replaces the extras of the same pending intent.
     */
    private fun createContentIntent(
        cachedData: VoiceNote?,
        redundantTitle: String?
    ): PendingIntent {
        val contentIntent = createIntent(context, DialtactsActivity::class.java, cachedData, redundantTitle)
        return PendingIntent.getActivity(
            context, 0, contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun createSmsAction(text: String): RemoteAction? {
        // With no known callee, no SMS action is offered.
        val callee = phoneNumber ?: return null
        // The smsto URI addresses the message to the callee, and sms_body prefills it with the
        // note text.
        val smsIntent = Intent(Intent.ACTION_VIEW, Uri.fromParts("smsto", callee, null))
        smsIntent.putExtra("sms_body", text)
        val smsPendingIntent = PendingIntent.getActivity(
            context, 0, smsIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val actionTitle = context.getString(R.string.call_notification_action_send_msg)
        val actionDescription = context.getString(R.string.call_notification_action_send_msg)
        return createRemoteAction(android.R.drawable.ic_menu_send, actionTitle, actionDescription, smsPendingIntent)
    }

    private fun createNoteAction(noteText: String): RemoteAction {
        // Tries the note-creation intent first and falls back to a plain-text share when no
        // installed activity resolves it.
        var createNoteIntent = Intent("com.google.android.gms.actions.CREATE_NOTE")
            .putExtra(
                "com.google.android.gms.actions.extra.NAME",
                "Note from phone call with $displayName"
            )
            .putExtra("com.google.android.gms.actions.extra.TEXT", noteText)
        if (createNoteIntent.resolveActivity(context.packageManager) == null) {
            createNoteIntent = Intent(Intent.ACTION_SEND)
            createNoteIntent.putExtra(
                Intent.EXTRA_TEXT,
                "$noteText\n\nNote from call to $displayName"
            )
            createNoteIntent.putExtra(Intent.EXTRA_TITLE, "Edit note")
            createNoteIntent.putExtra(Intent.EXTRA_SUBJECT, displayName)
            createNoteIntent.type = "text/plain"
        }
        val noteActionPendingIntent = PendingIntent.getActivity(
            context, 0, createNoteIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val actionTitle = context.getString(R.string.note_taking_action)
        val actionDescription = context.getString(R.string.note_taking_action)
        return createRemoteAction(
            android.R.drawable.ic_menu_edit, actionTitle, actionDescription, noteActionPendingIntent
        )
    }

    private fun createRemoteAction(
        iconResource: Int,
        displayName: CharSequence,
        description: CharSequence,
        intent: PendingIntent
    ): RemoteAction {
        val icon = Icon.createWithResource(context, iconResource)
        return RemoteAction(icon, displayName, description, intent)
    }

    /**
     * The content info travels in the action's extras under EXTRA_CONTENT_INFO, so a receiver can
     * read it alongside the title and intent.
     */
    private fun createNotificationAction(
        icon: Icon,
        title: CharSequence,
        contentInfo: CharSequence,
        intent: PendingIntent
    ): Notification.Action {
        val builder = Notification.Action.Builder(icon, title, intent)
        builder.extras.putString(EXTRA_CONTENT_INFO, contentInfo.toString())
        return builder.build()
    }

    private fun RemoteAction.toNotificationAction(): Notification.Action {
        // The RemoteAction's content description becomes the content info extra of the resulting
        // notification action.
        return createNotificationAction(icon, title, contentDescription, actionIntent)
    }

    /**
     * Uses the description of the first action that is not the SMS action; for [SMS, note] that is
     * the note's description. Returns an empty string when there are no actions.
     */
    private val actionDescription: String
        get() {
            if (actions.isEmpty()) {
                return ""
            }
            val actionToDescribe = actions.find { it != smsAction } ?: actions.getOrNull(1)
            return actionToDescribe?.contentDescription?.toString() ?: ""
        }

    /**
     * Resolved once in setCalleePhoneNumber and cached, so a later contact-name change shows only
     * after the number is set again.
     */
    private fun getDisplayName(): String = getDisplayNameOrDefault(context, phoneNumber)

    companion object {
        const val EXTRA_CONTENT_INFO = "CONTENT_INFO_KEY"
        const val ACTION_NEW_NOTE = "newNoteFromCallNotification"
        const val EXTRA_NEW_DATA = "KEY_NEW_DATA"
        const val EXTRA_REDUNDANT_TITLE = "KEY_REDUNDANT_TITLE"

        // Stores the note, converted to a parcelable, and the title under fixed keys;
        // getNewDataFromIntent reads the note back from EXTRA_NEW_DATA.
        @JvmStatic
        fun createIntent(
            context: Context,
            activityClass: Class<*>,
            cachedData: VoiceNote?,
            redundantTitle: String?
        ): Intent {
            val newNoteIntent = Intent(context, activityClass)
            newNoteIntent.putExtra(EXTRA_NEW_DATA, VoiceNoteUtils.toParcelable(cachedData))
            newNoteIntent.putExtra(EXTRA_REDUNDANT_TITLE, redundantTitle)
            return newNoteIntent
        }

        // Uses the same note extra as createIntent, but the intent is addressed by the
        // ACTION_NEW_NOTE action string rather than by a component.
        @JvmStatic
        fun createNewDataIntent(cachedData: VoiceNote?): Intent =
            Intent(ACTION_NEW_NOTE).putExtra(EXTRA_NEW_DATA, VoiceNoteUtils.toParcelable(cachedData))

        // A null number gives the unknown-caller string, and a number with no name from the app
        // lookup falls back to the number itself.
        private fun getDisplayNameOrDefault(context: Context, number: String?): String {
            if (number == null) {
                return context.getString(R.string.unknown_caller_display_name)
            }
            return ApplicationImpl.getDisplayName(number) ?: number
        }

        // Serves callers without a Context by using the application context.
        @JvmStatic
        fun resolveDisplayName(number: String?): String {
            val context = ApplicationImpl.getAppContext()
            return getDisplayNameOrDefault(context, number)
        }

        @JvmStatic
        fun getNewDataFromIntent(intent: Intent?): VoiceNote? {
            return intent?.getParcelableExtra<VoiceNoteParcelable>(EXTRA_NEW_DATA)
        }
    }
}
