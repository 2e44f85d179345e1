/*
 * Keeps an ordered, capacity-bounded list of settled entries built from a stream of tokenizer
 * results, one stream per key. update compares each result with the one it replaces, and on a
 * significant change appends the replaced text as the newest entry. Each change to the entries or
 * to focusIndex bumps revision, and a new key clears the state just as reset does.
 */
package com.dalratia.app.ui.live

import app.velmenex.live.TextMatcher
import com.dalratia.app.ui.live.MarkupModel.Parser

class BoardState(
    private val capacity: Int = DEFAULT_CAPACITY,
) {
    class Entry(
        var text: String,
        val kind: Tokenizer.Kind,
    )

    /**
     * MIN_VALUE stands for no key seen yet, so the first update with any other key starts a fresh
     * stream.
     */
    private var lastKey = Long.MIN_VALUE
    private var current: Tokenizer.Result? = null
    private val entries = mutableListOf<Entry>()

    var focusIndex: Int = 0
        private set

    var revision: Int = 0
        private set

    fun reset() {
        entries.clear()
        current = null
        lastKey = Long.MIN_VALUE
        focusIndex = 0
        revision++
    }

    fun getTexts(): List<String> = entries.map { it.text }

    fun getPairs(): List<Pair<Tokenizer.Kind, String>> = entries.map { it.kind to it.text }

    fun update(
        key: Long,
        next: Tokenizer.Result?,
        live: Boolean = true,
    ): String? {
        if (key != lastKey) {
            lastKey = key
            current = null
            entries.clear()
            focusIndex = 0
            revision++
        }
        if (current?.kind == next?.kind && current?.text == next?.text) return null
        val previous = current
        current = next
        // Drops older entries holding the incoming text so it does not show twice while it is the
        // current result.
        if (next != null && entries.removeAll { it.text == next.text }) revision++

        val finalize = previous != null && isSignificantChange(previous, next, live)
        // Only a live, non-settling step from one focus result to another gives a nonzero
        // focusIndex; every other case resets it to 0.
        val newFocus =
            if (!finalize && live && previous != null && next != null &&
                previous.kind == Tokenizer.Kind.FOCUS && next.kind == Tokenizer.Kind.FOCUS
            ) {
                wordOverlap(previous.text, next.text)
            } else {
                0
            }
        if (newFocus != focusIndex) {
            focusIndex = newFocus
            revision++
        }

        var anchor: Entry? = null
        if (finalize && previous != null) {
            // Removing equal texts first leaves a single entry for the replaced text once it is
            // appended as the newest.
            entries.removeAll { it.text == previous.text }
            anchor = Entry(previous.text, previous.kind)
            entries += anchor
            revision++
        }
        if (next?.kind == Tokenizer.Kind.TRANSLATION) dropOverlap(next.text)

        while (entries.size > capacity) {
            entries.removeAt(0)
            revision++
        }

        // Returns the appended text only if capacity trimming or dropOverlap has not already
        // removed it.
        return anchor?.takeIf { it in entries }?.text
    }

    /**
     * Finds the last word of b that also occurs in a and returns its position plus one, capped
     * below b's word count: a = "hello big world" and b = "hello big new day" give 2, and a match
     * on b's last word gives size - 1.
     */
    private fun wordOverlap(
        a: String,
        b: String,
    ): Int {
        val akeys = Parser.tokenize(a).toHashSet()
        val bw = Parser.tokenize(b)
        if (bw.size < 2) return 0
        for (i in bw.indices.reversed()) {
            if (bw[i] in akeys) return (i + 1).coerceAtMost(bw.size - 1)
        }
        return 0
    }

    /**
     * Case order matters: a failed or blank previous result never settles, a cleared result always
     * does, a change of kind settles whenever the text differs, and a translation settles only
     * when the new text no longer extends it.
     */
    private fun isSignificantChange(
        a: Tokenizer.Result,
        b: Tokenizer.Result?,
        live: Boolean,
    ): Boolean =
        when {
            a.kind == Tokenizer.Kind.FAILED || a.text.isBlank() -> false
            b == null -> true
            a.text == b.text -> false
            a.kind != b.kind -> a.text != b.text
            a.kind == Tokenizer.Kind.TRANSLATION -> !b.text.startsWith(a.text)
            live -> !TextMatcher.matches(a.text, b.text)
            else -> Tokenizer.overlap(a.text, b.text) == 0
        }

    // Cuts from the last translation entry the trailing words that the new translation text starts with.
    private fun dropOverlap(source: String) {
        val t = entries.indexOfLast { it.kind == Tokenizer.Kind.TRANSLATION }
        if (t < 0) return
        val s = entries[t].text
        val needle = source.removePrefix(ELLIPSIS).trimStart().toString()

        for (i in s.indices) {
            if (i > 0 && !s[i - 1].isWhitespace()) continue
            val tail = s.substring(i).trimEnd().toString()
            if (tail.isEmpty() || !needle.startsWith(tail)) continue
            if (needle.length > tail.length && !needle[tail.length].isWhitespace()) continue

            val rem = s.substring(0, i).trim().toString().takeIf { it.isNotEmpty() && it != ELLIPSIS }

            if (rem == null) entries.removeAt(t) else entries[t].text = rem
            revision++
            return
        }
    }

    companion object {
        const val DEFAULT_CAPACITY = 40

        const val ELLIPSIS = "\u2026"
    }
}
