/*
 * Recovers per-sequence translation results from text that may wrap JSON in other content.
 * findBraceSpans finds balanced brace ranges outside string literals, parseSpans parses the
 * outermost ones that parse, and flattenObjects collects every object nested inside them.
 * extractSegments then picks either the first array stored under KEY_TYPE or all objects that have
 * a seq key. lookupTranslations turns each segment into a (seq, ApplyResult) pair, and gives
 * Failed to any requested seq that has no usable segment.
 */
package com.dalratia.app.pipeline.text.live

import com.dalratia.app.velmenex.impl.live.ApplyResult
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull

object LiveSubtitleParser {
    const val KEY_SEQ = "seq"
    const val KEY_TEXT = "text"
    const val KEY_SAME = "same"
    const val KEY_TYPE = "t"

    const val MAX_INPUT_LENGTH = 32768
    const val MAX_LINE_LENGTH = 400

    @JvmStatic
    fun lookupTranslations(raw: String?, requested: List<Int>): List<Pair<Int, ApplyResult>> {
        // The output follows requested in order and length, duplicates included; the set only
        // speeds up membership checks.
        val fallbackSeqs = requested.toList()
        if (fallbackSeqs.isEmpty()) return emptyList()

        val fallbackSet = fallbackSeqs.toHashSet<Int>()
        val parsedBySeq = HashMap<Int, ApplyResult>()

        if (raw != null) {
            // Truncation can cut an object in half, and any seq inside it then falls back to
            // Failed.
            val safeInput = if (raw.length > MAX_INPUT_LENGTH) raw.substring(0, MAX_INPUT_LENGTH) else raw
            val segments = try {
                extractSegments(safeInput)
            } catch (_: Exception) {
                emptyList()
            }

            for (segment in segments) {
                val pair = try {
                    toTranslationPair(segment)
                } catch (_: Exception) {
                    null
                } ?: continue

                val (seq, result) = pair
                // Only requested seqs are kept, and the first segment for a seq wins.
                if (seq !in fallbackSet || parsedBySeq.containsKey(seq)) continue

                parsedBySeq[seq] = result
            }
        }

        // For example, requested [3, 5] with only 5 parsed gives [(3, Failed), (5, result of 5)].
        return fallbackSeqs.map { seq ->
            seq to (parsedBySeq[seq] ?: ApplyResult.Failed)
        }
    }

    fun extractSegments(raw: String): List<JsonElement> {
        val spans = parseSpans(raw)
        val jsonObjects = flattenObjects(spans)

        for (jsonObject in jsonObjects) {
            // Array elements are returned unchecked; toTranslationPair later drops the ones that
            // are not objects.
            val arr = jsonObject[KEY_TYPE] as? JsonArray
            if (arr != null) return arr
        }

        // Fallback: every object with a seq key, nested ones included, in document order.
        val out = mutableListOf<JsonElement>()
        for (jsonObject in jsonObjects) {
            if (jsonObject.containsKey(KEY_SEQ)) out.add(jsonObject)
        }
        return out
    }

    fun toTranslationPair(element: JsonElement): Pair<Int, ApplyResult>? {
        val obj = element as? JsonObject ?: return null
        val prim = obj[KEY_SEQ] as? JsonPrimitive ?: return null
        // A quoted number such as "5" is rejected, so seq must be a numeric literal that fits in
        // an Int.
        if (prim.isString) return null

        val seq = prim.intOrNull ?: return null

        val sameValue = obj[KEY_SAME] as? JsonPrimitive
        // Only the boolean literal true counts, and it takes priority over any text.
        if (sameValue != null && !sameValue.isString && sameValue.booleanOrNull == true) {
            return seq to ApplyResult.Same
        }

        val textElement = obj[KEY_TEXT] as? JsonPrimitive ?: return null
        if (!textElement.isString) return null

        val cleaned = textElement.content.trim()
        // Whitespace-only text yields null, so that seq ends up as Failed.
        if (cleaned.isEmpty()) return null

        // Trimmed again because the cut can leave trailing whitespace.
        return seq to ApplyResult.Ok(truncateText(cleaned).trim())
    }

    fun truncateText(s: String): String {
        return if (s.length <= MAX_LINE_LENGTH) s
        else {
            // If the 400th char is a high surrogate, the cut happens at 399 so no half surrogate
            // pair remains.
            val end = if (s[MAX_LINE_LENGTH - 1].isHighSurrogate()) MAX_LINE_LENGTH - 1 else MAX_LINE_LENGTH
            s.substring(0, end)
        }
    }

    fun parseSpans(raw: String): List<JsonElement> {
        val out = mutableListOf<JsonElement>()
        var coveredUntil = -1
        for (span in findBraceSpans(raw)) {
            // Spans arrive sorted by start, so spans inside a parsed span are skipped.
            // coveredUntil only advances on a successful parse, so inner spans of a failed outer
            // span are still tried.
            if (span.first <= coveredUntil) continue
            if (!isValueEnd(raw, span.first)) continue
            val sub = raw.substring(span.first, span.last + 1)
            val node = parseJson(sub) ?: continue
            out.add(node)
            coveredUntil = span.last
        }
        return out
    }

    fun parseJson(s: String): JsonElement? {
        return try {
            if (s.isEmpty()) null else Json.Default.parseToJsonElement(s)
        } catch (_: Exception) {
            null
        }
    }

    // True when the first non-whitespace character after the opening brace starts a key or closes the object.
    fun isValueEnd(raw: String, start: Int): Boolean {
        var i = start + 1
        val len = raw.length
        while (i < len && raw[i].isWhitespace()) {
            i++
        }
        // For example, "{ \"a\":1}" gives true, while "{1}" or a brace at the very end gives
        // false.
        return i < len && (raw[i] == '"' || raw[i] == '}')
    }

    // Depth-first walk that collects every JsonObject in document order.
    fun flattenObjects(spans: List<JsonElement>): List<JsonObject> {
        val out = mutableListOf<JsonObject>()
        val stack = ArrayList<JsonElement>()
        // Pushing in reverse makes pops come out in original order, with each parent emitted
        // before its children.
        for (span in spans.asReversed()) stack.add(span)

        while (stack.isNotEmpty()) {
            when (val node = stack.removeAt(stack.size - 1)) {
                is JsonObject -> {
                    out.add(node)
                    for (value in node.values.reversed()) stack.add(value)
                }
                is JsonArray -> {
                    for (item in node.asReversed()) stack.add(item)
                }
                else -> Unit
            }
        }
        return out
    }

    // Index ranges of balanced {...} pairs, ignoring braces inside string literals, sorted by start.
    fun findBraceSpans(raw: String): List<IntRange> {
        val openStack = ArrayList<Int>()
        val out = mutableListOf<IntRange>()
        var inString = false
        var escaped = false

        for (i in raw.indices) {
            val c = raw[i]
            if (inString) {
                if (escaped) {
                    escaped = false
                } else if (c == '\\') {
                    escaped = true
                } else if (c == '"') {
                    inString = false
                }
                continue
            }

            when {
                // Quotes outside any open brace are ignored, so stray quotes in surrounding text
                // don't hide later braces.
                c == '"' -> {
                    if (openStack.isNotEmpty()) {
                        inString = true
                    }
                }

                c == '{' -> openStack.add(i)
                c == '}' -> {
                    // An unmatched '}' is ignored, and an unclosed '{' never produces a span.
                    if (openStack.isNotEmpty()) {
                        val start = openStack.removeAt(openStack.size - 1)
                        out.add(IntRange(start, i))
                    }
                }
            }
        }

        // Spans are recorded in closing order, inner first. For "{{}}" that is 1..2 then 0..3, and
        // sorting gives 0..3 then 1..2.
        if (out.size > 1) out.sortWith(compareBy { it.first })
        return out
    }
}
