/*
 * Runs background work on a coroutine scope (Dispatchers.IO by default) under a SupervisorJob, so
 * one failing child does not cancel the others. launchWithTimeout runs the work in an async child
 * and waits up to a deadline. It wraps the outcome as Ok or a Failed reason and hands it to the
 * post function, which by default posts to the main looper. The cancelled flag is checked before
 * launching, before posting and again when the posted callback runs. After cancel(), no new work
 * starts and no pending result is delivered.
 */
package com.dalratia.app.velmenex.impl

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger2

class TimedTaskLauncher(
    private val post: (Runnable) -> Unit =
        createPoster(),
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * Ok always holds a non-null value, and Failed carries one of the REASON constants below.
     */
    sealed class TaskResult<out T> {
        data class Ok<T>(val value: T) : TaskResult<T>()

        data class Failed(val reason: String) : TaskResult<Nothing>()
    }

    companion object {
        const val REASON_TIMEOUT = "timeout"
        const val REASON_ERROR = "error"

        /**
         * Used when work returns null, which is why Ok never wraps null.
         */
        const val REASON_NO_RESULT = "no_result"

        /**
         * The Handler is bound to the main looper, so callbacks delivered through the default
         * poster run on the main thread.
         */
        private fun createPoster(): (Runnable) -> Unit {
            val handler = Handler(Looper.getMainLooper())
            return { handler.post(it) }
        }
    }

    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + dispatcher)

    /**
     * Written by cancel() on the caller's thread and read from worker threads and posted
     * runnables, so it needs volatile visibility.
     */
    @Volatile
    private var cancelled = false

    /**
     * Fire-and-forget: nothing is reported back, exceptions are logged by class name only, and the
     * call is silently ignored after cancel().
     */
    fun runNamed(name: String, work: () -> Unit) {
        if (cancelled) return

        scope.launch {
            try {
                work()
            } catch (e: Exception) {
                Logger2.log(
                    "[LiveLauncher] %s failed: %s",
                    name,
                    e::class.java.simpleName,
                )
            }
        }
    }

    fun cancel() {
        cancelled = true
        // Once cancelled, the job cannot launch anything again, so this launcher stays unusable.
        job.cancel()
    }

    /**
     * Returns false only when already cancelled; true means the work was scheduled, not that it
     * finished. epoch and req are passed through unchanged so the caller can match results to
     * requests.
     */
    fun <T> launchWithTimeout(
        epoch: Long,
        req: Int,
        deadlineMs: Long,
        work: () -> T?,
        onResult: (epoch: Long, req: Int, result: TaskResult<T>) -> Unit,
    ): Boolean {
        if (cancelled) return false
        val posted = AtomicBoolean(false)
        scope.launch {
            val deferred =
                async {
                    try {
                        val result = work()
                        if (result != null) {
                            TaskResult.Ok(result)
                        } else {
                            TaskResult.Failed(REASON_NO_RESULT)
                        }
                    } catch (e: Exception) {
                        Logger2.log(
                            "[LiveLauncher] epoch=%d req=%d failed: %s",
                            epoch,
                            req,
                            e::class.java.simpleName,
                        )
                        TaskResult.Failed(REASON_ERROR)
                    }
                }
            // The async block always yields a TaskResult, so null here means only a timeout, e.g.
            // deadlineMs=500 with work taking 800ms gives Failed(timeout).
            val value = withTimeoutOrNull(deadlineMs) { deferred.await() }
            if (value != null) {
                postOnce(
                    posted,
                    this@TimedTaskLauncher,
                    onResult,
                    epoch,
                    req,
                    value,
                )
            } else {
                // work() is a plain blocking call, so cancellation does not stop it mid-run; its
                // eventual result is just discarded.
                deferred.cancel()
                Logger2.log(
                    "[LiveLauncher] epoch=%d req=%d timed out after %dms",
                    epoch,
                    req,
                    deadlineMs,
                )
                postOnce(
                    posted,
                    this@TimedTaskLauncher,
                    onResult,
                    epoch,
                    req,
                    TaskResult.Failed(REASON_TIMEOUT),
                )
            }
        }
        return true
    }

    private fun <T> postOnce(
        posted: AtomicBoolean,
        launcher: TimedTaskLauncher,
        onResult: (epoch: Long, req: Int, result: TaskResult<T>) -> Unit,
        epoch: Long,
        req: Int,
        result: TaskResult<T>,
    ) {
        // Guarantees at most one post per launchWithTimeout call.
        if (!posted.compareAndSet(false, true)) return
        if (launcher.cancelled) return

        launcher.post(
            Runnable {
                deliverIfActive(launcher, onResult, epoch, req, result)
            },
        )
    }

    private fun <T> deliverIfActive(
        launcher: TimedTaskLauncher,
        onResult: (epoch: Long, req: Int, result: TaskResult<T>) -> Unit,
        epoch: Long,
        req: Int,
        result: TaskResult<T>,
    ) {
        // Checked again on the posting thread because cancel() may run between posting and
        // execution.
        if (launcher.cancelled) return

        onResult(epoch, req, result)
    }
}
