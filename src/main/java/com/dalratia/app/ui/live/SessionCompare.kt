/*
 * Decides which session header wins as headers and local end events arrive, a header being a
 * session id, a version and an ended flag. isNewer is the one ordering rule, and newerOf applies
 * it. The fold functions replay a list through it from a starting header, returning the final
 * header, the sessions switched to or a count, and reasonFor names why a header lost.
 */
package com.dalratia.app.ui.live

import app.velmenex.live.LiveSnapshot

object SessionCompare {
    data class Hdr(
        val session: Long,
        val ver: Int,
        val ended: Boolean,
    )

    fun isPending(cur: Hdr?): Boolean = cur != null && !cur.ended

    fun asEnded(c: Hdr): Hdr = c.copy(ended = true)

    fun newerOf(
        cur: Hdr?,
        inc: Hdr,
    ): Hdr? = if (isNewer(cur, inc)) inc else cur

    sealed interface Event {
        data class Deliver(
            val i: Hdr,
        ) : Event

        data class EndLocal(
            val only: Long?,
        ) : Event
    }

    /**
     * Rejection codes that reasonFor returns.
     */
    const val OLD_SESSION = "old_session"

    const val OLD_VER = "old_ver"

    const val AFTER_ENDED = "after_ended"

    fun isSessionMismatch(
        onlySession: Long?,
        c: Hdr,
    ): Boolean = onlySession != null && onlySession != c.session

    /**
     * With no session filter, or a filter equal to the current session, an open header is marked
     * ended. A header for another session, an ended header or null comes back unchanged.
     */
    fun endIfStale(
        onlySession: Long?,
        cur: Hdr?,
    ): Hdr? {
        if (cur == null) return null
        if (cur.ended) return cur
        return if (isSessionMismatch(onlySession, cur)) cur else asEnded(cur)
    }

    fun isDifferentSession(
        cur: Hdr?,
        inc: Hdr,
    ): Boolean = cur == null || cur.session != inc.session

    /**
     * Counts as a change only when the header wins and names a session other than the current one,
     * so version bumps inside a session do not count.
     */
    fun isAcceptedChange(
        cur: Hdr?,
        inc: Hdr,
    ): Boolean = isNewer(cur, inc) && isDifferentSession(cur, inc)

    fun acceptedSessions(
        cur0: Hdr?,
        headers: List<Hdr>,
    ): List<Long> {
        var cur = cur0
        val accepted = mutableListOf<Long>()
        for (h in headers) {
            if (isAcceptedChange(cur, h)) accepted += h.session
            cur = newerOf(cur, h)
        }
        return accepted
    }

    fun foldAccepted(
        cur0: Hdr?,
        headers: List<Hdr>,
    ): Hdr? {
        var cur = cur0
        for (h in headers) cur = newerOf(cur, h)
        return cur
    }

    fun applyEvent(
        cur: Hdr?,
        e: Event,
    ): Hdr? =
        when (e) {
            is Event.Deliver -> newerOf(cur, e.i)
            is Event.EndLocal -> endIfStale(e.only, cur)
        }

    fun foldEvents(
        cur0: Hdr?,
        evs: List<Event>,
    ): Hdr? {
        var cur = cur0
        for (e in evs) cur = applyEvent(cur, e)
        return cur
    }

    fun acceptedFromEvents(
        cur0: Hdr?,
        evs: List<Event>,
    ): List<Long> {
        var cur = cur0
        val accepted = mutableListOf<Long>()
        for (e in evs) {
            when (e) {
                is Event.Deliver -> {
                    val h = e.i
                    if (isAcceptedChange(cur, h)) accepted += h.session
                    cur = newerOf(cur, h)
                }
                is Event.EndLocal -> cur = endIfStale(e.only, cur)
            }
        }
        return accepted
    }

    /**
     * Counts the headers that isNewer accepts, while still folding each one into the running
     * state.
     */
    fun countAccepted(
        cur0: Hdr?,
        headers: List<Hdr>,
    ): Int {
        var cur = cur0
        var n = 0
        for (h in headers) {
            // Unlike acceptedSessions, this also counts version bumps: from (5, 1, open), the
            // headers (5, 2, open) and (6, 1, open) count 2, while acceptedSessions gives only
            // [6].
            if (isNewer(cur, h)) n++
            cur = newerOf(cur, h)
        }
        return n
    }

    fun fromSnapshot(s: LiveSnapshot): Hdr = Hdr(s.session, s.ver, s.isEnded)

    // Newer means a later session, or a higher version within the same session while it is still open.
    fun isNewer(
        cur: Hdr?,
        inc: Hdr,
    ): Boolean {
        // Once a session is ended nothing with its id wins, so cur (5, 3, ended) rejects (5, 4,
        // open). Any higher session id wins, and the incoming header's ended flag plays no part.
        if (cur == null) return true
        if (cur.session < inc.session) return true
        if (cur.session == inc.session) return !cur.ended && cur.ver < inc.ver
        return false
    }

    fun reasonFor(
        cur: Hdr?,
        inc: Hdr,
    ): String? {
        if (isNewer(cur, inc)) return null
        // From cur (5, 3, open), (4, 9, open) gives OLD_SESSION and (5, 2, open) gives OLD_VER,
        // while an ended cur of the same session gives AFTER_ENDED.
        val c = cur ?: return null
        return when {
            inc.session < c.session -> OLD_SESSION
            c.ended -> AFTER_ENDED
            else -> OLD_VER
        }
    }
}
