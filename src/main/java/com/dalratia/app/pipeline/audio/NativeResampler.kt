package com.dalratia.app.pipeline.audio

import audio.AudioUtils
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Resamples 16-bit little-endian PCM and mixes interleaved channels down to mono. Written in Kotlin: the
 * native library the name refers to is not part of the app.
 */
object NativeResampler {

    /** Mono [input] at [inRate] Hz to mono at [outRate] Hz. */
    @JvmStatic
    fun resample(input: ByteArray, inRate: Int, outRate: Int): ByteArray = resample(input, inRate, outRate, 1)!!

    /**
     * [channels]-channel interleaved [inputData] at [inputRate] Hz to mono at [outputRate] Hz; null when a rate or the
     * channel count is not positive. Going down in rate, each output sample averages the input samples it
     * spans, which keeps frequencies above the new Nyquist limit from folding back; going up, it interpolates.
     */
    @JvmStatic
    fun resample(inputData: ByteArray, inputRate: Int, outputRate: Int, channels: Int): ByteArray? {
        if (inputRate <= 0 || outputRate <= 0 || channels <= 0) return null
        val frames = inputData.size / (2 * channels)
        val mono = FloatArray(frames) { f ->
            var sum = 0
            for (c in 0 until channels) sum += AudioUtils.readSample(inputData, (f * channels + c) * 2)
            sum.toFloat() / channels
        }
        val outFrames = (frames.toLong() * outputRate / inputRate).toInt()
        val out = ByteArray(outFrames * 2)
        val step = inputRate.toDouble() / outputRate
        for (i in 0 until outFrames) {
            val center = i * step
            val value = if (step > 1.0) {
                val from = maxOf(0, ceil(center - step / 2).toInt())
                val to = minOf(frames - 1, ceil(center + step / 2).toInt() - 1)
                var sum = 0f
                for (k in from..to) sum += mono[k]
                sum / (to - from + 1)
            } else {
                val k = center.toInt()
                val frac = (center - k).toFloat()
                mono[k] + (mono[minOf(k + 1, frames - 1)] - mono[k]) * frac
            }
            AudioUtils.writeSample(out, i * 2, value.roundToInt().coerceIn(-32768, 32767))
        }
        return out
    }
}
