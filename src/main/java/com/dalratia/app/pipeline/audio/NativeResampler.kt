package com.dalratia.app.pipeline.audio

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Resamples 16-bit little-endian PCM to another rate, mixing interleaved channels down to mono, by linear
 * interpolation. Null when there is no whole frame to resample.
 */
object NativeResampler {
    fun resample(inputData: ByteArray, inputRate: Int, outputRate: Int, channels: Int = 1): ByteArray? {
        val input = ByteBuffer.wrap(inputData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val frames = input.remaining() / channels
        if (frames == 0) return null
        val mono = FloatArray(frames) { f -> (0 until channels).sumOf { input.get(f * channels + it).toInt() }.toFloat() / channels }
        val outFrames = (frames.toLong() * outputRate / inputRate).toInt()
        val out = ByteBuffer.allocate(outFrames * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until outFrames) {
            val pos = i.toDouble() * inputRate / outputRate
            val a = pos.toInt().coerceAtMost(frames - 1)
            val b = (a + 1).coerceAtMost(frames - 1)
            val t = (pos - a).toFloat()
            out.putShort((mono[a] + (mono[b] - mono[a]) * t).toInt().coerceIn(-32768, 32767).toShort())
        }
        return out.array()
    }
}
