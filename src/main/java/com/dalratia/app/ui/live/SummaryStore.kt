/*
 * Accumulates per-session counts from live snapshots and produces one summary map per session.
 * ingest resets all state when the session id changes. The record methods and summarize ignore any
 * id other than the current one. Caption, translation and moment counts are sets or maps keyed by
 * id, so repeated snapshots of the same items are not counted twice.
 */
package com.dalratia.app.ui.live

import app.velmenex.live.LiveSnapshot

class SummaryStore {
  private var sessionId: Long? = null
  var lastMode = ""
    private set
  private val captionIds = HashSet<Int>()
  private val translatedIds = HashSet<Int>()
  private val failedIds = HashSet<Int>()
  private val momentTags = HashMap<String, String>()
  private var actionCount = 0
  private var readbackCount = 0
  var reported = false
    private set

  fun ingest(snapshot: LiveSnapshot) {
    // Any snapshot from a different session discards everything collected for the previous
    // session.
    if (sessionId == null || sessionId != snapshot.session) {
      reset(snapshot.session)
    }
    lastMode = snapshot.mode
    for (item in snapshot.captions) {
      captionIds += item.seq
      when (item.trState) {
        "ok" -> translatedIds += item.seq
        "failed" -> failedIds += item.seq
        else -> {}
      }
    }
    for (item in snapshot.items) {
      // The first kind seen for a moment id is kept, and later snapshots cannot change it.
      momentTags.putIfAbsent(item.id, item.kind)
    }
  }

  fun recordAction(id: Long) {
    if (sessionId == null || id != sessionId) return
    actionCount++
  }

  fun recordReadback(id: Long) {
    if (sessionId == null || id != sessionId) return
    readbackCount++
  }

  // A readback (a played read-out) counts once its playback, started in this session, stops.
  private var playing = false

  fun markPlaybackStarted(id: Long) {
    if (sessionId == null || id != sessionId) return
    playing = true
  }

  fun markPlaybackStopped(id: Long) {
    if (!playing) return
    playing = false
    recordReadback(id)
  }

  // Returns the counts once per session; later calls for the same session yield null.
  fun summarize(id: Long): Map<String, Long>? {
    val currentId = sessionId
    if (currentId == null || id != currentId) return null
    if (reported) return null
    reported = true
    val counts = LinkedHashMap<String, Long>()
    counts["captions"] = captionIds.size.toLong()
    counts["translations"] = translatedIds.size.toLong()
    counts["translations_failed"] = failedIds.size.toLong()
    counts["moments"] = momentTags.size.toLong()
    // Each kind is counted among the stored moments. For moments tagged code, code and phone, the
    // map gets moments_code 2, moments_phone 1 and 0 for the other kinds. The LinkedHashMap keeps
    // the keys in insertion order.
    for (kind in MOMENT_KINDS) {
      var sum = 0
      for (value in momentTags.values) {
        if (value == kind) {
          sum += 1
        }
      }
      counts["moments_$kind"] = sum.toLong()
    }
    counts["actions"] = actionCount.toLong()
    counts["readbacks"] = readbackCount.toLong()
    return counts
  }

  fun reset(id: Long) {
    sessionId = id
    lastMode = ""
    captionIds.clear()
    translatedIds.clear()
    failedIds.clear()
    momentTags.clear()
    actionCount = 0
    readbackCount = 0
    playing = false
    reported = false
  }

  companion object {
    val MOMENT_KINDS = listOf(
      "code",
      "phone",
      "when",
      "where",
      "amount",
      "person",
      "todo",
      "link"
    )
  }
}
