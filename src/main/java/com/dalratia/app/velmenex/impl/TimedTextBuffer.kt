/*
 * Keeps a rolling log of timed text lines, each with an index that starts at 1 and keeps
 * increasing until clear(). add splits the text into words and can drop leading words that repeat
 * the end of the previous line. It then stores the rest joined by single spaces and trims the
 * oldest lines once the total length passes maxBufferChars. Callers read text by time window with
 * textSince, or save lastIndex() and later pass it to formatRange to get only newer lines.
 */
package com.dalratia.app.velmenex.impl

class TimedTextBuffer {
    companion object {
        private val WHITESPACE = Regex("\\s+")

        /**
         * Caps the longest overlap tried, so only the last 12 words of the previous line are
         * compared.
         */
        const val maxMatchWords: Int = 12

        const val minOverlapWords: Int = 2

        /**
         * Shifted matches (offset or skipped words) need minMatchWords + 1 = 3 words.
         */
        const val minMatchWords: Int = 2

        /**
         * Counts only stored line text; the separators added when joining are not included.
         */
        const val maxBufferChars: Int = 40_000
    }

    class TimedLine(val index: Int, val timeMs: Long, val text: String)

    private val lines = ArrayList<TimedLine>()

    private var nextIndex: Int = 1

    fun add(
        text: String,
        timeMs: Long,
        dropOverlap: Boolean = true,
    ): Boolean {
        val words =
            text
                .trim()
                .split(WHITESPACE)
                .filter { it.isNotEmpty() }
        val previous = lines.lastOrNull()
        val keptWords = if (previous == null || !dropOverlap) words else dropOverlap(previous.text, words)
        // Empty input or a line that fully repeats the previous tail adds nothing and consumes no
        // index.
        if (keptWords.isEmpty()) return false

        lines.add(
            TimedLine(
                index = nextIndex++,
                timeMs = timeMs,
                text = keptWords.joinToString(" "),
            ),
        )

        var totalChars = lines.sumOf { it.text.length }
        // Oldest lines go first, and the newest line is always kept even if it alone exceeds the
        // limit.
        while (totalChars > maxBufferChars && lines.size > 1) {
            totalChars -= lines.removeAt(0).text.length
        }
        return true
    }

    fun textSince(
        startTimeMs: Long,
        endTimeMs: Long,
    ): String {
        // Both bounds are inclusive, and the lines are joined with spaces.
        return lines.filter { it.timeMs >= startTimeMs && it.timeMs <= endTimeMs }.joinToString(" ") { it.text }
    }

    fun formatRange(
        startIndex: Int,
        endIndex: Int,
    ): String =
        lines.filter { it.index > startIndex && it.index <= endIndex }.joinToString("\n") { line ->
            "[${formatTime(line.timeMs)}] ${line.text}"
        }

    /**
     * Returns 0 when empty, which pairs with the exclusive start of formatRange.
     */
    fun lastIndex(): Int = lines.lastOrNull()?.index ?: 0

    fun last(): TimedLine? = lines.lastOrNull()

    fun clear() {
        lines.clear()
        nextIndex = 1
    }

    private fun formatTime(timeMs: Long): String {
        // For example, 125_000 ms gives "2:05"; minutes are not rolled into hours.
        val totalSeconds = timeMs / 1_000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return "%d:%02d".format(minutes, seconds)
    }

    // Drops the leading words of the new line that repeat the tail of the previous line.
    private fun dropOverlap(
        previousText: String,
        currentWords: List<String>,
    ): List<String> {
        // Comparison ignores case and non-alphanumerics, so "Park," matches "park".
        val previousWords =
            previousText.split(WHITESPACE).filter { it.isNotEmpty() }.map(::normalize)
        val current = currentWords.map(::normalize)
        val maxWords = minOf(maxMatchWords, previousWords.size, current.size)
        // Tries the longest overlap first so the largest repeat is removed.
        for (matchSize in maxWords downTo minOverlapWords) {
            // Allows the matched tail to end up to 2 words before the previous line's end, and the
            // match to start up to 2 words into the new line.
            for (previousEndOffset in 0..2) {
                if (matchSize + previousEndOffset > previousWords.size) continue

                val previousTail =
                    previousWords.subList(
                        previousWords.size - previousEndOffset - matchSize,
                        previousWords.size - previousEndOffset,
                    )
                for (currentStart in 0..2) {
                    if (currentStart + matchSize > current.size) continue

                    val isFuzzyMatch =
                        matchSize >=
                            (if (previousEndOffset == 0 && currentStart == 0) {
                                minOverlapWords
                            } else {
                                minMatchWords + 1
                            })

                    if (isFuzzyMatch &&
                        current.subList(
                            currentStart,
                            currentStart + matchSize,
                        ) == previousTail
                    ) {
                        // Also drops any skipped leading words and returns the original
                        // unnormalized words. For example, "went to the park" then "the park
                        // today" yields ["today"].
                        return currentWords.drop(currentStart + matchSize)
                    }
                }
            }
        }

        return currentWords
    }

    private fun normalize(word: String): String = word.lowercase().filter { it.isLetterOrDigit() }
}
