package com.dalratia.app.velmenex.impl

/**
 * Two inputs share one sample timeline: enqueue() queues chunks for output, and appendAndTrim()
 * feeds a mix window whose audio is added into overlapping queued chunks before they are emitted.
 * Timestamps become absolute sample indices at sampleRate.
 */
internal class PcmJitterBuffer(
        val sampleRate: Int,
        val bufferMs: Int = 300,
        val emit: (ByteArray) -> Unit
) {
    companion object {
        private const val WINDOW_MS = 3000
    }

    /**
     * Временное представление аудиокадра.
     */
    private class Chunk(var startSample: Long, var samples: ShortArray) {
        /**
         * Exclusive end, so a chunk covers [startSample, endSample).
         */
        val endSample: Long get() = startSample + samples.size
    }

    // Прямой путь
    private val rawChunks = ArrayDeque<Chunk>()

    private var jitterBuffered = false
    /**
     * Highest mix-window end sample seen so far; Long.MIN_VALUE until the first append.
     */
    private var lastFlushEndSample = Long.MIN_VALUE

    // Путь смешивания
    private val mixWindow = ArrayDeque<Chunk>()

    /**
     * Добавляет аудиокадр в окно смешивания, отбрасывая контент старше окна.
     *
     * @param pcm байтовый массив 16-бит little-endian PCM
     * @param timestampMs время считывания данных (ms) используется для выравнивания времени
     */
    @Synchronized
    fun appendAndTrim(pcm: ByteArray, timestampMs: Long) {
        val chunk = Chunk(toSampleIndex(timestampMs), toShorts(pcm))
        mixWindow.add(chunk)
        jitterBuffered = true
        // maxOf keeps this from moving backwards when an older mix chunk arrives late.
        lastFlushEndSample = maxOf(lastFlushEndSample, chunk.endSample)

        // At 16000 Hz: 16000 * 3000 / 1000 = 48000 samples. Trimming only from the front assumes
        // mix chunks arrive in time order.
        val cutoff = (sampleRate.toLong() * WINDOW_MS) / 1000
        while (mixWindow.isNotEmpty() && chunk.endSample - mixWindow.first().startSample > cutoff) {
            mixWindow.removeFirst()
        }

        // A new mix chunk may release queued chunks that were waiting for mix coverage.
        flushReady()
    }

    /**
     * Добавляет аудиокадр в очередь на выдачу.
     *
     * Кадр передаётся в [emit] после смешивания с окном, когда:
     *  1) в окно смешивания ещё ничего не поступало, или
     *  2) окно смешивания уже покрывает конец кадра, или
     *  3) после него в очереди накопилось не меньше [bufferMs] аудио.
     *
     * @param pcm байтовый массив 16-бит little-endian PCM
     * @param timestampMs время считывания данных (ms) используется для выравнивания времени
     */
    @Synchronized
    fun enqueue(pcm: ByteArray, timestampMs: Long) {
        val chunk = Chunk(toSampleIndex(timestampMs), toShorts(pcm))
        rawChunks.add(chunk)
        flushReady()
    }

    /**
     * Добавляет старый контент к новому перед воспроизведением.
     */
    private fun mixOverlaps(chunk: Chunk) {
        // Expects mixWindow ordered by start. A mix chunk that ends before the queued chunk starts
        // has an empty overlap and is removed without being mixed.
        while (mixWindow.isNotEmpty()) {
            val existing = mixWindow.first()
            // No overlap: existing chunk starts after the current chunk ends
            if (existing.startSample >= chunk.endSample) break

            // Determine overlap region in sample indices
            val overlapStart = maxOf(chunk.startSample, existing.startSample)
            val overlapEnd = minOf(chunk.endSample, existing.endSample)

            // Mix overlapping samples with clipping
            for (s in overlapStart until overlapEnd) {
                val cIdx = (s - chunk.startSample).toInt()
                val eIdx = (s - existing.startSample).toInt()
                val sum = chunk.samples[cIdx].toInt() + existing.samples[eIdx].toInt()
                // Clamps to the 16-bit range, so 30000 + 10000 gives 32767 instead of wrapping to
                // a negative value.
                chunk.samples[cIdx] = sum.coerceIn(-32768, 32767).toShort()
            }

            // If existing extends beyond the current chunk, keep the remaining tail
            if (existing.endSample > chunk.endSample) {
                // Drops the consumed head so the same mix samples are not added into the next
                // queued chunk again.
                val offset = (chunk.endSample - existing.startSample).toInt()
                existing.samples = existing.samples.copyOfRange(offset, existing.samples.size)
                existing.startSample = chunk.endSample
                break  // remaining existing chunks are even newer
            } else {
                // Fully mixed — safe to remove
                mixWindow.removeFirst()
            }
        }
    }

    // Sample index helpers
    private fun toSampleIndex(timestampMs: Long): Long {
        // Multiplies before dividing to keep precision: 1500 ms at 16000 Hz gives 24000.
        return (timestampMs * sampleRate) / 1000
    }

    private fun toBytes(shorts: ShortArray): ByteArray {
        return ByteArray(shorts.size * 2).also { bytes ->
            for (i in shorts.indices) {
                // Low byte first for little-endian output; shr 8 then yields the high byte.
                bytes[i * 2] = (shorts[i].toInt() and 0xFF).toByte()
                bytes[i * 2 + 1] = (shorts[i].toInt() shr 8).toByte()
            }
        }
    }

    private fun flushReady() {
        // 16000 * 300 / 1000 = 4800 samples.
        val latencySamples = (sampleRate.toLong() * bufferMs) / 1000
        while (rawChunks.isNotEmpty()) {
            val chunk = rawChunks.first()
            // Mixed audio has not yet reached the end of this chunk
            if (jitterBuffered && lastFlushEndSample < chunk.endSample) {
                val newestSample = rawChunks.last().endSample
                // still within latency budget — keep waiting
                if (newestSample - chunk.endSample < latencySamples) return
            }

            rawChunks.removeFirst()
            mixOverlaps(chunk)

            emit(toBytes(chunk.samples))
        }
    }

    private fun toShorts(bytes: ByteArray): ShortArray {
        // An odd trailing byte is dropped. The low byte is masked against sign extension, and the
        // high byte carries the sign.
        return ShortArray(bytes.size / 2).also { shorts ->
            for (i in shorts.indices) {
                shorts[i] = (
                        (bytes[i * 2].toInt() and 0xFF) or
                                (bytes[i * 2 + 1].toInt() shl 8)
                        ).toShort()
            }
        }
    }
}
