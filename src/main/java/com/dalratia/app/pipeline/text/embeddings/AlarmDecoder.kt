/*
 * Reads a per-language alarm configuration from JSON and runs a streaming, block-wise search that
 * decides when accumulated evidence passes a cost threshold. Each step call folds one datapoint
 * into the current BlockState and turns it into boolean flags. Those flags drive the ordinary
 * HiddenModels and the long and short models held by each Track. The best scaled log scores are
 * then compared against alphaCost. step builds new state objects rather than editing the one
 * passed in, so callers must feed each returned state into the next call.
 */
package com.dalratia.app.pipeline.text.embeddings

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import logging.Logger2
import java.io.File
import kotlin.math.ln
import kotlin.math.max

/**
 * Loads the scam alarm configuration and advances its block-wise search state
 * over the chain models and the alarm table.
 */
object AlarmDecoder {

    /**
     * Discrete hidden chain whose states emit each flag independently: emission[j][i] is the
     * chance that flag i is set in state j. posterior performs one forward-filter step.
     */
    class HiddenModel(val initial: DoubleArray, val transition: Array<DoubleArray>, val emission: Array<DoubleArray>) {

        /** Returns the log-likelihood of the observed flags and the predicted next-state distribution. */
        fun posterior(pred: DoubleArray, c: BooleanArray): Pair<Double, DoubleArray> {
            // The state count comes from initial, so transition and emission need at least k rows,
            // and each emission row needs at least c.size entries.
            val k = initial.size
            val u = DoubleArray(k)
            var total = 0.0
            for (j in 0 until k) {
                val prob = emission[j]
                var p = 1.0
                // Example: flags [true, false] with emission row [0.3, 0.2] give p = 0.3 * 0.8 =
                // 0.24.
                for (i in c.indices) p *= if (c[i]) prob[i] else 1.0 - prob[i]
                u[j] = pred[j] * p
                total += u[j]
            }
            val pred2 = DoubleArray(k)
            for (j in 0 until k) {
                // If every state has zero likelihood, total is 0, each q becomes NaN and ln(total)
                // is negative infinity.
                val q = u[j] / total
                // The filtered distribution is pushed through transition, so pred2 is the prior to
                // pass into the next call.
                for (l in 0 until k) pred2[l] += transition[j][l] * q
            }
            return Pair(ln(total), pred2)
        }
    }

    class AlarmConfig(
        val threshold: Float,
        val near: Float,
        val alpha: Double,
        val blockWords: Int,
        val flagThresholds: DoubleArray,
        val strongThresholds: DoubleArray,
        val longWeight: Double,
        val shortWeight: Double,
        val tableWeight: Double,
        val longModel: HiddenModel,
        val shortModel: HiddenModel,
        val ordinaryModels: List<HiddenModel>,
        val edges: FloatArray,
        val levels: Int,
        val llr: IntArray,
        val spanWords: Int,
        val spanStride: Int,
        val spanMaxTokens: Int,
        val openWords: Int = 0,
        val openThreshold: Float = Float.POSITIVE_INFINITY,
        val restart: Double = 0.0,
        val restartParts: BooleanArray = booleanArrayOf(true, true, true)
    ) {
        /**
         * Threshold for step's terminal weights; e.g. alpha 0.01 gives ln(100) ≈ 4.605, stored as
         * 4605.
         */
        val alphaCost = toScaledInt(ln(1.0 / alpha))
        val longCost = toScaledInt(ln(longWeight))
        val shortCost = toScaledInt(ln(shortWeight))
        val tableCost = toScaledInt(ln(tableWeight))
        /**
         * Number of buckets findBucket can return, one more than the number of edges.
         */
        val nodeCount: Int get() = edges.size + 1
        val flagCount: Int get() = flagThresholds.size

        /** Scaled log cost of a track that has restarted [activeParts] times. */
        fun restartCost(activeParts: Int): Int = toScaledInt(when {
            // Zero restarts costs ln(1 - restart), which is 0 when restart is 0. For n restarts it
            // is ln(restart) - ln(n(n+1)); e.g. restart 0.5 and n 1 give ln 0.5 - ln 2 ≈ -1.386,
            // scaled to -1386.
            activeParts == 0 -> ln(1.0 - restart)
            else -> ln(restart) - ln(activeParts.toDouble() * (activeParts + 1))
        })
    }

    /**
     * Accumulates one block: position sums startToken, crossed and active are sticky ORs, scores
     * keep per-flag maxima and depth keeps the deepest bucket seen.
     */
    class BlockState(val position: Int, val crossed: Boolean, val active: Boolean, val scores: DoubleArray, val depth: Int)

    /**
     * One hypothesis: paths are the predicted distributions of the long and short models, offsets
     * their summed log-likelihoods. bounds and frame snapshot the global ordinary bounds and time
     * when the track began, so differences measure evidence since then.
     */
    class Track(val restarts: Int, val paths: List<DoubleArray>, val offsets: DoubleArray, val bounds: DoubleArray, val frame: Long)

    /**
     * pathBuffers and bounds are per-ordinary-model predictions and cumulative log-likelihoods,
     * and time is the cumulative table score. steps counts completed blocks, and target sums
     * startToken across calls and survives alarms.
     */
    class SearchState(
        val block: BlockState,
        val tracks: List<Track>,
        val pathBuffers: List<DoubleArray>,
        val bounds: DoubleArray,
        val time: Long,
        val steps: Int = 0,
        val target: Int = 0
    )

    /**
     * parts holds the three terminal weights (long, short, table), and restart is true when the
     * alarm came from the open rule.
     */
    class StepResult(val state: SearchState, val terminal: Boolean, val parts: LongArray, val restart: Boolean = false)

    const val ALARM_FILE_NAME = "alarm.json"

    /** Scales a log value by 1000 and rounds it to an integer. */
    @JvmStatic
    fun toScaledInt(value: Double): Int = Math.round(value * 1000.0).toInt()

    @JvmStatic
    fun loadConfig(file: File, language: String): AlarmConfig? {
        return try {
            // A missing file yields null without a warning.
            if (!file.isFile) return null
            parseConfig(JsonParser.parseString(file.readText()).asJsonObject, language)
        } catch (e: Exception) {
            // Missing required keys make Gson return null members, so the following accessor
            // throws and ends up here; calling parseConfig directly lets that exception escape.
            Logger2.warn("Scam alarm unreadable: %s", e.javaClass.simpleName)
            null
        }
    }

    @JvmStatic
    fun parseConfig(root: JsonObject, language: String): AlarmConfig? {
        // Null when the config has no entry for this language.
        val spec = root.getAsJsonObject("languages")?.getAsJsonObject(language) ?: return null
        val chains = spec.getAsJsonObject("chains")
        val weights = spec.getAsJsonObject("weights")
        val table = spec.getAsJsonObject("table")
        // The open block is optional; without it openWords is 0 and openThreshold is infinite, so
        // the open rule never fires.
        val open = spec.getAsJsonObject("open")
        // The span settings come from the root and are shared by all languages. restart_parts
        // needs at least three entries, where nonzero means enabled.
        return AlarmConfig(
            spec.get("threshold").asFloat,
            spec.get("near").asFloat,
            spec.get("alpha").asDouble,
            spec.get("block_words").asInt,
            spec.getAsJsonArray("flag_thr").toDoubleArray(),
            spec.getAsJsonArray("strong_thr").toDoubleArray(),
            weights.get("long").asDouble,
            weights.get("short").asDouble,
            weights.get("table").asDouble,
            parseModel(chains.getAsJsonObject("long")),
            parseModel(chains.getAsJsonObject("short")),
            chains.getAsJsonArray("ordinary").map { parseModel(it.asJsonObject) },
            table.getAsJsonArray("edges").let { array -> FloatArray(array.size()) { array[it].asFloat } },
            table.get("levels").asInt,
            table.getAsJsonArray("llr").let { array -> IntArray(array.size()) { array[it].asInt } },
            root.get("span_words").asInt,
            root.get("span_stride").asInt,
            root.get("span_max_tokens").asInt,
            open?.get("words")?.asInt ?: 0,
            open?.get("thr")?.asFloat ?: Float.POSITIVE_INFINITY,
            spec.get("restart")?.asDouble ?: 0.0,
            spec.getAsJsonArray("restart_parts")?.let { array -> BooleanArray(3) { array[it].asInt != 0 } } ?: booleanArrayOf(true, true, true)
        )
    }

    private fun parseModel(node: JsonObject): HiddenModel {
        // A and B become transition and emission as given, with no shape checks.
        fun matrix(name: String) = node.getAsJsonArray(name).let { array -> Array(array.size()) { array[it].asJsonArray.toDoubleArray() } }
        return HiddenModel(node.getAsJsonArray("pi").toDoubleArray(), matrix("A"), matrix("B"))
    }

    private fun JsonArray.toDoubleArray(): DoubleArray = DoubleArray(size()) { this[it].asDouble }

    @JvmStatic
    fun findBucket(config: AlarmConfig, score: Float): Int {
        // With ascending edges [0.2, 0.5], score 0.1 gives bucket 0, score 0.5 gives 2 because the
        // comparison is strict.
        for ((index, edge) in config.edges.withIndex()) if (score < edge) return index
        return config.edges.size
    }

    /**
     * Row offset is (crossed * nodeCount + depth) * levels; e.g. nodeCount 3, levels 4, crossed
     * and depth 2 give (3 + 2) * 4 = 20.
     */
    @JvmStatic
    fun stateIndex(config: AlarmConfig, state: BlockState): Int = ((if (state.crossed) 1 else 0) * config.nodeCount + state.depth) * config.levels

    @JvmStatic
    fun lookupEdge(config: AlarmConfig, state: BlockState): Int {
        val array = config.llr
        val index = stateIndex(config, state)
        // An index outside the llr table contributes nothing to the frame.
        return if (index in array.indices) array[index] else 0
    }

    @JvmStatic
    fun flagsFor(config: AlarmConfig, state: BlockState): BooleanArray {
        // True if any single flag score reaches its strong threshold.
        val strongHit = (0 until config.flagCount).any { state.scores[it] >= config.strongThresholds[it] }
        // Column layout is crossed, active, strongHit, then one column per flag threshold, so
        // emission rows must cover flagCount + 3 columns.
        return BooleanArray(config.flagCount + 3) { column ->
            when (column) {
                0 -> state.crossed
                1 -> state.active
                2 -> strongHit
                else -> state.scores[column - 3] >= config.flagThresholds[column - 3]
            }
        }
    }

    /** End positions, [stride] apart, at which spans of [spanWords] are evaluated, skipping those up to [span]. */
    @JvmStatic
    fun strideRange(span: Int, maxTokens: Int, spanWords: Int, stride: Int): List<Int> {
        // When there are fewer tokens than one span, only the final token is a candidate, and only
        // if span has not reached it.
        if (maxTokens < spanWords) return if (span < maxTokens) listOf(maxTokens - 1) else emptyList()
        val lastEnd = spanWords - 1
        var start = lastEnd
        val result = mutableListOf<Int>()
        // Jumps to the first stride-aligned end not below span; e.g. spanWords 4, stride 2, span
        // 6, maxTokens 10: start = 3 + 2 * 2 = 7, result [7, 9].
        if (span > lastEnd) start += ((span - lastEnd + stride - 1) / stride) * stride
        while (start < maxTokens) {
            result.add(start)
            start += stride
        }
        return result
    }

    /**
     * Scores start at -1.0, which is also the fill value step uses for flags missing from
     * flagUpper.
     */
    @JvmStatic
    fun newBlock(config: AlarmConfig) = BlockState(0, crossed = false, active = false, scores = DoubleArray(config.flagCount) { -1.0 }, depth = 0)

    @JvmStatic
    fun newTrack(config: AlarmConfig, restarts: Int, bounds: DoubleArray, frame: Long) = Track(
        restarts,
        listOf(config.longModel.initial.copyOf(), config.shortModel.initial.copyOf()),
        DoubleArray(2),
        bounds,
        frame
    )

    @JvmStatic
    @JvmOverloads
    fun createState(config: AlarmConfig, target: Int = 0): SearchState {
        // The first track has no restarts, zero bounds and frame 0, matching the zeroed state
        // bounds and time, so its gains count from the start.
        val initialTrack = newTrack(config, 0, DoubleArray(config.ordinaryModels.size), 0)
        return SearchState(newBlock(config), listOf(initialTrack), config.ordinaryModels.map { it.initial.copyOf() }, DoubleArray(config.ordinaryModels.size), 0, 0, target)
    }

    /**
     * Adds one datapoint to the current block. Tracks are only advanced once the
     * block is full; an alarm restarts the search from a fresh state.
     */
    @JvmStatic
    fun step(
        config: AlarmConfig,
        state: SearchState,
        expectedProbability: Float,
        upperProbability: Float,
        startToken: Int,
        flagUpper: DoubleArray
    ): StepResult {
        fun cost(log: Double) = toScaledInt(log)

        // The open rule is checked against the target accumulated before this call.
        val isOpen = state.target < config.openWords && expectedProbability >= config.openThreshold
        val target = state.target + startToken
        // crossed and active are exclusive within one call: active needs near <= expected < upper.
        val crossed = expectedProbability >= upperProbability
        val active = config.near <= expectedProbability && expectedProbability < upperProbability
        val nextBlock = BlockState(
            state.block.position + startToken,
            crossed = state.block.crossed || crossed,
            active = state.block.active || active,
            scores = DoubleArray(config.flagCount) { index -> max(state.block.scores[index], flagUpper.getOrElse(index) { -1.0 }) },
            depth = max(state.block.depth, findBucket(config, expectedProbability))
        )
        val flags = flagsFor(config, nextBlock)
        // Computed every call, but mid-block the results are dropped, so only the flags present
        // when the block fills update the ordinary models.
        val ordinary = config.ordinaryModels.mapIndexed { index, chain -> chain.posterior(state.pathBuffers[index], flags) }
        val bounds = DoubleArray(ordinary.size) { state.bounds[it] + ordinary[it].first }
        // Adds the table entry for the current block to the running time.
        val frame = state.time + lookupEdge(config, nextBlock)
        val next = ArrayList<Track>()
        var terminalWeight0 = Long.MIN_VALUE
        var terminalWeight1 = Long.MIN_VALUE
        var terminalWeight2 = Long.MIN_VALUE
        for (track in state.tracks) {
            val long = config.longModel.posterior(track.paths[0], flags)
            val short = config.shortModel.posterior(track.paths[1], flags)
            val selected = listOf(long, short)
            val nodeOffsets = DoubleArray(2) { index -> track.offsets[index] + selected[index].first }
            // Largest gain of any ordinary model since the track began, used as the baseline the
            // track's evidence must beat. maxOf throws if there are no ordinary models.
            val reviewGap = bounds.indices.maxOf { bounds[it] - track.bounds[it] }
            val restartParts = config.restartParts
            val restartCost = config.restartCost(track.restarts).toLong()
            // Restarted tracks feed a part only when restartParts enables it, while the first
            // track always does; each weight keeps the maximum over all tracks.
            if (track.restarts == 0 || restartParts[0]) terminalWeight0 = max(terminalWeight0, config.longCost + restartCost + cost(nodeOffsets[0] - reviewGap))
            if (track.restarts == 0 || restartParts[1]) terminalWeight1 = max(terminalWeight1, config.shortCost + restartCost + cost(nodeOffsets[1] - reviewGap))
            // Table evidence is already scaled, so the frame gain is added directly.
            if (track.restarts == 0 || restartParts[2]) terminalWeight2 = max(terminalWeight2, config.tableCost + restartCost + frame - track.frame)
            next.add(Track(track.restarts, selected.map { it.second }, nodeOffsets, track.bounds, track.frame))
        }

        // An alarm returns a fresh state that keeps the accumulated target.
        if (isOpen || max(terminalWeight0, max(terminalWeight1, terminalWeight2)) >= config.alphaCost) {
            return StepResult(createState(config, target), true, longArrayOf(terminalWeight0, terminalWeight1, terminalWeight2), isOpen)
        }
        if (nextBlock.position >= config.blockWords) {
            val restart = config.restart > 0.0
            val steps = state.steps + 1
            // The new track's restarts is the completed-block count, so later starts cost more:
            // with restart 0.5, steps 2 costs ln 0.5 - ln 6 ≈ -2485.
            val family = if (restart) next + newTrack(config, steps, bounds, frame) else next
            val continued = SearchState(newBlock(config), family, ordinary.map { it.second }, bounds, frame, steps, target)
            return StepResult(continued, false, longArrayOf(terminalWeight0, terminalWeight1, terminalWeight2))
        }
        // Mid-block only the block and target advance; tracks, buffers, bounds and time stay as
        // they were.
        return StepResult(SearchState(nextBlock, state.tracks, state.pathBuffers, state.bounds, state.time, state.steps, target), false, longArrayOf(terminalWeight0, terminalWeight1, terminalWeight2))
    }
}
