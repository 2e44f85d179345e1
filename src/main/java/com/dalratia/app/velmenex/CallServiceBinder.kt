package com.dalratia.app.velmenex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.velmenex.impl.VelmeNexService
import com.dalratia.app.pipeline.DeviceCapabilities
import logging.Logger2

/**
 * Provides a binder to abstract the service interaction
 */
abstract class CallServiceBinder {

    /**
     * True from the bind request until unbindService, also while the service is disconnected
     * (the binding stays and reconnects). It stops bindService from issuing a second bind.
     */
    var bindingPending = false

    @Volatile
    var service: IVelmeNexService? = null

    // DeathRecipient is invoked on binder thread when the process hosting the binder dies
    // We clear the service state to handle the process death case.
    private val deathRecipient =
        IBinder.DeathRecipient {
            onBinderDied()
        }

    // Cache last binder so we can unlink the death recipient later.
    @Volatile var binder: IBinder? = null

    var context: Context = ApplicationImpl.getAppContext()

    open fun onServiceUnbound() {
        // Called after the service process has died; no-op by default.
    }

    abstract fun createCallback(): VelmeNexServiceCallback

    /** The callback registered on connect, so unbindService unregisters that same object. */
    private val callback: VelmeNexServiceCallback by lazy { createCallback() }

    /**
     * Called when the service process/binder has died. Clears local references and
     * notifies subclasses. Invoked on the binder thread.
     */
    fun onBinderDied() {
        Logger2.info("Service process died (DeathRecipient)")
        // Ensure local references are cleared; the binding stays, so bindingPending does too
        service = null
        binder = null
        // Notify callers that the service became unavailable/unbound
        onServiceUnbound()
    }

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Logger2.debug("onServiceConnected")
            // store the binder so we can unlink the death recipient later
            this@CallServiceBinder.binder = binder
            service = IVelmeNexService.Stub.asInterface(binder)
            try {
                // Register DeathRecipient to detect process death
                binder.linkToDeath(deathRecipient, 0)
                service?.registerCallback(callback)
            } catch (e: RemoteException) {
                Logger2.error(e, "Failed to register callback")
            }
            this@CallServiceBinder.onServiceBound(binder)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger2.info("onServiceDisconnected")
            // Unlink before clearing binder, because that reference is what unlinkToDeath is
            // called on.
            unlinkDeathRecipient()
            service = null
            binder = null
        }
    }

    abstract fun onServiceBound(binder: IBinder)

    /**
     * Returns false when unbound or when the remote call fails, so callers cannot tell these cases
     * from "not capturing".
     */
    fun isProcessing(): Boolean {
        var ret = false
        try {
            ret = service?.isCapturing() == true
        } catch (e: RemoteException) {
            Logger2.warn(e, "Exception checking processing status")
        } catch (e: NullPointerException) {
            // Handle race condition where service becomes null between check and use
            Logger2.warn(e, "Service became null while checking processing status")
        }
        return ret
    }

    /**
     * @return an instance of the currentVelmeNexSession or null if it couldn't be found
     */
    fun getActiveSession(): VelmeNexSession? {
        var ret: VelmeNexSession? = null
        try {
            // Stays null when unbound, when the remote call fails, or when the service returns
            // none.
            ret = service?.createSession()
        } catch (ex: RemoteException) {
            Logger2.warn(ex, "Exception getting active processing session")
        }
        return ret
    }

    fun bindService() {
        Logger2.debug("bindService hasPendingOrActiveBinding=$bindingPending")
        // A 32-bit process never binds, so bindingPending stays false and service stays null.
        if (!DeviceCapabilities.isProcess64Bit) {
            return
        }
        if (!bindingPending) {
            val intent = Intent(context, VelmeNexService::class.java)
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            bindingPending = true
        }
    }

    fun postToMainThread(runnable: Runnable) {
        // Posts rather than runs, so the runnable executes later on the main looper even when
        // called from the main thread.
        val handler = Handler(context.mainLooper)
        handler.post(runnable)
    }

    fun startForegroundService() {
        Logger2.debug("startForegroundService")
        postToMainThread {
            val intent = Intent(context, VelmeNexService::class.java)
            // The started service must call startForeground soon after, or the platform treats it
            // as an error.
            context.startForegroundService(intent)
        }
    }

    fun unbindService() {
        Logger2.debug("unbindService hasPendingOrActiveBinding=$bindingPending")
        if (bindingPending) {
            try {
                service?.unregisterCallback(callback)
            } catch (e: RemoteException) {
                Logger2.error(e, "Failed to unregister callback")
            }
            // Unregister DeathRecipient
            unlinkDeathRecipient()
            // Only called while a bind is pending, because unbinding a connection that is not
            // bound throws IllegalArgumentException.
            context.unbindService(connection)
        }
        // Cleared even without a pending bind, so a later bindService starts from a clean state.
        service = null
        binder = null
        bindingPending = false
    }

    private fun unlinkDeathRecipient() {
        // Use try-catch to ensure cleanup doesn't crash if we never registered.
        try {
            binder?.unlinkToDeath(deathRecipient, 0)
        } catch (e: NoSuchElementException) {
            // Death recipient was not linked, which is fine
            Logger2.warn("unlinkToDeath failed - death recipient not linked")
        }
    }
}
