package com.dalratia.app.velmenex.impl

import android.os.SystemClock

/** Callback that runs the caller's [done] then schedules a kill at [killAt]. */
class KillDelayCallback(
    private val done: (() -> Unit)?,
    private val service: VelmeNexService,
    private val killAt: Long
) : () -> Unit {
    override fun invoke() {
        done?.invoke()
        // The remaining delay is clamped at zero, so a past killAt kills at once.
        service.scheduleKill(maxOf(0L, killAt - SystemClock.elapsedRealtime()))
    }
}
