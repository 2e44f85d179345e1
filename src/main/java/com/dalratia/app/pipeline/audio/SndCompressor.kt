package com.dalratia.app.pipeline.audio

import audio.AudioUtils
import kotlin.math.abs
import kotlin.math.exp

/**
 * Dynamic-range compressor for 16-bit mono PCM, applied in place: where the level envelope rises above
 * −12 dBFS the excess is reduced 4:1 (5 ms attack, 100 ms release); quieter audio passes unchanged.
 */
class SndCompressor private constructor(sampleRate: Int) {

    companion object {
        private const val THRESHOLD = 8192f
        private const val RATIO = 4f

        /** A compressor for [sampleRate] Hz, or null for a rate it cannot work at. */
        @JvmStatic
        fun create(sampleRate: Int): SndCompressor? = if (sampleRate > 0) SndCompressor(sampleRate) else null
    }

    private val attack = exp(-1.0 / (0.005 * sampleRate)).toFloat()
    private val release = exp(-1.0 / (0.1 * sampleRate)).toFloat()
    private var envelope = 0f
    private var closed = false

    fun process(buffer: ByteArray, length: Int) {
        if (closed) return
        var i = 0
        while (i + 1 < length) {
            val sample = AudioUtils.readSample(buffer, i)
            val level = abs(sample).toFloat()
            val coeff = if (level > envelope) attack else release
            envelope = coeff * envelope + (1 - coeff) * level
            if (envelope > THRESHOLD) {
                val gain = (THRESHOLD + (envelope - THRESHOLD) / RATIO) / envelope
                AudioUtils.writeSample(buffer, i, (sample * gain).toInt())
            }
            i += 2
        }
    }

    fun close() {
        closed = true
    }
}
