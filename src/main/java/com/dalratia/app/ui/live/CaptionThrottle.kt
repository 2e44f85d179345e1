package com.dalratia.app.ui.live

import app.velmenex.live.LiveSnapshot
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Collects items not seen before in the current session and releases them as one
 * [Announcement] at most once per [windowMillis].
 */
class CaptionThrottle (private val windowMillis: Long = DEFAULT_WINDOW_MS) {
    private var sessionId: Long? = null
    private var lastEmitTime: Long? = null
    private val seenIds: HashSet<String> = HashSet()
    private val pendingById: LinkedHashMap<String, LiveSnapshot.Item> = LinkedHashMap()

    data class Announcement(
        val count: Int,
        val latest: LiveSnapshot.Item
    )

    /** Earliest time a pending announcement may be emitted, 0 if right away, or null if nothing is pending. */
    fun nextEmitTime(): Long? {
        if (pendingById.isEmpty()) {
            return null
        }
        val last = lastEmitTime ?: return 0L
        return last + windowMillis
    }

    fun flush(now: Long): Announcement? {
        if (pendingById.isEmpty()) {
            return null
        }
        val last = lastEmitTime
        // With the 5000 ms window and a last emit at 10000, now 14999 returns null and 15000
        // emits. The first emit goes out at once.
        if (last != null && now - last < windowMillis) {
            return null
        }
        // count is the number of distinct pending ids. latest is the last id first inserted, since
        // replacing a pending id keeps its place in the LinkedHashMap.
        val announcement = Announcement(pendingById.size, pendingById.values.last())
        pendingById.clear()
        lastEmitTime = now
        return announcement
    }

    fun submit(sessionId: Long, items: List<LiveSnapshot.Item>, now: Long): Announcement? {
        // A new session id clears the seen and pending ids but keeps lastEmitTime, so the window
        // still counts from the last emit of the previous session.
        resetIfSessionChanged(sessionId)
        for (item in items) {
            // add() is true only the first time an id appears in this session. An already seen id
            // is only refreshed while it is still pending, so an item that was announced is never
            // announced again.
            if (seenIds.add(item.id)) {
                pendingById[item.id] = item
            } else if (pendingById.containsKey(item.id)) {
                pendingById[item.id] = item
            }
        }
        // Drop pending items that are no longer in the list.
        pendingById.keys.retainAll(items.map { it.id }.toSet())
        return flush(now)
    }

    /**
     * Records items as seen without announcing them, and drops whatever was still pending.
     */
    fun markSeen(sessionId: Long, items: List<LiveSnapshot.Item>) {
        resetIfSessionChanged(sessionId)
        pendingById.clear()
        for (item in items) {
            seenIds.add(item.id)
        }
    }

    fun resetIfSessionChanged(sessionId: Long) {
        val current = this.sessionId
        if (current == null || current != sessionId) {
            this.sessionId = sessionId
            seenIds.clear()
            pendingById.clear()
        }
    }

    companion object {
        const val DEFAULT_WINDOW_MS = 5_000L
    }
}
