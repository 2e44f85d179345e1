/*
 * Keeps a live board and a focus text in step with a growing transcript by sending transcript
 * ranges to an update function through a timed launcher. issueFor asks the lane scheduler whether
 * a request may go out. issue builds the input and launches it. onResult applies the returned ops
 * and focus, advances committedBasis, and asks the lane for the next issue. splitIndex and
 * committedBasis divide the transcript into the trimmed older part and the unsent new part. A
 * failed request that yields a limit notice shows that notice as the focus and stops the lane.
 */
package com.dalratia.app.velmenex.impl.live

import com.dalratia.app.velmenex.impl.TimedTaskLauncher
import com.dalratia.app.pipeline.text.live.BoardInput
import com.dalratia.app.pipeline.text.live.LiveTextProcessor
import focus.FocusContinuity
import logging.Logger2
import java.time.ZoneId

/**
 * Live board for one epoch. Each request sends the transcript since the last applied basis
 * together with the older transcript, which is cut from the front when it grows too long.
 * Returned ops are applied to the board, and the focus text is kept with a short history
 * of earlier focus texts.
 */
internal class LiveBoard(
    val epoch: Long,
    private val launcher: TimedTaskLauncher,
    private val timeoutMs: Long,
    private val userPrompt: String,
    private val callStartMs: Long,
    private val zone: ZoneId,
    private val target: String,
    private val chunked: Boolean,
    private val html: Boolean = false,
    private val transcript: (Int, Int) -> String,
    private val update: (BoardInput) -> LiveTextProcessor.Result?,
    private val onChanged: () -> Unit,
    private val limitNotice: () -> String? = { null },
) {
    companion object {
        /**
         * Splits a person item's value; only the part before it is used as the label.
         */
        const val SEPARATOR = " \u00b7 "
        /**
         * Trimming starts above 8000 but cuts down to 4000, so cuts stay rare as the transcript
         * grows.
         */
        const val MAX_TEXT_LENGTH = 8000
        const val MAX_SEGMENT_LENGTH = 4000
        /**
         * History is trimmed once its total length passes 2400, then cut back to 1400 or less.
         */
        const val HISTORY_HIGH_WATER = 2400
        const val HISTORY_TARGET = 1400
    }

    // The last accepted focus text, or the limit notice once the daily limit is hit.
    var committedText: String? = null
        private set
    // End of the transcript range already applied to the board; it never moves backward.
    private var committedBasis = 0
    // Start of the older range sent with each request; it only moves forward.
    private var splitIndex = 0
    private val lane = LiveLaneScheduler(epoch)
    var board = Board.empty()
        private set
    private val history = ArrayList<String>()

    // Labels keep board order, are trimmed, and skip blanks and duplicates.
    val personLabels: List<String>
        get() = board.items.asSequence()
            .filter { it.kind == LiveCallModel.Kind.PERSON }
            .map { it.value.substringBefore(SEPARATOR).trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .toList()

    // Nothing is sent when the scheduler returns no issue for this request.
    fun issueFor(req: Int) {
        lane.request(req)?.let(::issue)
    }

    private fun buildInput(basis: Int): BoardInput {
        var older = transcript(splitIndex, committedBasis)
        // Past the limit, move the split forward until the older part fits again.
        if (older.length > MAX_TEXT_LENGTH) {
            splitIndex = findSplit(committedBasis)
            older = transcript(splitIndex, committedBasis)
        }
        return BoardInput(
            userPrompt = userPrompt,
            callStartMs = callStartMs,
            zone = zone,
            target = target,
            transcriptSoFar = older,
            focus = committedText,
            earlier = history.toList(),
            newPart = transcript(committedBasis, basis),
            chunked = chunked,
            html = html,
        )
    }

    private fun issue(issue: LiveLaneScheduler.Issue) {
        // The input is built before launching, so the work sees a fixed snapshot of focus, history
        // and ranges.
        val input = buildInput(issue.basis)
        Logger2.debug("[LiveBoard] issue epoch=%d req=%d basis=%d", issue.epoch, issue.req, issue.basis)
        val startNs = System.nanoTime()
        val accepted = launcher.launchWithTimeout(
            epoch = issue.epoch,
            req = issue.req,
            deadlineMs = timeoutMs,
            work = { update(input) },
            onResult = { epochId, req, result ->
                onResult(issue, startNs, epochId, req, result)
            },
        )
        if (!accepted) {
            Logger2.warn("[LiveBoard] launcher cancelled epoch=%d req=%d", issue.epoch, issue.req)
        }
    }

    fun logBoardChanges(before: Board, after: Board, focus: String?) {
        // Items are matched by id, so an item whose fields changed under the same id is logged as
        // changed, not as removed and re-added.
        val previous = before.items.associateBy { it.id }
        for (item in after.items) {
            if (previous[item.id] != item) {
                Logger2.debug(
                    "[LiveBoard] item %s %s label=%s value=%s iso=%s endIso=%s fromSeq=%d",
                    item.key, item.kind.code, item.label, item.value, item.iso, item.endIso, item.fromSeq,
                )
            }
        }
        val remaining = after.items.mapTo(HashSet()) { it.id }
        for (item in before.items) {
            if (item.id !in remaining) {
                Logger2.debug("[LiveBoard] remove %s", item.key)
            }
        }
        Logger2.debug("[LiveBoard] focus=%s", focus)
    }

    private fun onResult(
        issue: LiveLaneScheduler.Issue,
        startNs: Long,
        epochId: Long,
        req: Int,
        result: TimedTaskLauncher.TaskResult<LiveTextProcessor.Result>,
    ) {
        // Results for an old epoch, a superseded request, or a stopped or idle lane are dropped
        // without completing the lane.
        if (lane.isStopped || epochId != lane.epoch || req != lane.req || !lane.isInFlight) return
        val ms = (System.nanoTime() - startNs) / 1000000
        var changed = false
        when (result) {
            is TimedTaskLauncher.TaskResult.Ok -> {
                val parsed = result.value
                if (parsed.isObject) {
                    val before = board
                    val after = before.applyOps(issue.basis, parsed.ops)
                    val nextFocus = parsed.focus ?: committedText
                    // Checked before any state changes, so onChanged fires only on a new board
                    // revision or a different focus.
                    changed = after.revision != before.revision || nextFocus != committedText
                    board = after
                    appendHistory(committedText, nextFocus)
                    committedText = nextFocus
                    // With max, a late result for a smaller basis cannot rewind the applied range.
                    committedBasis = maxOf(committedBasis, issue.basis)
                    Logger2.debug(
                        "[LiveBoard] done req=%d ms=%d ops=%d dropped=%d rev=%d items=%d",
                        req, ms, parsed.ops.size, parsed.dropped, after.revision, after.items.size,
                    )
                } else {
                    Logger2.warn("[LiveBoard] failed req=%d ms=%d reason=not_object", req, ms)
                }
            }
            is TimedTaskLauncher.TaskResult.Failed -> {
                Logger2.warn("[LiveBoard] failed req=%d ms=%d reason=%s", req, ms, result.reason)
                limitNotice()?.let { notice ->
                    changed = notice != committedText
                    appendHistory(committedText, notice)
                    committedText = notice
                    lane.stop()
                    Logger2.warn("[LiveBoard] daily limit reached, lane stopped req=%d", req)
                }
            }
        }
        // The lane is completed on success, on a non-object result and on failure, so the next
        // queued request can go out.
        lane.complete(epochId, req)?.let(this::issue)
        if (changed) onChanged()
    }

    private fun appendHistory(previous: String?, next: String?) {
        // A continuation of the previous focus replaces it without adding a history entry.
        if (previous.isNullOrBlank() || next == null || next == previous) return
        if (FocusContinuity.isContinuation(previous, next)) return
        history += previous
        var total = history.sumOf { it.length }
        // Once over the high-water mark, drop the oldest entries down to the target size.
        if (total > HISTORY_HIGH_WATER) {
            // For example, entries of 900, 800 and 900 total 2600; removing the first two leaves
            // 900, which is within 1400.
            while (history.isNotEmpty() && total > HISTORY_TARGET) {
                history.removeAt(0)
                total = history.sumOf { it.length }
            }
        }
    }

    fun reset() {
        lane.stop()
    }

    // Binary search for the smallest start in [splitIndex, basis] whose range to basis fits 4000.
    // It assumes the length shrinks as the start moves later, and it returns basis if no start
    // fits.
    private fun findSplit(basis: Int): Int {
        var lo = splitIndex
        var hi = basis
        while (lo < hi) {
            val mid = lo + (hi - lo) / 2
            if (transcript(mid, basis).length <= MAX_SEGMENT_LENGTH) hi = mid else lo = mid + 1
        }
        return lo
    }
}
