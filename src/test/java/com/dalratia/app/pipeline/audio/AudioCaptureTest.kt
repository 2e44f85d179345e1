/*
 * Drives the audio capture layer with a 16 kHz, 16-bit mono speech clip taken from test resources.
 * The clip reaches AudioCaptureManager through Robolectric's AudioRecord source, and the resulting
 * full-call dump and voice note files are checked byte for byte. Other tests work on the parts
 * directly: FullCallAudioRingBuffer's window, AudioCaptureRingBuffer's 30-second pre-roll,
 * AudioLevelMeter's peaks, and AudioRecordProxy's downmix of 48 kHz stereo. At 16 kHz and 2 bytes
 * a sample, one second is 32,000 bytes, and most of the expected sizes below come from that
 * figure.
 */
package com.dalratia.app.pipeline.audio

import audio.AudioLevelMeter
import audio.AudioRecordProxy
import audio.FullCallAudioRingBuffer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sqrt
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord

/**
 * The capture layer through its own classes: speech (espeak-ng, 16 kHz, in test resources) fed as the microphone
 * through Robolectric's AudioRecord.
 */
@RunWith(RobolectricTestRunner::class)
class AudioCaptureTest {

    /**
     * Drops the first 44 bytes, the canonical WAV header, so only raw PCM remains; this holds only
     * if the resource's header is exactly that long.
     */
    private val speech: ByteArray = javaClass.getResourceAsStream("/audio/speech16k.wav")!!.readBytes().let {
        it.copyOfRange(44, it.size)
    }

    /**
     * Clears the provider so a later test's AudioRecord does not read from this test's source.
     */
    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    @Test
    fun microphoneSpeechIsCapturedIntoTheFullCallRecordingAndTheVoiceNote() {
        var fed = 0
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Hands out at most the bytes still unread. The last read is short, and every
                    // read after it returns 0, so the capture sees the clip exactly once.
                    val n = minOf(size, speech.size - fed)
                    System.arraycopy(speech, fed, data, offset, n)
                    fed += n
                    return n
                }
            }
        }
        val heard = AtomicInteger()
        val listener = object : AudioCaptureManager.AudioDataListener {
            override fun onAudioData(buffer: ByteArray, size: Int) { heard.addAndGet(size) }
        }
        val capture = AudioCaptureManager()
        // The listener must be in place before start(), because the capture thread may drain the
        // whole source on its first reads.
        capture.setAudioListener(listener) // before the capture thread starts, which may read the whole source at once
        assertTrue(capture.start(1000L))
        val deadline = System.currentTimeMillis() + 30_000
        // Waits up to 30 s for the listener to have seen every byte of the clip.
        while (heard.get() < speech.size && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(speech.size, heard.get())

        // a voice note taken now holds the pre-roll: everything heard so far
        capture.startWritingCapturedData()
        val note = capture.createRecordingInfo()
        capture.stopWritingCapturedData()
        capture.stop()
        val call = capture.dumpFullCall(1000L)
        assertNotNull(call)

        for (path in listOf(call!!.filePath, note.filePath)) {
            val wav = File(path).readBytes()
            val header = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN)
            assertEquals("RIFF", String(wav, 0, 4))
            // The RIFF size is the data length plus the 36 header bytes that follow the size
            // field.
            assertEquals(36 + speech.size, header.getInt(4))
            assertEquals("WAVE", String(wav, 8, 4))
            assertEquals(1, header.getShort(20).toInt())   // PCM
            assertEquals(1, header.getShort(22).toInt())   // mono
            assertEquals(16000, header.getInt(24))
            assertEquals(16, header.getShort(34).toInt())
            assertEquals("data", String(wav, 36, 4))
            assertEquals(speech.size, header.getInt(40))
            assertArrayEquals(speech, wav.copyOfRange(44, wav.size))
        }
        // 32 bytes make one millisecond at 16 kHz 16-bit mono, so a 64,000-byte clip would give
        // 2,000 ms.
        assertEquals(speech.size / 32L, call.durationMs)
    }

    @Test
    fun fullCallWindowDumpsExactlyTheLastWindow() {
        // exactly one window (1 s): all of it is kept
        val one = FullCallAudioRingBuffer(recordingSeconds = 1)
        // 32,000 bytes fill the one-second window exactly.
        val window = speech.copyOfRange(0, 32_000)
        one.write(window, 0, window.size)
        assertEquals(32_000, one.dumpableSize)
        assertArrayEquals(window, pcmOf(one.dumpFullCall(1L)!!.filePath))

        // a window and a half: the last second only
        val more = FullCallAudioRingBuffer(recordingSeconds = 1)
        val fed = speech.copyOfRange(0, 48_000)
        // After 48,000 bytes in a 32,000-byte window, the oldest 16,000 are gone, and the dump
        // returns bytes 16,000 to 48,000 in order.
        more.write(fed, 0, 32_000)
        more.write(fed, 32_000, 16_000)
        assertArrayEquals(fed.copyOfRange(16_000, 48_000), pcmOf(more.dumpFullCall(1L)!!.filePath))
    }

    @Test
    fun preRollKeepsTheLast30SecondsWhileFeeding() {
        // 35 s (547 reads of 2048 bytes) pushed through a source, read as the capture thread reads it
        val source = AudioRecordProxy().apply { start() }
        val ring = AudioCaptureRingBuffer(2048)
        // 547 reads of 2048 bytes is 1,120,256 bytes, about 35 s. Even bytes cycle through 251
        // values and odd bytes are zero, so the pattern's period does not line up with 2048-byte
        // reads and any misordering would show.
        val fed = ByteArray(547 * 2048) { i -> if (i % 2 == 0) (i / 2 % 251).toByte() else 0 }
        var at = 0
        while (at < fed.size) {
            source.write(fed.copyOfRange(at, at + 2048))
            at += 2048
            // Each write is read back at once in one 2048-byte chunk.
            assertEquals(2048L, ring.readAndFeed(source))
        }
        assertEquals(30_000L, ring.getBufferedMillis())
        // 960,000 bytes are 30 s × 32,000, so the snapshot must be exactly the newest 30 s.
        assertArrayEquals(fed.copyOfRange(fed.size - 960_000, fed.size), ring.getPreRollSnapshot())
    }

    @Test
    fun levelMeterReadsLittleEndianSamplesAndKeepsWarmUpOutOfTheStablePeak() {
        val meter = AudioLevelMeter()
        // The length argument counts bytes: 4 bytes here are the two samples 20,000 and −20,000.
        meter.accumulate(samples(20_000, -20_000), 0, 4)
        repeat(AudioLevelMeter.STABLE_AFTER_UPDATES - 1) { meter.accumulate(samples(1000, -1000), 0, 4) }
        // The overall peak still includes the warm-up update, but the stable peak stays 0 until
        // STABLE_AFTER_UPDATES updates have passed.
        assertEquals(20_000, meter.maxAmplitude)
        assertEquals(0, meter.stableMaxAmplitude)
        // The mean square covers only the latest update and is normalised by 32768²
        // (1,073,741,824): 1000² / 32768² ≈ 9.3e-4.
        assertEquals(1000f * 1000f / 1.0737418E9f, meter.meanSquare, 1e-9f)

        // Offset 2 and length 6 skip the first sample, so the meter reads 0, 1000 and −1000. This
        // update is past warm-up, so the stable peak becomes 1000, not 20,000.
        meter.accumulate(samples(0, 0, 1000, -1000), 2, 6)   // an offset slice: 0, 1000, -1000
        assertEquals(1000, meter.stableMaxAmplitude)
    }

    @Test
    fun stereo48kHzBecomes16kHzMonoWithTheSameDurationAndSpeech() {
        // 48 kHz stereo: each speech sample held for three frames, right channel at half level
        val stereo = ByteArray(speech.size * 6)
        for (i in 0 until speech.size / 2) {
            // The high byte is sign-extended by toInt, so s is the signed 16-bit sample.
            val s = (speech[2 * i].toInt() and 0xFF) or (speech[2 * i + 1].toInt() shl 8)
            for (k in 0 until 3) {
                val at = (i * 3 + k) * 4
                put(stereo, at, s)
                put(stereo, at + 2, s / 2)
            }
        }
        val proxy = AudioRecordProxy()
        proxy.configure(48_000, 2, 16)
        proxy.start()
        proxy.write(stereo)
        val out = ByteArray(stereo.size)
        val n = proxy.read(out)

        // Tripled frames divided by 3, and two channels merged into one, give back the original
        // byte count.
        assertEquals(speech.size, n)   // 48,000 stereo frames a second become 16,000 mono samples
        val a = shorts(speech)
        val b = shorts(out.copyOf(n))
        var dot = 0.0; var aa = 0.0; var bb = 0.0
        for (i in a.indices) { dot += a[i] * b[i]; aa += a[i] * a[i]; bb += b[i] * b[i] }
        assertTrue("correlation ${dot / sqrt(aa * bb)}", dot / sqrt(aa * bb) > 0.95)
        // The left channel is at full level and the right at half, so their mean is at 0.75 of the
        // original level.
        assertEquals(0.75, sqrt(bb / aa), 0.03)   // the mean of the two channels
    }

    private fun pcmOf(path: String): ByteArray = File(path).readBytes().let { it.copyOfRange(44, it.size) }

    private fun samples(vararg values: Int): ByteArray =
        ByteArray(values.size * 2).also { b -> values.forEachIndexed { i, v -> put(b, i * 2, v) } }

    private fun put(b: ByteArray, at: Int, v: Int) {
        b[at] = v.toByte(); b[at + 1] = (v shr 8).toByte()
    }

    /**
     * Reads signed 16-bit little-endian samples as doubles for the correlation sums.
     */
    private fun shorts(b: ByteArray): DoubleArray =
        DoubleArray(b.size / 2) { ((b[2 * it].toInt() and 0xFF) or (b[2 * it + 1].toInt() shl 8)).toDouble() }
}
