/*
 * Checks offline speech recognition through the app's own classes, using the English model archive
 * from the app's assets and speech synthesised by running espeak-ng, which must be on the PATH.
 * speechPcm converts espeak's output to 16 kHz 16-bit mono PCM, wavFile wraps it in a 44-byte
 * header, and feed pushes it to a recognizer's listener in 100 ms chunks. RecordingEngine collects
 * the callbacks so the tests can check partials, finals and errors in order. Transcripts are only
 * required to share a word with the spoken sentence, because recognition is not exact.
 */
package com.dalratia.app.pipeline.speech

import android.content.Context
import android.os.Looper
import audio.WavFile
import com.dalratia.app.pipeline.speech.models.ModelInstaller
import com.dalratia.app.pipeline.speech.models.SpeechModelRepository
import com.dalratia.app.pipeline.speech.models.SpeechModels
import com.dalratia.app.pipeline.speech.sherpa.SpeechRecognizerSherpa
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Recognition through the app's own classes, with the sherpa-onnx stand-in in stubs/ (Debian's pocketsphinx) and
 * the English model archive the app bundles in its assets. Speech comes from espeak-ng.
 */
@RunWith(RobolectricTestRunner::class)
class SpeechRecognitionTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var context: Context

    private val spoken = "please call me back tomorrow morning"

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
    }

    @Test
    fun recordedSpeechBecomesTranscriptFromTheBundledModel() {
        // the model is installed from the app's assets, as the service does at start
        val config = SpeechModelRepository.ensureSherpaModelReadyBlocking(context, "en", SpeechModels.ModelVariant.EN_STREAMING)
        assertNotNull(config)
        assertEquals("bundled_asset", config!!.modelSource)
        // A file of at least 1 KiB shows a real encoder was written, not an empty placeholder.
        assertTrue(File(config.encoderPath).length() >= 1024)

        val wav = wavFile(speechPcm(spoken) + silence(1.0))
        val result = runBlocking {
            SpeechRecognizerFileProcessor.processAudioFile(VoiceNoteCapturer(context), wav)
        }
        assertNotNull(result)
        assertTrue("heard: ${result!!.text}", sharesWords(result.text))
        // The result takes its path and times from the WavFile passed in, not from the audio.
        assertEquals(wav.filePath, result.filePath)
        assertEquals(wav.startRecordingMs, result.startTime)
        assertEquals(wav.creationTimeMs, result.creationTime)
    }

    @Test
    fun streamingGivesPartialThenFinalResults() {
        SpeechModelRepository.ensureSherpaModelReadyBlocking(context, "en", SpeechModels.ModelVariant.EN_STREAMING)
        val engine = RecordingEngine()
        val recognizer = SpeechRecognizerSherpa(engine, "en")
        // start() returns before the model is loaded; awaitMainLooperTask runs the loader's
        // hand-over so listening has begun before any audio is fed.
        recognizer.start() // the model is still loading: listening begins when it is loaded
        awaitMainLooperTask()

        // the text so far is reported mid-utterance, which must not add it twice at the endpoint
        val speech = speechPcm(spoken)
        feed(recognizer, speech)
        // A report in the middle of the utterance; the 3 s of silence afterwards brings the
        // endpoint, and exactly one final must follow.
        recognizer.postRecognizerResults()
        feed(recognizer, silence(3.0))

        assertTrue(engine.partials.isNotEmpty())
        assertEquals(1, engine.finals.size)
        assertTrue("final: ${engine.finals}", sharesWords(engine.finals[0]))
        assertTrue(engine.errors.isEmpty())

        // a second start() while listening begins a new stream instead of waiting for a model load
        recognizer.start()
        feed(recognizer, speech + silence(3.0))
        assertEquals(2, engine.finals.size)
        // The second stream hears the same audio, so its final must match the first one word for
        // word.
        assertEquals(engine.finals[1], engine.finals[0])
        assertEquals(engine.finals[1], recognizer.cancel()) // cancel hands back all text heard since the start
    }

    private fun feed(recognizer: SpeechRecognizer, pcm: ByteArray) {
        val listener = recognizer.getAudioListener()!!
        // 3,200 bytes are 100 ms at 16 kHz 16-bit; the last chunk is shorter when the length is
        // not a multiple of that.
        for (off in pcm.indices step 3200) {
            val n = minOf(3200, pcm.size - off)
            listener.onAudioData(pcm.copyOfRange(off, off + n), n)
            // Idling after each chunk delivers main-thread callbacks in the same order as the
            // audio.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun silentFileGivesNoTextAndNoError() {
        SpeechModelRepository.ensureSherpaModelReadyBlocking(context, "en", SpeechModels.ModelVariant.EN_STREAMING)
        val wav = wavFile(silence(4.0))
        val engine = RecordingEngine()
        val segments = runBlocking { SpeechRecognizerSherpa(engine, "en").processFile(wav.filePath) }
        // Silence gives an empty segment list from processFile, while processAudioFile returns
        // null rather than an empty result.
        assertEquals(emptyList<RecognitionResult>(), segments)
        assertNull(runBlocking { SpeechRecognizerFileProcessor.processAudioFile(VoiceNoteCapturer(context), wav) })
        assertTrue(engine.errors.isEmpty())
    }

    @Test
    fun languageWithoutInstalledModelFallsBackToEnglish() {
        // a three-letter language code is not read as the two-letter one it starts with
        assertEquals(SpeechModels.ModelVariant.EN_STREAMING, SpeechModels.variantFor("frr"))
        assertEquals(
            SpeechModels.ModelVariant.EN_STREAMING,
            ModelInstaller.resolveFlavor(context, "fr", SpeechModels.ModelVariant.FR_STREAMING),
        )
        val recognizer = SpeechRecognizerSherpa(RecordingEngine(), "fr")
        assertEquals(SpeechModels.modelName(SpeechModels.ModelVariant.EN_STREAMING), recognizer.getModelName())
        val segments = runBlocking { recognizer.processFile(wavFile(speechPcm(spoken) + silence(1.0)).filePath) }
        assertTrue("heard: $segments", sharesWords(segments!!.joinToString(" ") { it.text ?: "" }))
    }

    private fun sharesWords(text: String?): Boolean =
        (text ?: "").split(" ").toSet().intersect(spoken.split(" ").toSet()).isNotEmpty()

    /** Waits for the model loader's hand-over to the main thread and runs it. */
    private fun awaitMainLooperTask() {
        val main = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 30_000
        // Waits up to 30 s for something to be posted to the main looper, then runs it. If nothing
        // arrives by the deadline, idle() runs nothing and the test goes on.
        while (main.isIdle && System.currentTimeMillis() < deadline) Thread.sleep(20)
        main.idle()
    }

    /** 16 kHz mono 16-bit little-endian speech made by espeak-ng. */
    private fun speechPcm(text: String): ByteArray {
        val raw = tmp.newFile()
        val p = ProcessBuilder("espeak-ng", "-v", "en-us", "-s", "130", "-w", raw.path, text).inheritIO().start()
        // espeak-ng must exit with 0, otherwise the test fails before reading its output.
        assertEquals(0, p.waitFor())
        // 16 kHz, 16-bit, mono, signed and little-endian; readAllBytes then returns raw PCM with
        // no header.
        val target = AudioFormat(16000f, 16, 1, true, false)
        return AudioSystem.getAudioInputStream(target, AudioSystem.getAudioInputStream(raw)).readAllBytes()
    }

    /**
     * Two bytes per sample, so 1.0 s is 32,000 zero bytes.
     */
    private fun silence(seconds: Double) = ByteArray((seconds * 16000).toInt() * 2)

    private fun wavFile(pcm: ByteArray): WavFile {
        val file = tmp.newFile("note.wav")
        val out = ByteArrayOutputStream()
        val h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        // A byte rate of 32,000 and a block align of 2 match 16 kHz 16-bit mono.
        h.put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm.size)
        out.write(h.array())
        out.write(pcm)
        file.writeBytes(out.toByteArray())
        val now = System.currentTimeMillis()
        return WavFile(file.path, now - 10_000, now - 8_000, now)
    }

    private class RecordingEngine : SpeechEngine {
        val partials = ArrayList<String>()
        val finals = ArrayList<String>()
        val errors = ArrayList<Int>()
        /**
         * A null hypothesis throws here and fails the test.
         */
        override fun onPartialResult(hypothesis: String?) { partials.add(hypothesis!!) }
        override fun onFinalResult(hypothesis: String?) { finals.add(hypothesis!!) }
        override fun onResults(text: String?, score: Float) {}
        override fun onError(error: Int) { errors.add(error) }
        override fun onTimeout() {}
        override fun onRmsChanged(rmsdB: Float) {}
    }
}
