/*
 * Turns board Markdown into a flat list of display lines with style spans, using a commonmark
 * parser with table, strike-through and task-list extensions. parseFocus walks the top-level
 * blocks, and block maps each kind to Lines, recursing into lists and quotes. inline flattens a
 * node's inline children into text and span offsets, and splitLines cuts paragraph text at line
 * breaks and rebases those offsets. Translations skip Markdown, and tokenize gives the word lists
 * BoardState compares.
 */
package com.dalratia.app.ui.live

import org.commonmark.Extension
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.ext.task.list.items.TaskListItemMarker
import org.commonmark.ext.task.list.items.TaskListItemsExtension
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.parser.Parser as MarkdownParser

object MarkupModel {
    object EngineFactory : () -> MarkdownParser {
        /**
         * A new parser is built on every call, so separate parseFocus calls share no parser
         * object.
         */
        override fun invoke(): MarkdownParser = MarkdownParser.builder().extensions(listOf<Extension>(TablesExtension.create(), StrikethroughExtension.create(), TaskListItemsExtension.create())).build()
    }

    object RowRenderer : Function1<List<Segment>, CharSequence> {
        object FieldRenderer : Function1<Segment, CharSequence> {
            override fun invoke(s: Segment): CharSequence = s.text
        }
        /**
         * A row's plain form is its cell texts joined by tabs, without their spans.
         */
        override fun invoke(row: List<Segment>): CharSequence = row.joinToString("\t", transform = FieldRenderer)
    }

    object LineRenderer : Function1<Line, CharSequence> {
        override fun invoke(it: Line): CharSequence = it.asText()
    }

    /** Inline styles of the board markup: bold, italic, strike-through and pill (inline code). */
    enum class InlineStyle { BOLD, ITALIC, STRIKE, PILL }

    /** [style] over the characters [start] until [end] of a line's text. */
    data class Span(val start: Int, val end: Int, val style: InlineStyle)

    /** One table cell. */
    data class Segment(val text: String, val spans: List<Span>)

    /** The marker in front of a list item. */
    sealed class LineBlock {
        data class CheckedMarker(val checked: Boolean) : LineBlock()
        data class OrderedMarker(val number: Int) : LineBlock()
    }

    /** One display line: text with spans, a value, a quote, a list item or a whole table ([rows]). */
    data class Line(
        val kind: LineKind,
        val text: String,
        val spans: List<Span> = emptyList(),
        val indentLevel: Int = 0,
        val block: LineBlock? = null,
        val rows: List<List<Segment>> = emptyList(),
    ) {
        enum class LineKind { TEXT, VALUE, QUOTE, ITEM, TABLE }

        fun asText(): CharSequence = if (kind == LineKind.TABLE) rows.joinToString("\n", transform = RowRenderer) else text
    }

    /** Markdown of the board (the focus and translations) as display lines. */
    object Parser {
        /**
         * Runs of Unicode letters and digits; every other character, apostrophes included, splits
         * words, so "Don't stop, 2X" yields don, t, stop and 2x.
         */
        private val WORD = Regex("[\\p{L}\\p{N}]+")

        /** The words of [text], lower-cased. */
        fun tokenize(text: String): List<String> = WORD.findAll(text.lowercase()).map { it.value }.toList()

        /** The focus: Markdown with headings (shown as values), quotes, lists, tasks and tables. */
        fun parseFocus(text: String): List<Line> {
            val lines = ArrayList<Line>()
            var node = EngineFactory().parse(text).firstChild
            while (node != null) {
                block(node, 0, lines)
                node = node.next
            }
            return lines
        }

        /** A translation: plain lines, one per line of text. */
        fun parseTranslation(text: String): List<Line> =
            text.lines().map { it.trim() }.filter { it.isNotEmpty() }.map { Line(Line.LineKind.TEXT, it) }

        private fun block(node: Node, level: Int, out: MutableList<Line>) {
            // Headings become unsplit VALUE lines, and paragraphs give one TEXT line per line
            // break. A quote turns its paragraphs into QUOTE lines and sends other children,
            // nested quotes included, back through block at the same level. Any other block adds a
            // TEXT line only when its inline text is not blank.
            when (node) {
                is Heading -> inline(node).let { (t, s) -> out += Line(Line.LineKind.VALUE, t, s) }
                is Paragraph -> splitLines(node).forEach { (t, s) -> out += Line(Line.LineKind.TEXT, t, s) }
                is BlockQuote -> children(node).forEach { child ->
                    if (child is Paragraph) splitLines(child).forEach { (t, s) -> out += Line(Line.LineKind.QUOTE, t, s) } else block(child, level, out)
                }
                is BulletList, is OrderedList -> {
                    // number starts at the list's start number, or 1 for a bullet list, and rises
                    // once per item, so the third item of a list starting at 4 is 6.
                    var number = (node as? OrderedList)?.markerStartNumber ?: 1
                    children(node).filterIsInstance<ListItem>().forEach { item ->
                        // A task item's marker is the item's first child, before its text.
                        val marker = (item.firstChild as? TaskListItemMarker)?.let { LineBlock.CheckedMarker(it.isChecked) }
                            ?: if (node is OrderedList) LineBlock.OrderedMarker(number) else null
                        // A task marker wins over the ordered number, but the count still advances
                        // so later items keep their numbers.
                        number++
                        children(item).filter { it !is TaskListItemMarker }.forEachIndexed { i, child ->
                            if (i == 0 && child is Paragraph) {
                                // Only a first paragraph becomes the ITEM line carrying the
                                // marker, unsplit at line breaks, and every later child goes one
                                // level deeper. An item that starts with anything else emits no
                                // ITEM line.
                                inline(child).let { (t, s) -> out += Line(Line.LineKind.ITEM, t, s, level, marker) }
                            } else {
                                block(child, level + 1, out)
                            }
                        }
                    }
                }
                is TableBlock -> {
                    val rows = ArrayList<List<Segment>>()
                    // Rows sit under intermediate head and body nodes, so collect descends until
                    // it meets a TableRow and turns each cell into a styled Segment.
                    fun collect(n: Node) {
                        if (n is TableRow) rows += children(n).filterIsInstance<TableCell>().map { c -> inline(c).let { (t, s) -> Segment(t, s) } }
                        else children(n).forEach(::collect)
                    }
                    collect(node)
                    // The line's text equals asText for the same rows, and a table with no rows
                    // adds nothing.
                    if (rows.isNotEmpty()) out += Line(Line.LineKind.TABLE, rows.joinToString("\n") { r -> r.joinToString("\t") { it.text } }, rows = rows)
                }
                else -> inline(node).let { (t, s) -> if (t.isNotBlank()) out += Line(Line.LineKind.TEXT, t, s) }
            }
        }

        private fun children(node: Node): List<Node> = generateSequence(node.firstChild) { it.next }.toList()

        /** A paragraph split at its line breaks. */
        private fun splitLines(node: Node): List<Pair<String, List<Span>>> {
            val (text, spans) = inline(node)
            val out = ArrayList<Pair<String, List<Span>>>()
            var start = 0
            // The text end and each newline close a piece, so "ab\ncd" with bold over 1..4 gives
            // "ab" with bold 1..2 and "cd" with bold 0..1. Blank pieces are dropped, and spans are
            // clipped to each piece.
            for (end in text.indices.filter { text[it] == '\n' } + text.length) {
                val t = text.substring(start, end)
                if (t.isNotBlank()) out += t to spans.filter { it.end > start && it.start < end }.map { Span(maxOf(it.start, start) - start, minOf(it.end, end) - start, it.style) }
                start = end + 1
            }
            return out
        }

        /** The text of [node]'s inline content and its style spans. */
        private fun inline(node: Node): Pair<String, List<Span>> {
            val sb = StringBuilder()
            val spans = ArrayList<Span>()
            fun walk(n: Node) {
                // A span is added after its node's children are written, so it covers exactly the
                // characters that node produced and nested spans come inner-first. Styled nodes
                // that wrote nothing get no span.
                val start = sb.length
                when (n) {
                    is Text -> sb.append(n.literal)
                    is Code -> sb.append(n.literal)
                    is SoftLineBreak, is HardLineBreak -> sb.append('\n')
                    is TaskListItemMarker -> {}
                    else -> children(n).forEach(::walk)
                }
                val style = when (n) {
                    is StrongEmphasis -> InlineStyle.BOLD
                    is Emphasis -> InlineStyle.ITALIC
                    is Strikethrough -> InlineStyle.STRIKE
                    is Code -> InlineStyle.PILL
                    else -> null
                }
                if (style != null && sb.length > start) spans += Span(start, sb.length, style)
            }
            children(node).forEach(::walk)
            // Trimming shifts every span left by the leading whitespace count, and spans reaching
            // into trimmed space at either end are dropped. For " bold" with a span 1..5, lead is
            // 1 and the span becomes 0..4.
            val lead = sb.length - sb.trimStart().length
            val text = sb.toString().trim()
            return text to spans.map { Span(it.start - lead, it.end - lead, it.style) }.filter { it.start >= 0 && it.end <= text.length && it.start < it.end }
        }
    }
}
