package com.dalratia.app.ui.live

import com.dalratia.app.ui.live.MarkupModel.InlineStyle
import com.dalratia.app.ui.live.MarkupModel.Line
import com.dalratia.app.ui.live.MarkupModel.Line.LineKind
import com.dalratia.app.ui.live.MarkupModel.LineBlock
import com.dalratia.app.ui.live.MarkupModel.Span

internal object HtmlSanitizer {

    // ---- tag / attribute policy ----

    /** Tags kept. Everything else is unwrapped (tags stripped, text kept). */
    val ALLOWED_TAGS = setOf(
        "p", "br", "hr", "strong", "b", "em", "i", "u", "s",
        "del", "code", "ul", "ol", "li", "blockquote", "table", "thead", "tbody", "tr", "th", "td", "h1", "h2",
        "h3", "h4", "span", "div", "small", "mark", "sub", "sup"
    )

    /** Elements dropped together with their whole content. */
    val DROPPED_TAGS = setOf(
        "script", "style", "iframe", "frame", "frameset", "object", "embed",
        "applet", "noscript", "noembed", "noframes", "template", "textarea",
        "title", "xmp", "plaintext", "svg", "math", "select",
        "video", "audio", "canvas", "head", "picture", "map"
    )

    /** Tags whose closing tag is never emitted. */
    private val NO_CLOSE_TAGS = setOf("br", "hr")

    /**
     * style="" properties that are kept. Their values are limited to a short run of letters,
     * digits, spaces and `#`, `%`, `.`, `-`, so nothing can reach past the style context.
     */
    val ALLOWED_STYLE_PROPERTIES = setOf(
        "font-weight", "font-style", "text-decoration", "text-align"
    )

    const val MAX_VALUE_LENGTH = 120

    /**
     * Escape plain text for embedding as HTML text content.
     */
    fun escapeText(text: String): String = buildString(text.length) {
        for (c in text) {
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                else -> append(c)
            }
        }
    }

    /**
     * Render a payload body as block HTML. A body that already contains markup is returned
     * through [sanitize].
     */
    fun renderPlain(focus: String): String {
        if (focus.contains('<')) return sanitize(focus)  // already markup
        return renderLines(MarkupModel.Parser.parseFocus(focus))
    }

    /** Inline style -> HTML tag name. */
    fun tagName(style: InlineStyle): String = when (style) {
        InlineStyle.BOLD -> "strong"
        InlineStyle.ITALIC -> "em"
        InlineStyle.STRIKE -> "s"
        InlineStyle.PILL -> "code"
    }

    /** Render parsed lines as block HTML. */
    fun renderLines(lines: List<Line>): String = buildString {
        var openList: String? = null
        for (line in lines) {
            val listTag = when (line.block) {
                is LineBlock.OrderedMarker -> "ol"
                null -> null
                else -> "ul"
            }
            if (openList != null && openList != listTag) {
                append("</").append(openList).append('>')
                openList = null
            }
            if (listTag != null && openList == null) {
                append('<').append(listTag).append('>')
                openList = listTag
            }
            when (line.kind) {
                LineKind.TEXT -> {
                    append("<p>").append(renderSpans(line.text, line.spans)).append("</p>")
                }
                LineKind.VALUE -> {
                    append("<p class=\"value\">").append(renderSpans(line.text, line.spans)).append("</p>")
                }
                LineKind.ITEM -> {
                    val checkedClass = when ((line.block as? LineBlock.CheckedMarker)?.checked) {
                        true -> " class=\"done\""
                        false -> " class=\"todo\""
                        null -> ""
                    }
                    append("<li").append(checkedClass).append('>')
                        .append(renderSpans(line.text, line.spans))
                        .append("</li>")
                }
                LineKind.QUOTE -> {
                    append("<blockquote>")
                        .append(line.text.split('\n').joinToString("<br>") { escapeText(it) })
                        .append("</blockquote>")
                }
                LineKind.TABLE -> {
                    append("<table>")
                    line.rows.forEachIndexed { ri, row ->
                        val cell = if (ri == 0) "th" else "td"
                        append("<tr>")
                        row.forEach { c ->
                            append('<').append(cell).append('>')
                                .append(renderSpans(c.text, c.spans))
                                .append("</").append(cell).append('>')
                        }
                        append("</tr>")
                    }
                    append("</table>")
                }
            }
        }
        openList?.let { append("</").append(it).append('>') }
    }

    /** Inline renderer: escape each segment of the text and wrap it. */
    fun renderTokens(text: String): String =
        TextSegmenter.segments(text).joinToString("") { "<span>" + escapeText(it) + "</span>" }

    /** Inline renderer for structured spans. */
    fun renderSpans(text: String, spans: List<Span>): String {
        // Keep in-range spans only, and drop any span that would cross the end of an earlier one.
        val valid = ArrayList<Span>()
        for (span in spans.sortedWith(compareBy({ it.start }, { -it.end }))) {
            if (span.start < 0 || span.end > text.length || span.start >= span.end) continue
            if (valid.any { span.start < it.end && span.end > it.end }) continue
            valid += span
        }
        return buildString {
            for ((i, ch) in text.withIndex()) {
                for (s in valid.filter { it.end == i }.sortedByDescending { it.start }) {
                    append("</").append(tagName(s.style)).append('>')
                }
                for (s in valid.filter { it.start == i }.sortedByDescending { it.end }) {
                    append('<').append(tagName(s.style)).append('>')
                }
                append(escapeText(ch.toString()))
            }
            for (s in valid.filter { it.end == text.length }.sortedByDescending { it.start }) {
                append("</").append(tagName(s.style)).append('>')
            }
        }
    }

    /** Escape a value for embedding inside a double-quoted HTML attribute. */
    fun escapeAttribute(value: String): String = escapeText(value).replace("'", "&#39;")

    /**
     * Strip all tags to plain text (every tag end leaves a space), then split the result,
     * drop empty pieces and join the rest with single spaces.
     */
    fun stripTags(html: String): String = buildString {
        var inTag = false
        for (c in html) {
            when {
                c == '<' -> { inTag = true }
                c == '>' && inTag -> { append(' '); inTag = false }
                inTag -> Unit
                else -> append(c)
            }
        }
    }.split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")

    fun sanitize(html: String): String {
        val source = html.replace("\u0000", "")
        val out = StringBuilder(source.length)
        var i = 0
        val n = source.length

        while (i < n) {
            val c = source[i]
            if (c != '<') {
                // Text run up to next tag — escape so entities in text survive intact.
                val next = source.indexOf('<', i).let { if (it < 0) n else it }
                appendEscaped(source, i, next, out)
                i = next
                continue
            }
            // Comment / doctype / CDATA — skip entirely.
            if (source.startsWith("<!--", i)) {
                val end = source.indexOf("-->", i + 4)
                i = if (end < 0) n else end + 3
                continue
            }
            if (i + 1 < n && (source[i + 1] == '!' || source[i + 1] == '?')) {
                val end = source.indexOf('>', i + 2)
                i = if (end < 0) n else end + 1
                continue
            }

            val tag = parseTag(source, i)
            if (tag == null) {
                // Not a tag — emit a replacement for the '<' and move on.
                out.append("&lt;")
                i += 1
                continue
            }
            i = tag.endIndex
            val name = tag.name
            when {
                tag.isClosing -> {
                    if (name in ALLOWED_TAGS && name !in NO_CLOSE_TAGS) {
                        out.append("</").append(name).append('>')
                    }
                    // closing tags of other elements are dropped
                }
                name in DROPPED_TAGS -> {
                    if (!tag.selfClose) i = skipElement(source, i, name)
                    // self-closing dropped element: the tag already consumed all of it
                }
                name in ALLOWED_TAGS -> {
                    out.append('<').append(name)
                    for ((attrName, attrValue) in tag.attrs) {
                        val kept = filterAttribute(name, attrName, attrValue) ?: continue
                        out.append(' ').append(attrName).append("=\"")
                          .append(escapeAttribute(kept)).append('"')
                    }
                    out.append('>')
                }
                // else: unknown tag — dropped, children processed normally.
            }
        }
        return out.toString()
    }

    /** Index just past the close tag of [tag] found at or after [fromIndex], or the end of [source]. */
    fun skipElement(source: String, fromIndex: Int, tag: String): Int {
        val n = source.length
        // Find the matching close-tag (e.g. </script>), case-insensitive.
        val lower = source.lowercase()
        var j = fromIndex
        while (true) {
            val start = lower.indexOf("</$tag", j)
            if (start < 0) return n
            // next char must terminate the tag name, not be a larger name (e.g. </stylex)
            val after = start + 2 + tag.length
            if (after >= n || source[after].isWhitespace() || source[after] == '>' || source[after] == '/') {
                val gt = source.indexOf('>', after)
                return if (gt < 0) n else gt + 1
            }
            j = after
        }
    }

    /** Escape the text between tags, but keep well-formed entities as-is. */
    fun appendEscaped(source: String, from: Int, to: Int, out: StringBuilder) {
        var i = from
        while (i < to) {
            val c = source[i]
            if (c == '&') {
                // Keep recognizable entity refs (&name; | &#nn; | &#xhh;) untouched.
                if (isValidEntity(source, i, to)) {
                    out.append('&')
                } else {
                    out.append("&amp;")
                }
            } else when (c) {
                '>' -> out.append("&gt;")
                '"' -> out.append("&quot;")
                else -> out.append(c)
            }
            i++
        }
    }

    fun isValidEntity(source: String, ampIndex: Int, limit: Int): Boolean {
        val start = ampIndex + 1
        if (start >= limit) return false
        if (source[start] == '#') {
            var j = start + 1
            val hex = j < limit && (source[j] == 'x' || source[j] == 'X')
            if (hex) j++
            var digits = 0
            while (j < limit && digits < 8) {
                val d = source[j]
                val ok = if (hex) d.isHexDigit() else d.isDigit()
                if (!ok) break
                j++
                digits++
            }
            return digits > 0 && j < limit && source[j] == ';'
        }
        var j = start
        var nameLen = 0
        while (j < limit && nameLen < 32 && source[j].isAsciiAlphanumeric()) {
            j++
            nameLen++
        }
        return nameLen > 0 && j < limit && source[j] == ';' && source[start].isAsciiLetter()
    }

    fun Char.isAsciiLetter(): Boolean = this in 'a'..'z' || this in 'A'..'Z'
    fun Char.isAsciiAlphanumeric(): Boolean = isAsciiLetter() || this in '0'..'9'
    fun Char.isHexDigit(): Boolean = this in '0'..'9' || this in 'a'..'f' || this in 'A'..'F'

    // ---- tokenizing ----

    class HtmlTag(val name: String, val isClosing: Boolean, val selfClose: Boolean, val attrs: List<Pair<String, String>>, val endIndex: Int)

    /** Parse one tag starting at `source[lt] == '<'`. Returns null if it isn't a tag. */
    fun parseTag(source: String, lt: Int): HtmlTag? {
        val n = source.length
        var i = lt + 1
        val isClosing = i < n && source[i] == '/'
        if (isClosing) i++
        if (i >= n || !source[i].isAsciiLetter()) return null
        val nameStart = i
        while (i < n && !source[i].isWhitespace() && source[i] != '/' && source[i] != '>') i++
        val name = source.substring(nameStart, i).lowercase()

        val attrs = mutableListOf<Pair<String, String>>()
        var selfClose = false
        parsing@ while (true) {
            while (i < n && source[i].isWhitespace()) i++
            if (i >= n) break@parsing
            val c = source[i]
            when {
                c == '>' -> { i++; break@parsing }
                c == '/' -> {
                    if (i + 1 < n && source[i + 1] == '>') { selfClose = true; i += 2; break@parsing }
                    else i++
                    continue@parsing
                }
            }
            // attribute name; its first character is always taken
            val attrStart = i
            i++
            while (i < n && !source[i].isWhitespace() && source[i] != '=' && source[i] != '>' && source[i] != '/') i++
            val attrName = source.substring(attrStart, i).lowercase()
            while (i < n && source[i].isWhitespace()) i++
            var value = ""
            if (i < n && source[i] == '=') {
                i++
                while (i < n && source[i].isWhitespace()) i++
                if (i < n && (source[i] == '"' || source[i] == '\'')) {
                    val quote = source[i]
                    val vStart = i + 1
                    val vEnd = source.indexOf(quote, vStart).let { if (it < 0) n else it }
                    value = source.substring(vStart, vEnd)
                    i = minOf(n, vEnd + 1)
                } else {
                    val vStart = i
                    while (i < n && !source[i].isWhitespace() && source[i] != '>') i++
                    value = source.substring(vStart, i)
                }
            }
            attrs += attrName to value
        }

        return HtmlTag(name, isClosing, selfClose, attrs, i)
    }

    // ---- attribute policy ----

    fun filterAttribute(tag: String, attr: String, value: String): String? = when (attr) {
        "style" -> filterStyle(value)
        "colspan", "rowspan" -> if (tag == "td" || tag == "th") parseBoundedInt(value, max = 9) else null
        "class" -> value.filter { it.isAsciiAlphanumeric() || it == '-' || it == '_' || it == ' ' }
            .trim().take(MAX_VALUE_LENGTH).takeIf { it.isNotEmpty() }
        "start" -> if (tag == "ol") parseBoundedInt(value, max = 999) else null
        else -> null
    }

    /** Keep only allowlisted declarations whose values use the plain character set. */
    fun filterStyle(value: String): String? {
        val kept = mutableListOf<String>()
        for (declaration in value.split(';')) {
            val colon = declaration.indexOf(':')
            if (colon <= 0) continue
            val prop = declaration.substring(0, colon).trim().lowercase()
            val raw = declaration.substring(colon + 1).trim()
            if (prop !in ALLOWED_STYLE_PROPERTIES) continue
            if (raw.isEmpty() || raw.length > 40) continue
            // Reject anything that could break out of the attribute or smuggle a resource.
            if (raw.any { !it.isAsciiAlphanumeric() && it != ' ' && it != '#' && it != '%' && it != '.' && it != '-' }) continue
            kept += "$prop: $raw"
        }
        return kept.joinToString("; ").take(MAX_VALUE_LENGTH).takeIf { it.isNotEmpty() }
    }

    /** Accept only short positive integers (colspan/rowspan/start). */
    fun parseBoundedInt(value: String, max: Int): String? {
        val trimmed = value.trim()
        if (trimmed.isEmpty() || trimmed.length >= 4 || !trimmed.all { it.isDigit() }) return null
        val n = trimmed.toInt()
        return if (n in 1..max) n.toString() else null
    }
}
