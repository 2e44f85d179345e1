package com.dalratia.app.pipeline.audio

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.pow

/**
 * Dynamic-range compressor for 16-bit little-endian mono PCM, in place: an envelope follower (fast attack, slow
 * release) and gain reduction above a threshold at a fixed ratio, so loud and quiet speech reach the recognizer
 * at closer levels.
 */
class SndCompressor private constructor(sampleRate: Int) {
    private val attack = exp(-1.0 / (0.005 * sampleRate)).toFloat()
    private val release = exp(-1.0 / (0.100 * sampleRate)).toFloat()
    private var envelope = 0f

    fun process(data: ByteArray, size: Int) {
        var i = 0
        while (i + 1 < size) {
            val sample = ((data[i + 1].toInt() shl 8) or (data[i].toInt() and 0xff)) / 32768f
            val level = abs(sample)
            val coeff = if (level > envelope) attack else release
            envelope = coeff * envelope + (1 - coeff) * level
            val gain = if (envelope > THRESHOLD) (THRESHOLD * (envelope / THRESHOLD).pow(1 / RATIO)) / envelope else 1f
            val out = (sample * gain * 32768f).toInt().coerceIn(-32768, 32767)
            data[i] = out.toByte()
            data[i + 1] = (out shr 8).toByte()
            i += 2
        }
    }

    fun close() {
        envelope = 0f
    }

    companion object {
        private const val THRESHOLD = 0.25f
        private const val RATIO = 4f

        fun create(sampleRate: Int): SndCompressor? = if (sampleRate > 0) SndCompressor(sampleRate) else null
    }
}
