/*
 * Prepares text for matching without keeping any state. It lowercases text and can strip
 * punctuation, splits text into words, pulls quoted values out of {"text": "..."} fragments, and
 * builds sliding windows of a fixed number of words. Words are split on the single space
 * character, not on whitespace in general.
 */
package com.dalratia.app.pipeline.text.embeddings

object TextNormalizer {
    fun normalize(
        text: String,
        stripPunct: Boolean = false
    ): String {
        var t = text.lowercase().trim()
        if (stripPunct) {
            // Keeps Latin and Cyrillic lowercase letters, digits and whitespace, and needs its own
            // case for ё because ё lies outside the а..я range. Every other character becomes a
            // space. The split, filter and join then collapse runs of spaces, so "Hi,  there!"
            // becomes "hi there".
            t = t.map { ch ->
                when {
                    ch in 'a'..'z' -> ch
                    ch in 'а'..'я' -> ch
                    ch == 'ё' -> ch
                    ch in '0'..'9' -> ch
                    ch.isWhitespace() -> ch
                    else -> ' '
                }
            }.joinToString("").split(' ').filter { it.isNotEmpty() }.joinToString(" ")
        }
        return t
    }

    /**
     * Drops the empty pieces left by repeated spaces, so "a  b" gives [a, b].
     */
    fun tokenize(text: String): List<String> = text.split(' ').mapNotNull { it.trim().ifBlank { null } }

    fun extractText(text: String): String {
        val result = StringBuilder()
        var i = 0
        while (i < text.length) {
            // A brace that starts a complete text object is replaced by its quoted value, and
            // scanning resumes after the closing brace. Any other brace is copied as it stands.
            if (text[i] == '{') {
                val field = parseTextField(text, i)
                if (field != null) {
                    result.append(field.second)
                    i = field.first
                    continue
                }
            }
            result.append(text[i])
            i++
        }
        return result.toString().trim()
    }

    /**
     * Returns the index just past the closing brace together with the raw value. It returns null
     * if anything other than whitespace breaks the exact sequence of key, colon, quote, value,
     * quote and brace. For {"text": "hi"} at index 0 it returns (14, hi).
     */
    private fun parseTextField(text: String, startIndex: Int): Pair<Int, String>? {
        var i = startIndex + 1

        fun skipWhitespace() {
            while (i < text.length && text[i].isWhitespace()) i++
        }

        fun consumePrefix(prefix: String): Boolean {
            if (text.startsWith(prefix, i)) {
                i += prefix.length
                return true
            }
            return false
        }

        skipWhitespace()
        if (!consumePrefix("\"text\"")) return null
        skipWhitespace()
        if (!consumePrefix(":")) return null
        skipWhitespace()
        if (!consumePrefix("\"")) return null

        // The value ends at the next quote, so it cannot contain a quote character.
        val valueEnd = text.indexOf('"', i)
        if (valueEnd == -1) return null
        val value = text.substring(i, valueEnd)
        i = valueEnd + 1

        skipWhitespace()
        if (!consumePrefix("}")) return null

        return Pair(i, value)
    }

    fun wordWindows(text: String, windowSize: Int): List<String> {
        if (text.isBlank() || windowSize <= 0) return emptyList()
        val words = text.split(' ').filter { it.isNotEmpty() }
        // No windows are built when there are fewer words than windowSize. Otherwise there are
        // size - windowSize + 1 windows, so 4 words with windowSize 2 give 3.
        if (words.size < windowSize) return emptyList()
        return (0..words.size - windowSize).map { i ->
            words.subList(i, i + windowSize).joinToString(" ")
        }
    }
}
