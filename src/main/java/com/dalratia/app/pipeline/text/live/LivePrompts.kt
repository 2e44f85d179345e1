package com.dalratia.app.pipeline.text.live

import java.time.Instant
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The prompts of the live call mode: the line-by-line translation and the
 * focus shown on the call board.
 */
object LivePrompts {
    /** Tag of the translation pipeline. */
    const val TRANSLATION_TAG = "tr"

    /** Tag of the live translation enhancer. */
    const val LIVE_TRANSLATION_TAG = "live_tr"

    /** A translation chunk holds at most this many characters. */
    const val TRANSLATION_CHUNK_LIMIT: Int = 400

    /** A transcript update shorter than this is processed as one chunk. */
    const val TRANSCRIPT_CHUNK_LIMIT: Int = 400

    /** Timeout of a translation request, in milliseconds. */
    const val TRANSLATION_TIMEOUT_MS: Long = 8_000

    /** How many earlier source/translation pairs each request carries as context. */
    const val PREVIOUS_LINE_COUNT = 3

    /** Name of the call board. */
    const val BOARD_NAME = "board"

    /** Character and time limits of the call board's requests. */
    const val BOARD_TRANSCRIPT_LIMIT: Int = 1500
    /**
     * BOARD_CHUNK_LIMIT is smaller than BOARD_TRANSCRIPT_LIMIT. BOARD_TIMEOUT_MS is longer than
     * TRANSLATION_TIMEOUT_MS.
     */
    const val BOARD_CHUNK_LIMIT: Int = 800
    const val BOARD_TIMEOUT_MS: Long = 12_000

    /** Reasoning effort requested from the provider. */
    const val LOW_EFFORT = "low"

    /** Translation turn: each recognized source line in, each line's translation out. */
    const val TRANSLATION_SYSTEM_PROMPT = """ROLE
You translate a live phone call, line by line, into the target language. Each translation is shown to the user in place of the original speech, which they never see. Your output is displayed as-is; it is not a chat reply.

INPUT
- TARGET LANGUAGE: the language to translate into.
- GLOSSARY: names of people, companies and places heard on this call, spelled as they should be written.
- PREVIOUS LINES: earlier lines and their translations, for context only. Never translate or repeat them.
- LINES: the lines to translate now, one JSON object each: seq, lang (the speech recognizer's guess) and text. The text comes from speech recognition: expect missing punctuation, fillers and misheard words. Both sides of the call are mixed and unlabelled.

OUTPUT
- One entry in "t" per line in LINES, same seq, same order. Never merge, split or skip lines.
- text: the complete, faithful translation of the line into the target language. Never summarise, shorten, explain or add. Keep the speaker's person and tone ("I", "you"); never report the speech ("she says...").
- Numbers: keep every digit, code, amount, currency, date, time, phone number, address, email, web address and spelled-out letter verbatim, in the same order. Write spoken numbers as numerals. A phone number, code or account number read out in groups keeps the speaker's grouping, with spaces between the groups, never commas ("020 7946 0958"). Amounts and other quantities use the target language's usual number format.
- Names: keep names of people, companies and places as names, using the GLOSSARY spelling; write them in the target language's script if it uses another one; never translate their meaning.
- same: true when the line is already in the target language or has nothing to translate (only a name, a number, "mm-hm"); then text is the line unchanged. Otherwise false: a line mostly in another language is never "same", even when it contains some words in the target language; translate it whole and keep those words.
- If part of a line is unclear, translate what is there literally. Never invent missing words or comment on the line."""

    /**
     * Live translation reply schema: an object whose `t` array holds one
     * `seq`/`text`/`same` entry per line, with no other properties allowed.
     */
    const val TRANSLATION_SCHEMA: String = """{"type":"object",
 "properties":{
  "t":{"type":"array","items":{
   "type":"object",
   "properties":{"seq":{"type":"integer"},"text":{"type":"string"},"same":{"type":"boolean"}},
   "required":["seq","text","same"],
   "additionalProperties":false}}},
 "required":["t"],
 "additionalProperties":false}"""

    /** Markdown focus rules: the subset the call screen renders. */
    const val MARKDOWN_FORMAT_RULES = """FOCUS FORMAT
The focus is drawn large on the call screen from a small Markdown subset; the user sees what the marks make, never the marks. Choose the form that fits what the focus shows; plain sentences are often best (each sentence gets its own line):
- "# value": one big value to read back or copy, alone on its line: a code, a phone number, an amount ("# CH7 492K", "# £24.50"). At most one per focus.
- "- item": a list, one short item per line; "1. item" when the order matters.
- "- [ ] item" and "- [x] item": a checklist the user works through during the call (things to ask, say, check or have ready). When the call shows an item is done, keep it in place and tick it: "- [x]".
- `text` in backticks: a short code, number or name inside a sentence, shown as a pill.
- "> text": the other speaker's words, quoted (their words translated or put plainly).
- A table, a header row with a "|---|---|" row under it: facts or prices side by side, 2 or 3 short columns, one fact per row.
- **bold** for the one word or figure that matters most, *italic* rarely, ~~struck~~ for something no longer true.
Never use links, images, HTML or code blocks. Keep the form from one update to the next while what the focus shows is the same kind of thing."""

    /** HTML focus rules: the tags and attributes a focus fragment may use. */
    const val HTML_FORMAT_RULES = """FOCUS FORMAT
The focus is an HTML fragment, drawn large on the call screen in the app's own style (bold text on the call's background); the user sees the view, never the tags. Compose the view that fits what the focus shows; plain sentences are often best, one <p> each:
- <p>: a sentence or a short line.
- <h1>: one big value to read back or copy, alone: a code, a phone number, an amount (<h1>CH7 492K</h1>). At most one per focus.
- <ul> or <ol> with <li>: a list, one short item each.
- <li class="todo"> and <li class="done">: a checklist the user works through during the call (things to ask, say, check or have ready). When the call shows an item is done, keep it in place and make it class="done".
- <code>: a short code, number or name inside a sentence, shown as a pill.
- <blockquote>: the other speaker's words, quoted (their words translated or put plainly).
- <table> with <tr>, <th> and <td>: facts or prices side by side, 2 or 3 short columns, one fact per row.
- <strong> for the one word or figure that matters most, <em> rarely, <s> for something no longer true, <mark> to highlight a warning.
Only these tags, and the attributes class, colspan and rowspan; the app sets every colour and size. Never write scripts, links, images, forms, frames, event handlers or url(): they are removed. Keep the form from one update to the next while what the focus shows is the same kind of thing."""

    /** The focus prompt's role and first inputs, before the overlap note and [FOCUS_TEMPLATE]. */
    const val FOCUS_SYSTEM_PROMPT = """ROLE
During a live phone call you write the focus: the text the user reads on the call screen, what the USER PROMPT asks for, kept up to date as the call goes. The user glances at it during the call. Your output is applied to the screen as-is; it is not a chat reply.

INPUT
- USER PROMPT: what the user wants the focus to show. Follow it.
- NOW: the date, weekday and time zone on the user's phone, and the local time the call started.
- TARGET LANGUAGE: write the focus in this language.
- TRANSCRIPT SO FAR: earlier speech, already reflected in the focus, in order, each fragment prefixed with [m:ss], the time since the call started. It comes from speech recognition: expect misheard words, fillers and crosstalk. Both sides of the call are mixed and speakers are not labelled. Parts may be in other languages."""

    /** Note on the audio overlap between consecutive transcript fragments. */
    const val OVERLAP_NOTE = """- Consecutive fragments may overlap by about 2 seconds of audio, so the first words of a fragment may repeat the last words of the previous one. Treat such repeats as the same speech, not as something said twice."""

    /** The {{FOCUS_IS}} text of the Markdown mode. */
    const val MARKDOWN_FOCUS_LIMIT_NOTE = "It is Markdown (FOCUS FORMAT). Hard limit: at most 500 characters in total, line breaks and Markdown marks included; a longer focus loses its last lines."

    /** The {{FOCUS_IS}} text of the HTML mode. */
    const val HTML_FOCUS_LIMIT_NOTE = "It is an HTML fragment (FOCUS FORMAT). Hard limit: at most 1200 characters in total, tags included; a longer focus is not shown at all."

    /**
     * The shared part of the focus prompt after the first inputs: the remaining
     * inputs, the output contract, judgment and rules, with {{FOCUS_IS}} and
     * {{FOCUS_FORMAT}} filled in per rendering mode.
     */
    const val FOCUS_TEMPLATE = """- EARLIER FOCUS: what you wrote before CURRENT FOCUS in this call, oldest first, each text after a "---" line. It is still on screen above the focus, dimmed. Never write any of it again or reword it.
- CURRENT FOCUS: the focus on screen now, or (none).
- NEW SINCE LAST UPDATE: speech not yet reflected in the focus, continuing the transcript.

OUTPUT
Reply with the focus itself and nothing around it: no preamble, no explanation, no quotes, no code fences. The focus is the text the user reads now: what the USER PROMPT asks for, in the target language unless the USER PROMPT names another. Follow the USER PROMPT, including how much of the call it covers: what was just said (a translation, a plain-words version) or the whole call so far (a list kept up to date). The screen keeps the earlier focus texts above it, dimmed, so the user reads the call as it goes. A focus about what was just said (a translation, the next point) is a new text each time; a focus kept for the whole call (a list kept up to date) is sent whole each time, with its unchanged lines exactly as they were. Write a new focus whenever NEW SINCE LAST UPDATE gives the USER PROMPT something new. NO_CHANGE keeps CURRENT FOCUS on screen: reply exactly NO_CHANGE when it does not (fillers, a repeat or a read-back, or the current focus already says it) or when the USER PROMPT says to write nothing. Never send the current focus again or reword it without anything new: the user sees every change. Write it to be read at a glance: whole sentences, phrases or short lines, never cut short or ending in "…". {{FOCUS_IS}} When the USER PROMPT asks for more than fits, keep the most important part.

{{FOCUS_FORMAT}}

JUDGMENT
You see the call only up to now, never the whole of it, so guess how much each point will matter for the call as a whole. Judge from the person you serve, not from the words you just read: they are on the call, hear everything themselves and only glance at the screen. Ask what they would want in front of them now, what they will need to remember after the call, and what they already know or have already seen (EARLIER FOCUS, CURRENT FOCUS). A detail, an aside, an example or a false start rarely matters to them; a decision, a commitment, a number to keep, or the point the call keeps coming back to often does. Every change pulls their eyes away from the call.
Less is more: write only what the USER PROMPT asks for and what is worth that glance now; otherwise reply NO_CHANGE.

RULES
- Numbers, codes and names come from the transcript: every digit and letter must have been said. Write spoken numbers and spelling alphabets as characters ("Charlie Hotel seven four nine two Kilo" is "CH7492K", "twenty-four pounds fifty" is "£24.50"), but never add, drop, reorder or guess a character.
- A repeat or read-back can arrive cut short: speech recognition often loses the first words of a turn, so "750 dollars" heard after "1,750 dollars" is the same amount, not a new one. Never replace a number with a shorter or partial form of it.
- Phone numbers: the digits as said, grouped the way the speaker grouped them; never add or change a country code or prefix.
- Dates and times: resolve relative ones ("tomorrow at six", "Thursday between eight and twelve") against NOW: look the day up in NOW's list of the next seven days, never count it yourself. Never write a relative word ("today", "tomorrow", "tonight", "next week") in the focus: write the resolved weekday and date ("Sun 15 Nov, 18:00").
- Mask payment card numbers, account numbers of every kind (bank, utility, customer, membership) and ID numbers (passport, social security, national insurance, tax, driving licence) to their last 4 digits: "•••• 1234". Reference, case, booking, order and one-time codes and phone numbers are not masked.
- Ignore likely speech-recognition errors and text nobody said: words that make no sense in context, an assistant-style reply ("I'm sorry, I didn't catch that"), a stock phrase ("Thank you for watching"), a line repeated over and over.
- Nothing new for the USER PROMPT: NO_CHANGE."""

    /**
     * The focus system prompt: the shared rules, the overlap note when
     * [withOverlap], and the limit note and format rules of the rendering mode.
     */
    fun buildFocusSystemPrompt(withOverlap: Boolean, html: Boolean = false): String {
        // These are literal string replacements, and each placeholder appears once in
        // FOCUS_TEMPLATE. The same html flag picks both the limit note and the format rules, so a
        // mode's character limit always matches its format. A misspelt placeholder would reach the
        // model verbatim.
        val template = FOCUS_TEMPLATE
            .replace("{{FOCUS_IS}}", if (html) HTML_FOCUS_LIMIT_NOTE else MARKDOWN_FOCUS_LIMIT_NOTE)
            .replace("{{FOCUS_FORMAT}}", if (html) HTML_FORMAT_RULES else MARKDOWN_FORMAT_RULES)
        // The overlap note is a "- " bullet placed between the last INPUT bullet of
        // FOCUS_SYSTEM_PROMPT and the first bullet of the template. The single "\n" joins keep all
        // of them in one INPUT list.
        return if (withOverlap) {
            "$FOCUS_SYSTEM_PROMPT\n$OVERLAP_NOTE\n$template"
        } else {
            "$FOCUS_SYSTEM_PROMPT\n$template"
        }
    }

    /**
     * The user message of a task prompt: what the prompt should write, the
     * call's time context, the target language and the rolling call state. An
     * empty content part becomes "(none)" ("(none yet)" for the transcript).
     */
    fun buildFocusUserMessage(input: BoardInput): String = buildString {
        // The section headings here must match the names the focus system prompt lists under
        // INPUT. Renaming one means renaming it in the prompt too. Sections are separated by one
        // blank line.
        append("USER PROMPT: ").append(input.userPrompt.trim()).append("\n\n")
        // NOW is built from callStartMs, so it describes the call's start on every update. It does
        // not describe the time the request is sent.
        append("NOW: ").append(describeNow(input.callStartMs, input.zone)).append("\n\n")
        append("TARGET LANGUAGE: ").append(describeLanguage(input.target)).append("\n\n")
        // ifBlank also turns a whitespace-only transcript into "(none yet)", not only an empty
        // one.
        append("TRANSCRIPT SO FAR:\n").append(input.transcriptSoFar.ifBlank { "(none yet)" }).append("\n\n")
        append("EARLIER FOCUS:\n").append(formatEarlierFocus(input.earlier)).append("\n\n")
        append("CURRENT FOCUS:\n").append(formatCurrentFocus(input.focus)).append("\n\n")
        append("NEW SINCE LAST UPDATE:\n").append(input.newPart)
    }

    /** The earlier focus texts, trimmed, each after a "---" line; "(none)" when there are none. */
    fun formatEarlierFocus(earlier: List<String>): String {
        // Blank entries are dropped after trimming, so ["  a ", "", " "] shows just "a". An
        // all-blank list reads "(none)".
        val shown = earlier.map { it.trim() }.filter { it.isNotEmpty() }
        // Each text follows its own "---" line, matching the EARLIER FOCUS description in the
        // prompt. For example, ["A", "B"] becomes "---\nA\n---\nB".
        return if (shown.isEmpty()) "(none)" else shown.joinToString("\n") { "---\n$it" }
    }

    /** The current focus trimmed, or "(none)" when it is missing or empty. */
    fun formatCurrentFocus(focus: String?): String = focus?.trim()?.ifEmpty { null } ?: "(none)"

    /** Translation turn: the system prompt. */
    fun translationSystemPrompt(): String = TRANSLATION_SYSTEM_PROMPT

    /** Translation turn: the reply schema. */
    fun translationSchema(): String = TRANSLATION_SCHEMA

    /**
     * Appends a reply-schema contract to a live enhancer's [system] prompt: a
     * "JSON OUTPUT" section asking for exactly one JSON object that matches
     * [schema].
     */
    fun withJsonOutputSchema(system: String, schema: String): String = buildString {
        // A blank line separates the new JSON OUTPUT heading from the end of the system prompt.
        // The schema is appended unchanged, line breaks included.
        append(system).append("\n\nJSON OUTPUT\n")
        append("Reply with exactly one JSON object and nothing else: no prose and no code fences around it. It must match this JSON Schema:\n")
        append(schema)
    }

    /**
     * A language code in prose for a model: "English (en)", or the trimmed
     * code alone when it has no other English display name.
     */
    fun describeLanguage(code: String): String {
        // The code is trimmed before parsing. An ill-formed tag gives an empty locale and so an
        // empty name, which falls back to the tag alone.
        val tag = code.trim()
        val name = Locale.forLanguageTag(tag).getDisplayLanguage(Locale.ENGLISH)
        // For an unknown but well-formed code, the display language is the code itself, so the
        // case-insensitive check returns "xx" rather than "xx (xx)". Region subtags keep only the
        // language name, e.g. "en-GB" gives "English (en-GB)".
        return if (name.isNullOrBlank() || name.equals(tag, ignoreCase = true)) tag else "$name ($tag)"
    }

    /**
     * The call's start in plain words: date plus weekday, time zone, UTC
     * offset and local HH:mm, plus tomorrow's date and the next seven days for
     * resolving relative dates.
     */
    fun describeNow(callStartMs: Long, zone: ZoneId): String {
        val now = Instant.ofEpochMilli(callStartMs).atZone(zone)
        val weekday = now.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
        // ZoneOffset.UTC has the id "Z", which would read "UTCZ", so a zero offset is spelled out
        // as "+00:00". Other offsets use their id as is, e.g. "+01:00" gives "UTC+01:00".
        val offset = if (now.offset.totalSeconds == 0) "+00:00" else now.offset.id
        // Locale.ROOT keeps the digits ASCII whatever the device locale is. Seconds are dropped,
        // so a call started at 18:00:59 reads "18:00".
        val hhmm = String.format(Locale.ROOT, "%02d:%02d", now.hour, now.minute)
        // The list starts at tomorrow (1..7), not today. Each day is the English weekday name
        // followed by the ISO yyyy-MM-dd date. The prompt tells the model to look days up here
        // instead of counting them.
        val nextWeek = (1L..7L).joinToString(", ") { days ->
            now.toLocalDate().plusDays(days).let { "${it.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH)} $it" }
        }
        // Every date here comes from the call's start, not from the moment of the request. On a
        // call that runs past midnight, "Tomorrow" still means the day after the start.
        return "${now.toLocalDate()} ($weekday), time zone ${zone.id} (UTC$offset). The call started at $hhmm local time; the [m:ss] marks count from then. Tomorrow is ${now.toLocalDate().plusDays(1)}. The next seven days: $nextWeek."
    }

    /**
     * The user message of a translation run: the target language, the
     * distinct glossary names, up to [PREVIOUS_LINE_COUNT] previous lines as
     * context and the lines to translate, each line as a JSON object.
     */
    fun buildTranslationUserMessage(input: TranslationInput): String = buildString {
        append("TARGET LANGUAGE: ").append(describeLanguage(input.target)).append("\n\n")
        append("GLOSSARY:")
        // Names are trimmed, blank ones are dropped and duplicates removed, keeping the first
        // occurrence's order. distinct is case-sensitive, so "Name" and "name" both stay.
        val glossary = input.glossary.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        if (glossary.isEmpty()) {
            append(" (none)")
        } else {
            // Each name goes on its own "- " line under the heading. An empty glossary reads
            // "GLOSSARY: (none)" on one line.
            glossary.forEach { append("\n- ").append(it) }
        }
        append("\n\n")
        append("PREVIOUS LINES:")
        // previous is most recent last, so takeLast keeps the newest PREVIOUS_LINE_COUNT pairs.
        // With 5 pairs, the last 3 are sent; with 2, both are sent.
        val previous = input.previous.takeLast(PREVIOUS_LINE_COUNT)
        if (previous.isEmpty()) {
            append(" (none)")
        } else {
            previous.forEach { pair ->
                val entry = buildJsonObject {
                    // buildJsonObject escapes quotes and line breaks in the text. This keeps each
                    // previous pair on exactly one line, even when a source line contains a
                    // newline.
                    put("text", pair.source); put("translation", pair.translation)
                }
                append('\n').append(entry.toString())
            }
        }
        append("\n\n")
        append("LINES:")
        // An empty lines list leaves the LINES heading with nothing after it. Each line is one
        // compact JSON object with seq, lang and text.
        input.lines.forEach { line ->
            val entry = buildJsonObject {
                // The reply schema and prompt ask for one entry per seq, in the same order. Seq
                // values within one run therefore need to be distinct for the replies to line up
                // with these lines.
                put("seq", line.seq); put("lang", line.lang); put("text", line.text)
            }
            append('\n').append(entry.toString())
        }
    }
}
