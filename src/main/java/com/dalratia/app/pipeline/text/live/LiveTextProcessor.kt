package com.dalratia.app.pipeline.text.live

import com.dalratia.app.velmenex.impl.live.LiveCallModel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Parses the live model's JSON response into a focus text and a list of
 * [LiveCallModel.Operation]s, and shapes the focus for display.
 *
 * Models may wrap the JSON in prose or code fences. When no usable JSON object can be
 * recovered, the reply is used as a plain-text focus.
 */
object LiveTextProcessor {

    /** Hard cap on the whole shaped focus body. */
    const val MAX_BLOCK_CHARS = 600

    /**
     * Upper bound on the rows kept in the shaped focus body. Blank lines and table
     * separator rows are not counted.
     */
    private const val MAX_TABLE_LINES = 16

    /** Longest focus accepted by [normalizeRaw]. */
    private const val MAX_RAW_LENGTH = 1_500

    /** A reply that is only this token (case-insensitive) yields no focus. */
    private const val NO_CHANGE_TOKEN = "NO_CHANGE"

    /** Horizontal ellipsis appended when a line is cut at a word boundary. */
    private const val ELLIPSIS = "\u2026"

    /** Sentence-ending punctuation (ASCII, ellipsis, CJK fullwidth). */
    private const val SENTENCE_END_CHARS = ".!?\u2026\u3002\uff01\uff1f"

    /** Closing quotes/brackets that may trail a sentence-ending mark. */
    private const val CLOSING_CHARS = "\"'\u201d\u2019)]\u00bb"

    /** A kept ISO code is a short locale tag; anything longer is treated as junk. */
    private const val MAX_ISO_LENGTH = 40

    /**
     * Backtick/quote/dot/typographic-quote noise that [parseFallback] trims, together
     * with whitespace, from both ends of a reply before checking for `NO_CHANGE`.
     */
    private const val TRAILING_NOISE_CHARS = "`\"'.\u201c\u201d"

    private val JSON_PARSER = Json

    /** Shared null hint for a missing, JSON-null or blank ISO field. */
    private val NO_ISO = TextValue(null)

    /** Outcome of parsing one streamed response. */
    data class Result(
        /** False only for [EMPTY], i.e. when the response could not be parsed. */
        val isObject: Boolean,
        /** Shaped focus text, or null if absent/unusable. */
        val focus: String?,
        /** Validated ops, in order. */
        val ops: List<LiveCallModel.Operation>,
        /** Raw op objects the model emitted (before validation). */
        val received: Int,
        /** Ops dropped for missing fields, unknown op/kind, or bad iso. */
        val dropped: Int,
    ) {
        companion object {
            val EMPTY = Result(isObject = false, focus = null, ops = emptyList(), received = 0, dropped = 0)
        }
    }

    fun parseResponse(raw: String?, plainText: Boolean = false): Result {
        // A StackOverflowError is an Error, not an Exception, so it is caught separately.
        return try {
            val root = raw?.let { parseJsonObject(it) } ?: return Result.EMPTY
            buildResult(root, plainText)
        } catch (_: Exception) {
            Result.EMPTY
        } catch (_: StackOverflowError) {
            Result.EMPTY
        }
    }

    /**
     * The focus body, raw-textual fallback for replies that are not the expected model
     * object. Trims noise, honors `NO_CHANGE`, and shapes the body into a line grid.
     * Handles several shapes:
     * - A reply that is only `NO_CHANGE` (case-insensitive, ignoring surrounding quotes,
     *   dots and whitespace) -> no focus.
     * - A JSON object with a string `focus`, even if wrapped in a fence.
     * - Otherwise the raw reply is presented as plain text with no ops.
     */
    fun parseFallback(raw: String?, plainText: Boolean = false): Result {
        return try {
            val text = stripCodeFence(raw?.trim().orEmpty())

            // A JSON object with a usable focus is handled as a normal response.
            val object_ = text.takeIf { it.startsWith("{") }?.let { parseResponse(it, plainText) }
                ?.takeIf { it.isObject && it.focus != null }
            if (object_ != null) return object_

            // The noise-trimmed text is used only for the NO_CHANGE and empty checks; the
            // untrimmed text is what gets shaped.
            val cleaned = text.trim { it.isWhitespace() || it in TRAILING_NOISE_CHARS }
            if (cleaned.isEmpty() || cleaned.equals(NO_CHANGE_TOKEN, ignoreCase = true)) {
                // isObject is true here so callers can tell a deliberate no-change from EMPTY,
                // which means the reply could not be handled.
                return Result(isObject = true, focus = null, ops = emptyList(), received = 0, dropped = 0)
            }
            val shaped = if (plainText) normalizeRaw(text) else wrapLines(text)
            Result(isObject = true, focus = shaped, ops = emptyList(), received = 0, dropped = 0)
        } catch (_: Exception) {
            Result.EMPTY
        } catch (_: StackOverflowError) {
            Result.EMPTY
        }
    }

    /** Remaining body budget after the chars already [used]. */
    private fun remainingBudget(used: IntArray): Int = MAX_BLOCK_CHARS - 1 - used[0]

    private fun buildResult(root: JsonObject, plainText: Boolean): Result {
        val focus = root["focus"]?.stringValue()
        val shapedFocus = if (focus == null) null else {
            if (plainText) normalizeRaw(focus) else wrapLines(focus)
        }
        val rawOps = root["ops"] as? JsonArray
        val ops = buildList {
            rawOps?.forEach { parseOperation(it)?.let(::add) }
        }
        // received counts every array element, including non-objects, so dropped covers those too.
        // A missing or non-array ops field gives 0 for both.
        val received = rawOps?.size ?: 0
        return Result(
            isObject = true,
            focus = shapedFocus,
            ops = ops,
            received = received,
            dropped = received - ops.size,
        )
    }

    /**
     * Plain-text body: the trimmed text, or null when it is empty or longer than
     * [MAX_RAW_LENGTH]. Unlike [wrapLines] it neither wraps paragraphs nor handles tables.
     */
    fun normalizeRaw(raw: String): String? {
        val text = raw.trim()
        if (text.isEmpty() || text.length > MAX_RAW_LENGTH) return null
        return text
    }

    /**
     * Trims every line, collapses runs of blank lines to a single one and drops trailing
     * blanks, then keeps as many lines as fit the [MAX_BLOCK_CHARS] budget and the
     * [MAX_TABLE_LINES] row cap.
     */
    fun wrapLines(raw: String): String? {
        val lines = ArrayList<String>()
        for (line in raw.lines()) {
            val trimmed = line.trim()
            // A blank line is kept only right after a non-blank one, so leading blanks vanish and
            // runs of blanks collapse to one.
            if (trimmed.isNotEmpty() || (lines.isNotEmpty() && lines.last().isNotEmpty())) {
                lines.add(trimmed)
            }
        }
        while (lines.isNotEmpty() && lines.last().isEmpty()) lines.removeAt(lines.lastIndex)

        val out = ArrayList<String>()
        // used[0] always equals the length of the joined output so far. Each kept line adds its
        // length plus one newline, and starting at -1 cancels the newline the first line never
        // gets. remainingBudget is then 599 - used, so a line fits when joined + 1 + line <= 600.
        // After a 100-char first line, the next line may be up to 499 chars.
        val used = intArrayOf(-1) // budget counts joining newlines; first line is free
        var tableRows = 0
        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            if (line.isEmpty()) {
                // A blank line costs one budget char but no row.
                if (remainingBudget(used) < 1) break
                out.add(line)
                used[0] += 1
                i++
                continue
            }
            if (tableRows >= MAX_TABLE_LINES) break

            // GFM tables: take the header, the separator and as many rows as fit under
            // both the row cap and the char budget; stop after a table that did not fit whole.
            if (i + 1 < lines.size && line.contains('|') && isTableSeparator(lines[i + 1])) {
                var end = i + 2
                while (end < lines.size && lines[end].isNotEmpty() && '|' in lines[end]) end++
                var blockChars = line.length + 1 + lines[i + 1].length + 1
                var take = 0
                var j = i + 2
                // blockChars charges one newline per table line, one more than the joined text
                // gains when out is empty, hence the +1 on the budget side. The row test counts
                // the header plus the candidate row. With tableRows = 10, up to 5 body rows are
                // taken, bringing the count to 16.
                while (j < end && tableRows + 1 + take + 1 <= MAX_TABLE_LINES && blockChars + lines[j].length + 1 <= remainingBudget(used) + 1) {
                    blockChars += lines[j].length + 1; take++; j++
                }
                // When no body row fits, the header and separator are never emitted alone, and the
                // table ends the output.
                if (take != 0) {
                    lines.subList(i, i + 2 + take).forEach(out::add) // header + separator + rows
                    used[0] += blockChars
                    tableRows += take + 1 // the separator is not counted as a row
                    i += 2 + take
                    // Scanning continues only after a table taken up to its last row; a partly
                    // taken one falls through to the break.
                    if (i >= end) continue
                }
                break // budget/row cap hit in the table: stop here
            }

            // Plain prose line: kept whole if it fits the remaining budget, else cut and
            // the rest left unrendered.
            val budget = remainingBudget(used)
            if (line.length <= budget) {
                out.add(line)
                used[0] += line.length + 1
                tableRows++
                i++
                continue
            }

            // Prefer ending on a complete sentence; otherwise cut at a word boundary and
            // mark the cut with a trailing ellipsis.
            val sentences = truncateAtSentence(line, budget)
            val kept = sentences.ifEmpty {
                // The ellipsis length is reserved up front so the cut text plus its mark still
                // fits the budget.
                truncateAtWord(line, budget - ELLIPSIS.length)
            }
            if (kept.isNotEmpty()) out.add(if (sentences.isEmpty()) kept + ELLIPSIS else kept)
            // Nothing after a cut line is rendered, even if later lines are short.
            break
        }
        // Drop trailing blank lines.
        while (out.isNotEmpty() && out.last().isEmpty()) out.removeAt(out.lastIndex)
        val joined = out.joinToString("\n")
        // An empty result is reported as no focus.
        return joined.ifEmpty { null }
    }

    /** Longest prefix ending at a whole sentence of at most [maxLen] chars, or ""
     *  when even the first sentence overflows the budget. */
    private fun truncateAtSentence(line: String, maxLen: Int): String {
        var cut = 0
        var i = 0
        while (i < line.length) {
            if (line[i] in SENTENCE_END_CHARS) {
                var end = i + 1
                while (end < line.length && line[end] in CLOSING_CHARS) end++
                if (end > maxLen) break // adding anything more only grows `end`
                // A mark counts only when followed by whitespace or the line end, so "3.5" does
                // not split. With "Hi. There!" and maxLen 5 the result is "Hi.".
                if (end == line.length || line[end].isWhitespace()) cut = end
            }
            i++
        }
        return line.substring(0, cut).trimEnd()
    }

    /** Longest prefix that fits [maxLen] without splitting the final word, falling back
     *  to a hard cut for the single over-long word case so the glance is never blank. */
    private fun truncateAtWord(line: String, maxLen: Int): String {
        if (maxLen <= 0) return ""
        if (line.length <= maxLen) return line
        // Here line.length > maxLen, so line[maxLen] exists. Whitespace at index maxLen means the
        // first maxLen chars end on a whole word. Index 0 is not tried, so a line with no inner
        // space gets a hard cut.
        val cut = (maxLen downTo 1).firstOrNull { line[it].isWhitespace() }
        return if (cut != null) line.substring(0, cut).trimEnd() else truncate(line, maxLen)
    }

    /** A markdown table delimiter row: `|`, `-`, `:`, spaces and tabs, with at least one `-`. */
    private fun isTableSeparator(line: String): Boolean =
        '-' in line && line.all { it == '|' || it == '-' || it == ':' || it == ' ' || it == '\t' }

    /** Hard cut at [maxLen] chars that never splits a surrogate pair. */
    private fun truncate(s: String, maxLen: Int): String {
        if (s.length <= maxLen) return s
        var end = maxLen
        // Dropping a trailing high surrogate keeps the cut from leaving half a pair. This needs
        // maxLen >= 1, which both callers ensure.
        if (s[maxLen - 1].isHighSurrogate()) end = maxLen - 1
        return s.substring(0, end).trimEnd()
    }

    /**
     * Parses one op object into a [LiveCallModel.Operation], or null when it is unusable.
     */
    private fun parseOperation(element: JsonElement?): LiveCallModel.Operation? {
        val obj = element as? JsonObject ?: return null

        val op = obj["op"]?.stringValue() ?: return null
        val id = obj["id"]?.stringValue() ?: return null
        val lid = LiveCallModel.Id.of(id)
        return when (op) {
            "add" -> parseEntry(obj)?.let { LiveCallModel.Operation.Add(lid, it) }
            "update" -> parseEntry(obj)?.let { LiveCallModel.Operation.Update(lid, it) }
            "remove" -> LiveCallModel.Operation.Remove(lid)
            else -> null // unknown op kinds are dropped
        }
    }

    private fun parseEntry(obj: JsonObject): LiveCallModel.Entry? {
        val kindKey = obj["kind"]?.stringValue() ?: return null
        val kind = LiveCallModel.Kind.fromKey(kindKey) ?: return null

        val value = obj["value"]?.stringValue()?.trim() ?: return null
        // The value must be 1 to 80 chars after trimming.
        if (value.isEmpty() || value.length > 80) return null
        // A missing label is empty; a label that is not a string drops the op.
        val labelElement = obj["label"]
        val label = if (labelElement == null) "" else labelElement.stringValue()?.trim() ?: return null

        // Junk in either ISO field drops the whole op.
        val iso = parseIsoCode(obj["iso"]) ?: return null
        val endIso = parseIsoCode(obj["end_iso"]) ?: return null
        return LiveCallModel.Entry(
            kind = kind,
            // The label is capped at 24 chars.
            label = truncate(label, 24),
            value = value,
            iso = iso.value,
            endIso = endIso.value,
        )
    }

    /** A parsed ISO code; a null [value] is a legitimate null hint. */
    private class TextValue(val value: String?)

    /**
     * The ISO code to stamp on an entry. A missing/null (or JSON-null) field is a
     * legitimate null hint; junk, a non-primitive, or an over-long value returns null
     * and drops the whole op.
     */
    private fun parseIsoCode(element: JsonElement?): TextValue? {
        /**
         * Returning NO_ISO rather than null keeps "no hint" apart from "invalid", which drops the
         * op.
         */
        if (element == null || element is JsonNull) return NO_ISO
        val raw = element.stringValue() ?: return null
        val trimmed = raw.trim()
        if (trimmed.length > MAX_ISO_LENGTH) return null
        return if (trimmed.isEmpty()) NO_ISO else TextValue(trimmed)
    }

    /** The string content of a non-null JSON string primitive, else null. */
    private fun JsonElement.stringValue(): String? {
        val primitive = this as? JsonPrimitive ?: return null
        if (primitive is JsonNull) return null
        // isString rejects unquoted numbers and booleans, so 5 or true never become strings.
        return if (primitive.isString) primitive.content else null
    }

    /** Parses a whole object, tolerating prose/fence wrapping around `{...}`. */
    private fun parseJsonObject(text: String): JsonObject? {
        // Text that parses as JSON but not as an object, such as an array, returns null here
        // without trying the brace span.
        tryParseJson(text)?.let { return it as? JsonObject }
        // Models sometimes wrap the object in prose; take the outermost {...} span.
        val start = text.indexOf('{')
        val end = text.lastIndexOf('}')
        // The span runs from the first '{' to the last '}'. Prose containing other braces can make
        // the candidate unparsable, which yields null.
        if (start < 0 || end <= start) return null
        val candidate = text.substring(start, end + 1)
        return tryParseJson(candidate) as? JsonObject
    }

    /**
     * Parses [text], returning null on any failure. A StackOverflowError from deeply
     * nested input is an Error, not an Exception, so it is caught separately.
     */
    private fun tryParseJson(text: String): JsonElement? = try {
        JSON_PARSER.parseToJsonElement(text)
    } catch (_: Exception) {
        null
    } catch (_: StackOverflowError) {
        null
    }

    private fun stripCodeFence(text: String): String {
        var s = text
        // The length check stops a bare ``` from matching as both the opening and the closing
        // fence.
        if (s.startsWith("```") && s.endsWith("```") && s.length >= 6) {
            s = s.removeSurrounding("```")
            val newline = s.indexOf('\n')
            // The rest of the opening fence line, such as a language tag, is dropped with the
            // fence.
            s = if (newline >= 0) s.substring(newline + 1) else s.removePrefix("```")
            s = s.trim()
        }
        return s
    }
}
