/*
 * Keeps a main-thread list of text listeners with a flag other threads can read, and cuts long
 * live text down to its recent tail. Callers add or remove listeners, push text through
 * notifyListeners, and use splitText to get the kept text with its start offset.
 */
package com.dalratia.app.ui.live

import androidx.annotation.MainThread

object LiveTextSplitter {
    const val DEFAULT_MAX_LENGTH = 900
    const val DEFAULT_CUT_OFFSET = 450

    private val listeners = mutableListOf<TextListener>()
    /**
     * Volatile so that isActive can be read off the main thread while the list itself changes only
     * on the main thread.
     */
    @Volatile
    private var hasListeners = false

    interface TextListener {
        fun onText(text: String)
    }

    @MainThread
    fun addListener(listener: TextListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        hasListeners = true
    }

    fun isActive(): Boolean = hasListeners

    @MainThread
    fun notifyListeners(text: String) {
        // Iterates over a copy, so a listener can remove itself inside onText without breaking the
        // loop.
        listeners.toList().forEach { listener -> listener.onText(text) }
    }

    @MainThread
    fun removeListener(listener: TextListener) {
        listeners.remove(listener)
        hasListeners = listeners.isNotEmpty()
    }

    // Keeps only the tail of a long text, starting after a space where one is found,
    // and returns it together with its start offset.
    fun splitText(
        text: String,
        start: Int,
        maxLength: Int = DEFAULT_MAX_LENGTH,
        cutOffset: Int = DEFAULT_CUT_OFFSET
    ): Pair<String, Int> {
        var cutStart = start
        // A start past the end, for example 50 on a 20-character text, is treated as 0.
        if (text.length < cutStart) {
            cutStart = 0
        }
        // Example: length 1000, start 0 gives 1000 > 900, so the cut moves to 550 and then past
        // the first space at or after it; the returned offset is taken before trimming.
        if (text.length - cutStart > maxLength) {
            cutStart = text.length - cutOffset
            val space = text.indexOf(' ', cutStart)
            if (space >= 0) {
                cutStart = space + 1
            }
        }
        return text.substring(cutStart).trim() to cutStart
    }
}
