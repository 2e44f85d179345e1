/*
 * Sends lines whose language differs from the target to the translate function in batches, with
 * one request running at a time through the launcher. submit saves the line text and enqueues its
 * seq in a RequestLedger. drain then issues tickets, and each completion comes back through
 * onBatchResult, which merges the results into the ledger and drains again. Successful
 * translations also feed a short history of source/translation pairs that goes out with every
 * later request. onResolved fires only when new results were merged, and lookups read the ledger's
 * results, which stay readable after reset.
 */
package com.dalratia.app.velmenex.impl.live

import com.dalratia.app.velmenex.impl.TimedTaskLauncher
import com.dalratia.app.velmenex.impl.TimedTaskLauncher.TaskResult
import com.dalratia.app.pipeline.text.live.LivePrompts
import com.dalratia.app.pipeline.text.live.TrLine
import com.dalratia.app.pipeline.text.live.TrPair
import com.dalratia.app.pipeline.text.live.TranslationInput
import logging.Logger2
import java.util.Locale

/**
 * 即时翻译请求编排：把语言与目标语言不同的行分批交给翻译函数。
 */
class LiveTranslator(
    sessionId: Long,
    val target: String,
    private val launcher: TimedTaskLauncher,
    private val timeoutMillis: Long,
    private val translate: (TranslationInput) -> List<Pair<Int, ApplyResult>>?,
    private val onResolved: () -> Unit,
) {
    companion object {
        /**
         * Reported when the task itself succeeded but some seqs in the batch came back without a
         * result and were marked failed.
         */
        const val MISSING_REASON = "missing"
        /**
         * Reported when the launcher refuses to start a ticket and the whole batch is failed at
         * once.
         */
        const val CANCELLED_REASON = "cancelled"

        // 只保留主语言代码，例如 "zh-CN" / "zh_CN" -> "zh"
        private fun normalize(lang: String): String =
            lang.trim().substringBefore('-').substringBefore('_').lowercase(Locale.ROOT)

        private fun joinSeqs(seqs: List<Int>): String =
            seqs.joinToString(separator = ",", prefix = "[", postfix = "]")

        private fun statusOf(result: ApplyResult): String = when (result) {
            is ApplyResult.Ok -> "ok"
            ApplyResult.Same -> "same"
            ApplyResult.Failed -> "failed"
        }
    }

    val epoch: Long = sessionId
    /**
     * Computed once; for example a target of "zh_TW" gives "zh", so a line tagged "zh-CN" counts
     * as the same language.
     */
    private val targetKey = normalize(target)
    var glossary: List<String> = emptyList()
    private val pendingTexts = HashMap<Int, TrLine>()
    private val recentResults = ArrayList<TrPair>()
    private val ledger = RequestLedger(sessionId)
    /**
     * Both describe only the most recently issued ticket, so a timing is known only for results of
     * that request.
     */
    private var currentReq: Int = 0
    private var startNanos: Long = 0L

    fun isLangChanged(lang: String): Boolean {
        // An unknown (blank) language is treated as matching the target, so the line is never
        // queued.
        if (lang.isBlank()) return false
        return normalize(lang) != targetKey
    }

    fun submit(seq: Int, text: String, lang: String): Boolean {
        if (!isLangChanged(lang)) return false
        // enqueue ignores closed ledgers and seqs not above highestSeq without saying so; a change
        // in highestSeq is the only sign the seq was accepted.
        val before = ledger.highestSeq
        ledger.enqueue(seq)
        val added = ledger.highestSeq != before
        if (added) pendingTexts[seq] = TrLine(seq, lang, text)
        val changed = drain()
        // drain returns true only if a failed launch merged results, so a normal submit does not
        // call onResolved.
        if (changed) onResolved()
        return added
    }

    private fun onBatchResult(ticketEpoch: Long, req: Int, result: TaskResult<List<Pair<Int, ApplyResult>>>) {
        val merged = applyResult(ticketEpoch, req, result)
        val drained = drain()
        if (merged || drained) onResolved()
    }

    private fun drain(): Boolean {
        var merged = false
        while (true) {
            // takeTicket returns null while a batch is in flight, so this loop issues at most one
            // launched request per call.
            val ticket = ledger.takeTicket() ?: return merged
            // A seq without saved text is still sent, as an empty line with an empty language.
            val lines = ticket.seqs.map { pendingTexts[it] ?: TrLine(it, "", "") }
            // The history and glossary are copied so later changes do not alter a request already
            // issued.
            val input = TranslationInput(target, lines, recentResults.toList(), glossary.toList())
            Logger2.log("[LiveTr] issue seqs=%s epoch=%d req=%d",
                joinSeqs(ticket.seqs), ticket.epoch, ticket.req)
            currentReq = ticket.req
            startNanos = System.nanoTime()
            val launched = launcher.launchWithTimeout(
                ticket.epoch, ticket.req, timeoutMillis, { translate(input) }
            ) { e, r, result -> onBatchResult(e, r, result) }
            // On a failed launch the batch is failed as cancelled, which clears the in-flight slot
            // so the loop can issue the next batch; with 8 queued seqs, [1..6] fail and [7,8] are
            // tried next.
            if (launched) return merged
            val result = TaskResult.Failed(CANCELLED_REASON)
            if (applyResult(ticket.epoch, ticket.req, result)) merged = true
        }
    }

    private fun applyResult(
        ticketEpoch: Long,
        req: Int,
        result: TaskResult<List<Pair<Int, ApplyResult>>>,
    ): Boolean {
        // A result for an older request logs -1 because startNanos has already been moved to a
        // newer ticket.
        val elapsedMs = if (req == currentReq) (System.nanoTime() - startNanos) / 1_000_000L else -1L
        val before = ledger.results.size
        when (result) {
            is TaskResult.Ok -> ledger.acceptResults(ticketEpoch, req, result.value)
            is TaskResult.Failed -> ledger.failBatch(ticketEpoch, req)
        }

        // The ledger appends to results only when epoch and req match the in-flight batch, so an
        // empty tail means the result was stale or the ledger was closed.
        val newResults = ledger.results.subList(before, ledger.results.size)
        if (newResults.isEmpty()) {
            Logger2.log("[LiveTr] stale epoch=%d req=%d", ticketEpoch, req)
            return false
        }

        val successSeqs = newResults.filter { it.second !is ApplyResult.Failed }.map { it.first }
        val failedSeqs = newResults.filter { it.second is ApplyResult.Failed }.map { it.first }
        if (successSeqs.isNotEmpty()) {
            Logger2.log("[LiveTr] done seqs=%s ms=%d req=%d",
                joinSeqs(successSeqs), elapsedMs, req)
        }
        if (failedSeqs.isNotEmpty()) {
            // A Failed task supplies its own reason; failures within a successful task are seqs
            // the translation left out.
            val reason = (result as? TaskResult.Failed)?.reason ?: MISSING_REASON
            Logger2.log("[LiveTr] failed seqs=%s reason=%s",
                joinSeqs(failedSeqs), reason)
        }

        newResults.forEach { (seq, audit) ->
            val item = pendingTexts.remove(seq)
            if (audit is ApplyResult.Ok && item != null) {
                recentResults.add(TrPair(item.text, audit.text))
                // Keeps only the newest PREVIOUS_LINE_COUNT pairs, dropping the oldest first.
                while (recentResults.size > LivePrompts.PREVIOUS_LINE_COUNT) recentResults.removeAt(0)
            }

            Logger2.log("[LiveTr] result seq=%d state=%s ms=%d", seq, statusOf(audit), elapsedMs)
        }

        return true
    }

    fun reset() {
        // After close the same ledger stays, so later submits are ignored while earlier results
        // remain readable.
        ledger.close()
        pendingTexts.clear()
        recentResults.clear()
    }

    fun getTranslation(seq: Int): String? {
        val audit = ledger.findResult(seq)
        if (audit is ApplyResult.Ok) return audit.text
        return null
    }

    fun getStatus(seq: Int): String {
        return when (ledger.findResult(seq)) {
            is ApplyResult.Ok -> "ok"
            ApplyResult.Same -> "same"
            ApplyResult.Failed -> "failed"
            // A seq with no result is either still queued or in flight, or was never accepted.
            null -> if (ledger.isPending(seq)) "pending" else "none"
        }
    }
}
