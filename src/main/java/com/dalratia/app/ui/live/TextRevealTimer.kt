package com.dalratia.app.ui.live

/**
 * Adaptive text-reveal timer that tracks how long text chunks take to stabilize.
 *
 * Uses an exponential moving average of the time between consecutive _changes_ to the text value
 * (not between calls to [setText]). This avoids counting repeated events (e.g. draw callbacks) and
 * only adapts to the actual rate at which the source text provides new content.
 *
 * The maximum time allocated to stream a chunk of text is capped to prevent excessively slow
 * animation when the text changes infrequently.
 */
internal class TextRevealTimer(
  private val minDelay: Long = MIN_CHUNK_MS,
  private val maxDelay: Long = MAX_CHUNK_MS,
) {
  companion object {
    const val MIN_CHUNK_MS = 300L
    const val MAX_CHUNK_MS = 4500L
    const val INITIAL_CHUNK_MS = 2000L
    private val WORD_BREAKS = charArrayOf(' ', '\n')
  }

  var text: String = ""
    private set

  private var lastChangeTime: Long? = null
  private var revealIndex = 0
  private var lastTimestamp = 0L
  private var durationMs = 0L
  private var smoothedDelay = INITIAL_CHUNK_MS.toDouble()

  private fun commonPrefixLength(a: String, b: String): Int {
    val limit = minOf(a.length, b.length)
    var i = 0
    while (i < limit && a[i] == b[i]) i++
    return i
  }

  /**
   * Updates the tracked text value. When the text grows beyond the common prefix, the smoothed delay
   * is adjusted based on the time elapsed since the last change, clamped to twice [maxDelay].
   *
   * The current reveal progress is snapshotted immediately before reassigning [text] so the
   * revealed prefix does not jump when the new string is longer.
   *
   * @param newText The latest text value.
   * @param currentTime The current timestamp in milliseconds.
   */
  fun setText(newText: String, currentTime: Long) {
    if (newText == text) return

    // Must be read before text is replaced, because revealedIndexAt measures the current text.
    val currentRevealed = revealedIndexAt(currentTime)

    // Only the part shared with the previous text can stay revealed.
    val commonPrefixLength = commonPrefixLength(text, newText)
    // Only growth past the shared prefix counts as a change, and the first change only records its
    // time.
    if (newText.length > commonPrefixLength && lastChangeTime != null) {
      val delta = currentTime - lastChangeTime!!
      smoothedDelay = (smoothedDelay + delta.coerceIn(0, maxDelay * 2)) / 2
    }
    if (newText.length > commonPrefixLength) {
      lastChangeTime = currentTime
    }

    // Edits before the revealed point pull the reveal back to the shared prefix.
    revealIndex = minOf(currentRevealed, commonPrefixLength)
    text = newText
    lastTimestamp = currentTime
    durationMs = smoothedDelay.toLong().coerceIn(minDelay, maxDelay)
  }

  /**
   * Removes the first [charCount] characters while preserving the reveal progress and the remaining
   * reveal duration for the rest of the text.
   */
  fun consumePrefix(charCount: Int, currentTime: Long) {
    if (charCount <= 0 || text.isEmpty()) return
    val consumed = charCount.coerceAtMost(text.length)
    val currentRevealed = revealedIndexAt(currentTime)
    // Taken before lastTimestamp is reset, so the rest of the text still finishes at the old end
    // time.
    val remainingDuration = (lastTimestamp + durationMs - currentTime).coerceAtLeast(0L)
    text = text.substring(consumed)
    revealIndex = (currentRevealed - consumed).coerceAtLeast(0)
    lastTimestamp = currentTime
    durationMs = remainingDuration
  }

  /**
   * Calculates how many characters should be revealed at the given time, snapped to word
   * boundaries.
   *
   * @param currentTime The current timestamp in milliseconds.
   * @return The number of leading characters that should be displayed.
   */
  fun revealedIndexAt(currentTime: Long): Int {
    val textLen = text.length
    if (revealIndex >= textLen) return textLen
    val duration = durationMs
    // A zero duration, such as one left after a late consumePrefix, reveals everything at once.
    if (duration <= 0L) return textLen

    val progress = (currentTime - lastTimestamp).toDouble() / duration
    if (progress >= 1.0) return textLen

    // Collects the end index of each word after revealIndex, so the reveal always stops on a word
    // end.
    val breaks = ArrayList<Int>()
    var i = revealIndex
    while (i < textLen) {
      while (i < textLen && text[i] in WORD_BREAKS) i++
      if (i >= textLen) break
      while (i < textLen && text[i] !in WORD_BREAKS) i++
      breaks += i
    }

    // Because progress < 1, the index stays below breaks.size. For example, 4 words at 0.6
    // progress give 2, the end of the second word. A time before lastTimestamp stays at
    // revealIndex.
    val positionIndex = (progress.coerceAtLeast(0.0) * breaks.size).toInt()
    return if (positionIndex == 0) revealIndex else breaks[positionIndex - 1]
  }

  /** Whether the whole current [text] is already revealed at [currentTime]. */
  fun isFullyRevealed(currentTime: Long): Boolean = revealedIndexAt(currentTime) >= text.length
}
