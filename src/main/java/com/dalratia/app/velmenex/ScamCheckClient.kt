package com.dalratia.app.velmenex

import android.os.IBinder
import com.dalratia.app.ui.live.LiveBoard
import com.dalratia.app.ui.live.LiveUiController
import com.dalratia.incallui.InCallPresenter
import logging.Logger2

/**
 * The UI's client of the call service: one process-wide [CallServiceBinder]. [session] is the
 * session of the call being processed, null while the service is not bound or runs no call.
 * The service's events go to [events] on the main thread.
 */
class ScamCheckClient private constructor() : CallServiceBinder() {

    /** What the UI does with the call service's events. */
    interface Events {
        fun onSessionUpdated(session: VelmeNexSession)
        fun onScamDetected(score: Float, message: String?)
    }

    @Volatile
    var events: Events? = null

    /** Run on the main thread once the service is bound (the main screen's voice-note snackbar). */
    @Volatile
    var onBound: Runnable? = null

    val session: VelmeNexSession?
        get() = getActiveSession()

    override fun createCallback(): VelmeNexServiceCallback = object : VelmeNexServiceCallback.Stub() {
        override fun onSessionUpdated(session: VelmeNexSession?) {
            Logger2.debug("onSessionUpdated: $session")
            if (session != null) postToMainThread { events?.onSessionUpdated(session) }
        }

        override fun onScamDetected(score: Float, message: String?) {
            Logger2.info("onScamDetected: $score $message")
            postToMainThread { events?.onScamDetected(score, message) }
        }

        /** The live board's store takes the snapshot (it checks and applies it on the main thread). */
        override fun onLiveSnapshot(payload: String?) {
            LiveBoard.IN_CALL.acceptJson(payload)
        }
    }

    /** A new live session on the in-call board brings up the live page. */
    init {
        LiveBoard.IN_CALL.onSessionEnd = { session -> requestLivePage(true, "session $session") }
    }

    /**
     * The in-call screen's live page: once its keypad is closed ([LiveUiController]), the screen shows its summary page
     * (whose live card lays the captions) when [autoShow]; [reason] says who asked.
     */
    fun requestLivePage(autoShow: Boolean, reason: String) {
        Logger2.debug("requestLivePage auto=$autoShow ($reason)")
        LiveUiController.requestPage(autoShow) { show ->
            if (show) InCallPresenter.getInstance().showLoadingCard(true)
        }
    }

    override fun onServiceBound(binder: IBinder) {
        Logger2.debug("ScamCheckClient bound")
        onBound?.run()
    }

    companion object {
        @JvmStatic
        val shared: ScamCheckClient by lazy { ScamCheckClient() }

        @JvmStatic
        fun getInstance(): ScamCheckClient = shared
    }
}
