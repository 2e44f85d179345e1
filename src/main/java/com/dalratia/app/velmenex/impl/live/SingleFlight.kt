package com.dalratia.app.velmenex.impl.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/** Runs fetch at most once at a time; [await] callers arriving while it is active share its result. */
internal class SingleFlight<T>(
    private val scope: CoroutineScope,
    private val fetch: suspend () -> T,
) {
    private val lock = Any()
    private var pending: Deferred<T>? = null

    suspend fun await(): T = join().await()

    private fun join(): Deferred<T> = synchronized(lock) {
        // Only an active fetch is shared. Once it finishes, the next call starts a new fetch.
        pending?.takeIf { it.isActive }?.let { return@synchronized it }
        scope.async { fetch() }.also { pending = it }
    }

    /**
     * Starts a fetch without waiting, or joins the active one.
     */
    fun start() {
        join()
    }
}
