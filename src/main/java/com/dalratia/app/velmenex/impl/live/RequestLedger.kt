/*
 * Tracks seqs for one epoch. It accepts only increasing seqs and hands them out in batches of at
 * most BATCH_SIZE, with one batch in flight. When the matching request reports back, it appends
 * each seq's outcome to results. close stops all further queueing, issuing and merging.
 */
package com.dalratia.app.velmenex.impl.live

internal class RequestLedger(val epoch: Long) {
    companion object {
        const val BATCH_SIZE = 6

        // 按批次顺序对齐结果，缺失的序号记为失败
        @JvmStatic
        fun mergeResults(batch: List<Int>, results: List<Pair<Int, ApplyResult>>): List<Pair<Int, ApplyResult>> {
            // Output follows batch order; the first result for a seq wins, results for seqs
            // outside the batch are dropped, and a missing seq becomes Failed.
            return batch.map { seq ->
                seq to (results.firstOrNull { it.first == seq }?.second ?: ApplyResult.Failed)
            }
        }
    }

    data class Ticket(val epoch: Long, val req: Int, val seqs: List<Int>)

    var highestSeq = 0
        private set
    var queued: List<Int> = emptyList()
        private set
    var inFlight: List<Int>? = null
        private set
    var requestId = 0
        private set
    var closed = false
        private set
    var results: List<Pair<Int, ApplyResult>> = emptyList()
        private set

    fun enqueue(seq: Int) {
        // Seqs must rise strictly, so with highestSeq 5, enqueueing 3 or 5 does nothing; this
        // keeps every seq in results at most once.
        if (closed || highestSeq >= seq) return
        highestSeq = seq
        queued = queued + seq
    }

    fun takeTicket(): Ticket? {
        if (closed || inFlight != null || queued.isEmpty()) return null
        // With seqs 1..8 queued, the first ticket carries [1..6] and [7,8] wait until this batch
        // is applied.
        val batch = queued.take(BATCH_SIZE)
        inFlight = batch
        queued = queued.drop(BATCH_SIZE)
        requestId += 1
        return Ticket(epoch, requestId, batch)
    }

    fun applyBatch(batchEpoch: Long, req: Int, function: (List<Int>) -> List<Pair<Int, ApplyResult>>) {
        // Only the latest request of this epoch can clear the in-flight batch; late or foreign
        // replies are ignored.
        if (closed || batchEpoch != epoch || req != requestId) return
        val batch = inFlight ?: return
        inFlight = null
        results = results + function(batch)
    }

    fun acceptResults(batchEpoch: Long, req: Int, results: List<Pair<Int, ApplyResult>>) {
        applyBatch(batchEpoch, req) { batch -> mergeResults(batch, results) }
    }

    fun failBatch(batchEpoch: Long, req: Int) {
        applyBatch(batchEpoch, req) { batch ->
            batch.map { it to ApplyResult.Failed }
        }
    }

    fun isPending(seq: Int): Boolean {
        val batch = inFlight ?: emptyList()
        return batch.contains(seq) || queued.contains(seq)
    }

    fun findResult(seq: Int): ApplyResult? {
        return results.firstOrNull { it.first == seq }?.second
    }

    fun close() {
        closed = true
    }
}
