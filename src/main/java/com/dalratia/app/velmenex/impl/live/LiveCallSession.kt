package com.dalratia.app.velmenex.impl.live

import com.dalratia.app.velmenex.impl.TimedTaskLauncher
import com.dalratia.app.pipeline.speech.googlecloud.SttUpdate
import com.dalratia.app.pipeline.text.live.BoardInput
import com.dalratia.app.pipeline.text.live.LiveTextProcessor
import com.dalratia.app.pipeline.text.live.TranslationInput
import java.text.BreakIterator
import java.time.ZoneId
import java.util.Locale
import app.velmenex.live.LiveSnapshot

/**
 * State of one live capture: committed captions, interim text, title, status and the optional
 * caption and board workers. Changes mark the state dirty; [emitIfChanged] and [end] turn it into
 * an incremental [LiveSnapshot] chunk.
 */
class LiveCallSession(
    val sessionId: Long,
    val mode: String,
    target: String,
    private val chunkLang: String,
) {
    /**
     * tag is kept normalized so that interim languages compare by primary subtag only, e.g. en-GB
     * matches en.
     */
    val tag: String = normalizeTag(target)
    val buffer = CaptionBuffer()

    /** Document format of the board: `html` or `md`. */
    private var format: String = "md"

    var title: String? = null
        private set

    var status: String = "listening"
        private set
    var chunkCount: Int = 0
        private set
    var ended: Boolean = false
        private set
    var paused: Boolean = false
        private set

    var translator: LiveTranslator? = null
        private set
    internal var board: LiveBoard? = null
        private set

    /** Set when something changed since the last emitted chunk. */
    private var dirty = false

    /** Timestamped transcript of the captions with sequence numbers in (fromSeq, upToSeq]. */
    fun transcript(fromSeq: Int, upToSeq: Int): String =
        buffer.captions
            .filter { it.seq > fromSeq && it.seq <= upToSeq }
            .joinToString("\n") { "[${formatDuration(it.atMs)}] ${it.text}" }

    /** Whether this session is still live and has the given id. */
    fun matchesSession(sessionId: Long): Boolean = !ended && sessionId == this.sessionId

    /**
     * Appends local text to the caption buffer, marks the state dirty and pushes the new captions to
     * the workers. Returns the last created caption, or `null` for blank text or a closed session.
     */
    fun appendText(sessionId: Long, text: String, nowMs: Long): CaptionBuffer.Caption? {
        if (!matchesSession(sessionId)) return null
        val trimmed = text.trim()
        // Local text uses nowMs as its caption end time. Text over 400 characters becomes several
        // captions.
        val created = splitText(trimmed).mapNotNull { buffer.addCaption(it, chunkLang, nowMs, nowMs) }
        if (created.isEmpty()) return null
        dirty = true
        pushSegments(created)
        return created.last()
    }

    /** Sets the title; blank means none. Returns `false` for a closed session or an unchanged value. */
    fun setTitle(sessionId: Long, title: String?): Boolean {
        if (!matchesSession(sessionId)) return false
        val trimmed = title?.trim()?.takeIf { it.isNotEmpty() }
        // The comparison is made after trimming, so " x " against a title of x is no change.
        if (trimmed == this.title) return false
        this.title = trimmed
        dirty = true
        return true
    }

    /** Changes the status. No-op for a closed session, `ended` or an unchanged status. */
    fun setStatus(sessionId: Long, newStatus: String): Boolean {
        // ended is left to end, which also stops the workers.
        if (!matchesSession(sessionId) || newStatus == "ended" || newStatus == this.status) return false
        this.status = newStatus
        dirty = true
        return true
    }

    /** Sets the pause toggle. No-op for a closed session or when the interim display does not change. */
    fun setPaused(sessionId: Long, paused: Boolean): Boolean {
        if (!matchesSession(sessionId) || paused == this.paused) return false
        val before = currentSnapshot()
        this.paused = paused
        // Pausing only changes the display when there is no interim text, so the toggle counts as
        // a change only if the interim snapshot differs.
        if (currentSnapshot() == before) return false
        dirty = true
        return true
    }

    /**
     * Adds the final segments of a recognition update and replaces the interim text. Returns the
     * created captions, or `null` for a closed session.
     */
    fun applyUpdate(sessionId: Long, update: SttUpdate, nowMs: Long): List<CaptionBuffer.Caption>? {
        if (!matchesSession(sessionId)) return null
        val newSegments = update.finals.flatMap { segment ->
            splitText(segment.text.trim())
                .mapNotNull { buffer.addCaption(it, segment.lang, segment.endMs, nowMs) }
        }
        val previousInterim = buffer.interim
        buffer.updateInterim(update.interim.trim(), update.interimLang ?: "")
        // Repeated updates with no new captions and the same interim text leave the state clean,
        // so they emit nothing.
        if (newSegments.isNotEmpty() || buffer.interim != previousInterim) dirty = true
        pushSegments(newSegments)
        return newSegments
    }

    /** Marks the state dirty unless the session has ended. */
    private fun markChanged(): Boolean {
        // Translator results that arrive after end are dropped here.
        if (ended) return false
        dirty = true
        return true
    }

    /**
     * Takes the board's person labels and committed title into the session and marks it dirty.
     * No-op after [end] or without a board worker.
     */
    private fun refreshTitle(): Boolean {
        if (ended) return false
        val board = this.board ?: return false
        translator?.glossary = board.personLabels
        val edited = board.committedText?.trim()
        if (!edited.isNullOrEmpty()) title = edited
        // The state is marked dirty even when the title is unchanged, because the board items are
        // part of every chunk.
        return true.also { dirty = true }
    }

    /**
     * Ends the session and stops the workers. Returns a final chunk if any chunk was emitted
     * before, else `null`; `null` as well when already ended.
     */
    fun end(nowMs: Long): LiveSnapshot? {
        if (ended) return null
        // ended is set before the workers are reset, so callbacks arriving from here on go through
        // markChanged or refreshTitle and do nothing.
        ended = true
        translator?.reset()
        board?.reset()
        // status is written directly because setStatus refuses "ended".
        status = "ended"
        dirty = false
        // Without an earlier chunk there is nothing to close. A session that emitted chunks gets
        // one more that carries the ended status.
        if (chunkCount == 0) return null
        chunkCount += 1
        return buildState(nowMs)
    }

    /** Turns the current state into an incremental chunk if something changed. */
    fun emitIfChanged(nowMs: Long): LiveSnapshot? {
        // The first chunk waits until there is something to show; later chunks only need the dirty
        // flag.
        if (ended || !dirty || (chunkCount == 0 && !hasPendingContent())) return null
        dirty = false
        // Chunks are numbered from 1.
        chunkCount += 1
        return buildState(nowMs)
    }

    /** Whether there is anything to show before the first chunk. */
    private fun hasPendingContent(): Boolean =
        buffer.captions.isNotEmpty() || currentSnapshot() != null || title != null ||
            !board?.board?.items.isNullOrEmpty()

    /** Hands newly committed captions to the live workers. */
    private fun pushSegments(segments: List<CaptionBuffer.Caption>) {
        segments.forEach {
            translator?.submit(it.seq, it.text, it.lang)
            board?.issueFor(it.seq)
        }
    }

    /** Current interim display: the tail of the interim text when its language matches [tag]. */
    fun currentSnapshot(): LiveSnapshot.Interim? {
        val interim = buffer.interim ?: return if (paused) {
            // While paused without interim text, still report an empty marker.
            LiveSnapshot.Interim("", "", speaking = true)
        } else null
        // Interim text in a language other than tag is hidden and reported as an active empty
        // marker with its language.
        return if (normalizeTag(interim.lang) == tag) {
            LiveSnapshot.Interim(interim.text.let { takeTail(it, MAX_INTERIM_TEXT_CHARS) }, interim.lang, speaking = false)
        } else {
            LiveSnapshot.Interim("", interim.lang, speaking = true)
        }
    }

    /** Builds a chunk from the recent captions, interim text and board items. */
    private fun buildState(nowMs: Long): LiveSnapshot = LiveSnapshot(
        captions = buffer.captions.takeLast(RECENT_CAPTIONS_LIMIT).map { caption ->
            LiveSnapshot.Caption(
                seq = caption.seq,
                text = caption.text,
                lang = caption.lang,
                endMs = caption.endMs,
                tr = translator?.getTranslation(caption.seq)?.let { truncate(it) },
                trState = translator?.getStatus(caption.seq) ?: "none",
            )
        },
        interim = currentSnapshot(),
        items = board?.board?.items.orEmpty().map {
            LiveSnapshot.Item(
                id = it.id,
                kind = it.kind.code,
                label = it.label,
                value = it.value,
                iso = it.iso,
                endIso = it.endIso,
                fromSeq = it.fromSeq,
            )
        },
        status = status,
        mode = mode,
        target = tag,
        fmt = format,
        focus = title,
        t = nowMs,
        session = this.sessionId,
        ver = chunkCount,
    )

    /** Settings for the live workers; a worker is only installed when its function is set. */
    class LiveSessionConfig(
        val launcher: TimedTaskLauncher,
        val translate: ((TranslationInput) -> List<Pair<Int, ApplyResult>>?)?,
        val translateTimeoutMs: Long,
        val updateBoard: ((BoardInput) -> LiveTextProcessor.Result?)?,
        val boardTimeoutMs: Long,
        val userPrompt: String,
        val callStartMs: Long,
        val zone: ZoneId,
        val isChunked: Boolean,
        /** Whether the board document is HTML instead of Markdown. */
        val documentIsHtml: Boolean = false,
        val limitNotice: () -> String? = { null },
    )

    /**
     * Installs the caption and board workers from [config]. No-op after [end] or when workers
     * are already installed.
     */
    fun attachChannels(config: LiveSessionConfig, onChanged: () -> Unit) {
        // Workers are installed at most once. format is only set here, so a session without this
        // call stays at md.
        if (ended || translator != null || board != null) return
        format = if (config.documentIsHtml) "html" else "md"
        translator = config.translate?.let {
            // Worker callbacks go through markChanged and refreshTitle, so an ended session never
            // calls onChanged.
            LiveTranslator(sessionId, tag, config.launcher, config.translateTimeoutMs, it,
                onResolved = { if (markChanged()) onChanged() })
        }
        board = config.updateBoard?.let {
            // tail = ::transcript lets the board read captions by sequence range.
            LiveBoard(sessionId, config.launcher, config.boardTimeoutMs, config.userPrompt,
                config.callStartMs, config.zone, tag, config.isChunked, config.documentIsHtml,
                transcript = ::transcript,
                update = it,
                onChanged = { if (refreshTitle()) onChanged() },
                limitNotice = config.limitNotice)
        }
    }

    companion object {
        private const val MAX_INTERIM_TEXT_CHARS = 400

        private const val MAX_TEXT_CHUNK_CHARS = 400

        private const val RECENT_CAPTIONS_LIMIT = 12

        /** Formats a millisecond offset as `m:ss`; negative values count as zero. */
        fun formatDuration(ms: Long): String {
            // Example: 125000 ms gives 2:05. Minutes are not wrapped, so an hour gives 60:00.
            val seconds = maxOf(0L, ms) / 1000
            return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
        }

        /** Index at which [text] is cut so the first part has at most [maxChars] characters. */
        private fun breakIndex(text: String, maxChars: Int): Int {
            val sentences = BreakIterator.getSentenceInstance(Locale.ROOT)
            sentences.setText(text)
            // preceding(maxChars + 1) gives the last sentence boundary at or before maxChars. The
            // caller only passes text longer than maxChars, so that offset is in range.
            val preceding = sentences.preceding(maxChars + 1)
            if (preceding in 1..maxChars) return preceding
            // Cutting at whitespace index i leaves a first part of exactly i characters.
            // text[maxChars] exists because the text is longer than maxChars.
            for (i in maxChars downTo 1) {
                if (Character.isWhitespace(text[i])) return i
            }
            // Do not cut a surrogate pair in half.
            return if (Character.isHighSurrogate(text[maxChars - 1]) && maxChars > 1) maxChars - 1 else maxChars
        }

        /** Shortens [text] to its first chunk plus an ellipsis when it is longer than [maxChars]. */
        fun truncate(text: String, maxChars: Int = MAX_TEXT_CHUNK_CHARS): String =
            if (text.length > maxChars) "${splitText(text, maxChars - 1).first()}\u2026" else text

        /** Last at most [maxChars] characters of [text], starting at a word boundary where possible. */
        fun takeTail(text: String, maxChars: Int): String {
            if (text.length <= maxChars) return text
            // Example: 500 characters with maxChars 400 start at index 100. A low surrogate there
            // is skipped so half a pair is never kept.
            var start = text.length - maxChars
            if (Character.isLowSurrogate(text[start])) start++
            if (start > 0 && !Character.isWhitespace(text[start - 1])) {
                (start until text.length).firstOrNull { Character.isWhitespace(text[it]) }?.let { start = it }
            }
            // If start fell inside a word, it has moved forward to the next whitespace, so the
            // tail can be well under maxChars. Without any later whitespace the mid-word start
            // stays.
            return text.substring(start).trim()
        }

        /** Splits [text] into trimmed, non-empty chunks of at most [maxChars] characters. */
        fun splitText(text: String, maxChars: Int = MAX_TEXT_CHUNK_CHARS): List<String> {
            val chunks = ArrayList<String>()
            var rest = text.trim()
            while (rest.length > maxChars) {
                // Each cut is at least 1, so rest gets shorter on every pass. Example: 900
                // characters with no spaces or sentence breaks and maxChars 400 give chunks of
                // 400, 400 and 100.
                val cut = breakIndex(rest, maxChars)
                rest.substring(0, cut).trim().takeIf { it.isNotEmpty() }?.let { chunks.add(it) }
                rest = rest.substring(cut).trim()
            }
            if (rest.isNotEmpty()) chunks.add(rest)
            return chunks
        }

        /** Lower-case primary language subtag, e.g. `en` for `en-US` or `en_us`. */
        fun normalizeTag(tag: String): String =
            tag.trim().substringBefore('-').substringBefore('_').lowercase(Locale.ROOT)
    }
}
