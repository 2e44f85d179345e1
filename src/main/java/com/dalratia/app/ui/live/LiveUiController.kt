/*
 * Tracks the in-call activity through lifecycle callbacks to decide when the live page should be
 * requested again. A stop while the board is active marks a reattach, and the next resume posts it
 * to the main thread, passing whether to auto-show. requestPage either shows at once or parks one
 * PendingLayoutListener on the decor view until the dialpad is hidden. The pendingRequest field
 * holds the only parked request, and clearPendingRequest removes its listener whenever it is
 * replaced, run or its activity stops.
 */
package com.dalratia.app.ui.live

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import com.dalratia.app.velmenex.ScamCheckClient
import com.dalratia.incallui.InCallActivity
import com.dalratia.incallui.InCallPresenter
import logging.Logger2

object LiveUiController : Application.ActivityLifecycleCallbacks {
    const val MIN_SCREEN_HEIGHT_DP = 480
    /**
     * Created on first use and bound to the main looper, so posted work runs on the UI thread.
     */
    private val mainLooperHandler by lazy { Handler(Looper.getMainLooper()) }

    private var inCallVisible = false
    private var wasKeypadVisible = false
    private var reattachPending = false
    private var keypadChanged = false
    private var pendingRequest: PendingLayoutListener? = null

    /**
     * Always the in-call board, so isActive and hasActiveListener are read from it.
     */
    val state: LiveBoard
        get() = LiveBoard.IN_CALL

    @JvmStatic
    fun register(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun shouldUseFullScreen(context: Context, requestedFullScreen: Boolean): Boolean {
        // Example: a requested full screen on a 400dp tall screen gives false, since it is below
        // 480.
        return requestedFullScreen && context.resources.configuration.screenHeightDp >= MIN_SCREEN_HEIGHT_DP
    }

    fun reattachInCall(autoShow: Boolean) {
        if (!state.isActive) return
        ScamCheckClient.getInstance().requestLivePage(autoShow, "reattach")
    }

    // Shows the page now, or defers it until the dialpad of the in-call screen is closed.
    fun requestPage(
        autoShow: Boolean,
        show: (Boolean) -> Unit,
    ) {
        val activity = InCallPresenter.getInstance().activity
        val decorView = activity?.window?.decorView
        // Without an activity, a decor view or a visible dialpad the page is shown now, and any
        // earlier parked request is dropped first so it cannot fire later.
        if (activity == null || decorView == null || !activity.isDialpadVisible) {
            clearPendingRequest()
            show(autoShow)
            return
        }

        val currentRequest = pendingRequest
        // A repeat for the same activity merges: auto-show stays on once any call asked for it,
        // and the newest show callback wins.
        if (currentRequest != null && currentRequest.activity === activity) {
            currentRequest.autoShow = currentRequest.autoShow || autoShow
            currentRequest.show = show
            return
        }

        // A request parked for another activity is removed before this one is registered.
        clearPendingRequest()
        val listener = PendingLayoutListener(
            activity = activity,
            decor = decorView,
            autoShow = autoShow,
            show = show,
        )
        pendingRequest = listener
        decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        Logger2.log("[LiveUI] page request deferred until the keypad closes auto=$autoShow")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) {
        if (activity is InCallActivity) {
            inCallVisible = true
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !is InCallActivity) return
        // A keypad change recorded by resetFlags forces a reattach and also makes it auto-show.
        val shouldReattach = reattachPending || keypadChanged
        val wasKeypad = wasKeypadVisible || keypadChanged
        reattachPending = false
        keypadChanged = false
        if (shouldReattach && state.isActive) {
            // Posted so the reattach runs after this resume callback has returned.
            getMainHandler().post {
                reattachInCall(wasKeypad)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity !is InCallActivity) return
        // Remembers whether the board had an active listener, used as the auto-show value on the
        // next reattach.
        wasKeypadVisible = state.hasActiveListener
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity !is InCallActivity) return
        inCallVisible = false
        val currentRequest = pendingRequest
        // A parked auto-show request that is lost by this stop is carried over as auto-show for
        // the next reattach.
        if (currentRequest != null && currentRequest.activity === activity && currentRequest.autoShow) {
            wasKeypadVisible = true
        }
        if (pendingRequest?.activity === activity) {
            clearPendingRequest()
        }
        if (state.isActive) reattachPending = true
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    fun resetFlags() {
        // keypadChanged is set only while the in-call screen is not visible, so its next resume
        // reattaches with auto-show.
        keypadChanged = !inCallVisible
        reattachPending = false
    }

    private fun clearPendingRequest() {
        val currentRequest = pendingRequest ?: return
        pendingRequest = null
        currentRequest.decor.viewTreeObserver.removeOnGlobalLayoutListener(currentRequest)
    }

    private fun getMainHandler(): Handler = mainLooperHandler

    // Waits for the dialpad to close, then runs the deferred page request.
    private class PendingLayoutListener(
        val activity: InCallActivity,
        val decor: View,
        var autoShow: Boolean,
        var show: (Boolean) -> Unit,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Ignores layouts after this listener has been replaced or cleared.
            if (pendingRequest !== this) return
            if (activity.isDialpadVisible) {
                return
            }
            // Cleared before showing so that further layout passes cannot run the request twice.
            clearPendingRequest()
            Logger2.log("[LiveUI] page request resumed after keypad auto=$autoShow")
            // The board may have become inactive while waiting; then nothing is shown.
            if (state.isActive) {
                show.invoke(autoShow)
            }
        }
    }
}
