package com.dalratia.app.ui.live

import logging.Logger2
import analytics.AnalyticsLogger
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import app.velmenex.live.CaptionEncoder
import app.velmenex.live.LiveSnapshot

/**
 * Holds the current live session snapshot, drops outdated updates and
 * notifies listeners about the accepted ones.
 */
class LiveBoard(
    private val name: String,
    private val post: (Runnable) -> Unit = postMain(),
    private val clock: () -> Long = { SystemClock.elapsedRealtime() },
    private val summaryCallback: ((String, Map<String, Long>) -> Unit)? = null,
    private val postDelayed: (Runnable, Long) -> Unit = postMainDelayed()
) {
    val summaryStore = SummaryStore()
    internal val accountant = Accountant(clock)
    val boardState = BoardState()

    @Volatile private var session: LiveSnapshot? = null
    private val listeners = mutableListOf<SessionListener>()

    // Whether the key of the current session counts as pending.
    @get:MainThread
    val isActive: Boolean get() = SessionCompare.isPending(session?.let { SessionCompare.fromSnapshot(it) })

    // Called with the session number when an accepted snapshot changes the session.
    @Volatile var onSessionEnd: ((Long) -> Unit)? = null

    // Marks playback start and stop of the current session in the summary store.
    @MainThread
    fun onPlaybackStart() { session?.let { summaryStore.markPlaybackStarted(it.session) } }
    @MainThread
    fun onPlaybackStop() { session?.let { summaryStore.markPlaybackStopped(it.session) } }

    /**
     * A listener that can clear its board.
     */
    interface Clearable {
        fun clear()
    }

    fun interface SessionListener {
        fun onSession(snapshot: LiveSnapshot)
    }

    interface ActiveSessionListener : SessionListener {
        val isPlayActive: Boolean
    }

    // True if any listener reports active playback.
    @get:MainThread
    val hasActiveListener: Boolean get() = listeners.any { it is ActiveSessionListener && it.isPlayActive }

    @MainThread
    fun addListener(listener: SessionListener) {
        // Duplicates are ignored, so a listener registered twice still gets each snapshot only
        // once.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    @MainThread
    fun removeListener(listener: SessionListener) {
        listeners.remove(listener)
    }

    // Parses a JSON update and hands it to accept through the post function. Drops bad JSON.
    @AnyThread
    fun acceptJson(json: String?) {
        val incoming = CaptionEncoder.decode(json)
        if (incoming == null) {
            // The length is logged as -1 when json is null, to tell it apart from an empty string.
            Logger2.warn("[LiveUI] drop reason=bad_json store=${name} len=${json?.length ?: -1}")
            return
        }
        post.invoke(Runnable { accept(incoming) })
    }

    // True if a version was used; false if dropped.
    @MainThread
    fun accept(incoming: LiveSnapshot): Boolean {
        val current = session?.let { SessionCompare.fromSnapshot(it) }
        val incomingKey = SessionCompare.fromSnapshot(incoming)
        if (!SessionCompare.isNewer(current, incomingKey)) {
            val reason = SessionCompare.reasonFor(current, incomingKey)
            Logger2.debug("[LiveUI] drop reason=${reason} store=${name} " +
                "session=${incomingKey.session} ver=${incomingKey.ver} " +
                "cur=${current?.session}/${current?.ver}")
            return false
        }

        // This must be read before the session is replaced, because it compares the previous key
        // with the incoming one.
        val shouldClear = SessionCompare.isAcceptedChange(current, incomingKey)
        // The session is replaced before listeners run, so any listener calling currentSnapshot()
        // sees the incoming snapshot. shouldClear was computed above, against the old key.
        session = incoming
        summaryStore.ingest(incoming)
        accountant.updateFromState(incoming)
        Logger2.debug("[LiveUI] accept session=${incomingKey.session} ver=${incomingKey.ver} " +
            "t=${clock()} status=${incoming.status} captions=${incoming.captions.size} store=${name}")
        notifyListeners(incoming)
        if (incoming.isEnded) publishSummary(incoming.session)
        // This runs after listeners and the summary, so by the time the callback fires, listeners
        // already hold the new snapshot.
        if (shouldClear) onSessionEnd?.invoke(incomingKey.session)
        return true
    }

    fun currentSnapshot(): LiveSnapshot? = session

    // Clears the board unless the current session has not ended yet.
    @MainThread
    fun clearBoard() {
        val cur = session
        if (cur != null && !cur.isEnded) return
        boardState.reset()
        // This uses the same copy-and-catch pattern as notifyListeners. Listeners that are not
        // Clearable are skipped.
        listeners.toList().forEach { l ->
            val clearable = l as? Clearable ?: return@forEach
            try { clearable.clear() } catch (e: Exception) { Logger2.warn(e, "[LiveUI] clear listener failed store=${name}") }
        }
        Logger2.debug("[LiveUI] board cleared for a new session store=${name}")
    }

    // End a live session and update the UI cleanly.
    @MainThread
    fun endSession(reason: String, scheduledSessionId: Long? = null) {
        val current = session ?: return
        val currentKey = SessionCompare.fromSnapshot(current)
        // Nothing to end when the key stays unchanged.
        if (SessionCompare.endIfStale(scheduledSessionId, currentKey) == currentKey) return

        Logger2.debug("[LiveUI] end session=${current.session} reason=${reason} store=${name}")
        // The copy keeps every field except status, so the session id and captions stay as they
        // were.
        val ended = current.copy(status = "ended")
        session = ended
        notifyListeners(ended)
        publishSummary(ended.session)
    }

    // Ends the current session after a delay, unless it has already ended.
    @AnyThread
    fun endPendingSession(reason: String) {
        val current = session ?: return
        if (current.isEnded) return
        val sessionId = current.session
        Logger2.debug("[LiveUI] end pending session=${sessionId} reason=${reason} store=${name}")
        // The id is captured now, so the delayed end names the session that was current when it
        // was scheduled, not whichever session is current 3500 ms later.
        postDelayed.invoke(Runnable { endSession(reason, sessionId) }, PENDING_END_DELAY_MS)
    }

    // Posts the end of the current session through the post function.
    @AnyThread
    fun endSessionOnMain(reason: String) {
        val current = session ?: return
        val sessionId = current.session
        post.invoke(Runnable { endSession(reason, sessionId) })
    }

    private fun notifyListeners(snapshot: LiveSnapshot) {
        // The list is copied so a listener can add or remove listeners during its callback without
        // breaking the loop. Each exception is caught, so one failing listener does not stop the
        // rest.
        listeners.toList().forEach { listener ->
            try {
                listener.onSession(snapshot)
            } catch (e: Exception) {
                Logger2.warn(e, "[LiveUI] listener failed store=${name}")
            }
        }
    }

    private fun publishSummary(sessionId: Long) {
        val callback = summaryCallback ?: return
        // Nothing is published without a callback or without counts for this session. Callback
        // failures are logged and not rethrown.
        val counts = summaryStore.summarize(sessionId) ?: return
        Logger2.debug("[LiveUI] summary session=${sessionId} store=${name} $counts")
        try {
            callback(summaryStore.lastMode, counts)
        } catch (e: Exception) {
            Logger2.warn(e, "[LiveUI] summary failed store=${name}")
        }
    }

    companion object {
        const val PENDING_END_DELAY_MS = 3500L

        @JvmField
        val IN_CALL = LiveBoard(
            name = "in-call",
            summaryCallback = { mode, counts -> AnalyticsLogger.logLiveSessionSummary(mode, counts) }
        )

        private fun postMain(): (Runnable) -> Unit {
            // The Handler is created on first post, not when postMain() is called. Each call to
            // postMain() gets its own lazy Handler.
            val handler by lazy { Handler(Looper.getMainLooper()) }
            return { r -> handler.post(r) }
        }

        private fun postMainDelayed(): (Runnable, Long) -> Unit {
            val handler by lazy { Handler(Looper.getMainLooper()) }
            return { r, delayMillis -> handler.postDelayed(r, delayMillis) }
        }
    }
}
