package com.dalratia.app.ui.live

/** Splits text into the words the board reveals one by one, each with the spaces after it. */
internal object TextSegmenter {
    private val SEGMENT = Regex("\\S+\\s*")

    fun segments(text: String): List<String> = SEGMENT.findAll(text).map { it.value }.toList()
}
