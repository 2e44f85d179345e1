package com.dalratia.app.velmenex

import android.os.IBinder
import logging.Logger2

/**
 * The UI's client of the call service: one process-wide [CallServiceBinder]. [session] is the
 * session of the call being processed, null while the service is not bound or runs no call.
 */
class ScamCheckClient private constructor() : CallServiceBinder() {

    val session: VelmeNexSession?
        get() = getActiveSession()

    override fun createCallback(): VelmeNexServiceCallback = object : VelmeNexServiceCallback.Stub() {
        override fun onSessionUpdated(session: VelmeNexSession?) {
            Logger2.debug("onSessionUpdated: $session")
        }

        override fun onScamDetected(score: Float, message: String?) {
            Logger2.info("onScamDetected: $score $message")
        }
    }

    override fun onServiceBound(binder: IBinder) {
        Logger2.debug("ScamCheckClient bound")
    }

    companion object {
        @JvmStatic
        val shared: ScamCheckClient by lazy { ScamCheckClient() }

        @JvmStatic
        fun getInstance(): ScamCheckClient = shared
    }
}
