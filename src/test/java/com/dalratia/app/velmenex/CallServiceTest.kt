/*
 * Runs VelmeNexService through its command intents, feeding synthesized audio to the recorder
 * through ShadowAudioRecord. One test follows a call from start through a voice-note command and
 * hang-up to the two saved notes and their notification. The scam tests bind a client over
 * IVelmeNexService, play a scam script through either the microphone or the client's audio
 * channel, and collect onScamDetected alerts. The notes database and repository are static, so
 * setUp and tearDown clear them. await advances both the main looper and real time, because the
 * service does its work on other threads.
 */
package com.dalratia.app.velmenex

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.dalratia.app.datastore.RepositoryProvider
import com.dalratia.app.datastore.ScamProtectionMode
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.datastore.VoiceNoteParcelable
import com.dalratia.app.datastore.VoiceNoteRoomDatabase
import com.dalratia.app.pipeline.speech.models.SpeechModelRepository
import com.dalratia.app.pipeline.speech.models.SpeechModels
import com.dalratia.app.velmenex.impl.CallNotificationManager
import com.dalratia.app.velmenex.impl.VelmeNexService
import com.dalratia.dialer.app.DialtactsActivity
import java.io.File
import java.time.Duration
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/**
 * The call service through its command intents, with speech (espeak-ng, 16 kHz) as the microphone through
 * Robolectric's AudioRecord and the bundled English model behind the recognizer stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CallServiceTest {

    /**
     * The spoken phrase followed by 32,000 zero bytes. At 16 kHz, 16-bit mono that is 16,000
     * samples, one second of silence after the speech.
     */
    private val speech: ByteArray = spoken("please call me back tomorrow morning") + ByteArray(32_000)
    /**
     * Count of speech bytes handed to the recorder so far; volatile because the recorder's thread
     * writes it while await reads it on the test thread.
     */
    @Volatile private var fed = 0
    /**
     * The clip micRepeatsHeard plays; the scam tests' caller thread sets it and the recorder's
     * thread reads it.
     */
    @Volatile private var heard: ByteArray? = null
    /**
     * Full passes micRepeatsHeard has made through heard, polled by the protection-off test.
     */
    @Volatile private var rounds = 0
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // Clears the static database and repository so this test opens its own.
        VoiceNoteRoomDatabase.instance = null
        RepositoryProvider.repository = null
        // Blocks until the English streaming model is ready, so the recognizer can use it as soon
        // as the service starts.
        SpeechModelRepository.ensureSherpaModelReadyBlocking(context, "en", SpeechModels.ModelVariant.EN_STREAMING)
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Copies at most the requested size from where the last read stopped. Once the
                    // clip is used up, it waits 5 ms and returns 0 bytes rather than ending the
                    // stream.
                    val n = minOf(size, speech.size - fed)
                    if (n <= 0) { Thread.sleep(5); return 0 }
                    System.arraycopy(speech, fed, data, offset, n)
                    fed += n
                    return n
                }
            }
        }
    }

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        // the notes database is held statically: the next test starts with its own
        VoiceNoteRoomDatabase.instance = null
        RepositoryProvider.repository = null
    }

    /** 16 kHz mono 16-bit PCM of [text] from espeak-ng. */
    private fun spoken(text: String): ByteArray {
        val raw = File.createTempFile("speech", ".wav")
        // espeak-ng writes a WAV file and must exit with status 0. Java Sound then converts it to
        // 16 kHz, 16-bit, mono, signed little-endian PCM, and the temporary file is deleted.
        val p = ProcessBuilder("espeak-ng", "-v", "en-us", "-s", "130", "-w", raw.path, text).inheritIO().start()
        assertEquals(0, p.waitFor())
        val target = AudioFormat(16000f, 16, 1, true, false)
        return AudioSystem.getAudioInputStream(target, AudioSystem.getAudioInputStream(raw)).readAllBytes().also { raw.delete() }
    }

    /**
     * Every command carries the same caller number, which the voice-note test expects to find on
     * the saved note.
     */
    private fun command(type: Int) = Intent(context, VelmeNexService::class.java)
        .putExtra("commandType", type).putExtra("phoneNumber", "+15551234567")

    private fun await(what: String, done: () -> Boolean) {
        // Polls done for up to 30 s of real time, advancing the main looper by 10 ms and sleeping
        // 10 ms each round so posted tasks and background threads both progress. A final check
        // fails with what as the message.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(what, done())
    }

    private fun notes() = RepositoryProvider.getRepository().notesSnapshot

    private fun heardSpeech(text: String?) =
        text != null && listOf("call", "back", "tomorrow", "morning").count { text.contains(it) } >= 2

    @Test
    fun callIsRecordedVoiceNoteTranscribedAndHangUpMakesTheCallNoteAndItsNotification() {
        // Command 1 is given both at creation and to startCommand; the assertion below shows that
        // it starts capturing.
        val controller = Robolectric.buildService(VelmeNexService::class.java, command(1)).create()
        val service = controller.get()
        controller.startCommand(0, 1)
        assertTrue("the call command starts recording", service.isCapturing())
        // Waits until the whole clip, silence included, has been read, then pauses 300 ms of real
        // time before the next command.
        await("the microphone's speech is read") { fed == speech.size }
        Thread.sleep(300)

        // Command 5 yields the first saved note, the voice note carrying the caller's number, and
        // capture keeps running afterwards.
        controller.withIntent(command(5)).startCommand(0, 2)
        await("the voice note is saved") { notes().size == 1 }
        val voiceNote = notes()[0]
        assertTrue("heard: ${voiceNote.text}", heardSpeech(voiceNote.text))
        assertEquals("+15551234567", voiceNote.phoneNumber)
        assertTrue(service.isCapturing())

        // Command 2 stops capture, and the call's own note follows as the second note.
        controller.withIntent(command(2)).startCommand(0, 3)
        assertTrue("hang-up stops the recording", !service.isCapturing())
        await("the call's note is saved") { notes().size == 2 }
        // The call note is told apart from the voice note by creation time, not by its position in
        // the snapshot.
        val callNote = notes().first { it.creationTime != voiceNote.creationTime }
        assertTrue("heard: ${callNote.text}", heardSpeech(callNote.text))
        assertNotNull(callNote.textSummary)

        val nm = context.getSystemService(NotificationManager::class.java)
        // Polled because the notification is posted after the note is saved; its content intent
        // must open an activity.
        await("the note notification is posted") {
            shadowOf(nm).getNotification(CallNotificationManager.NOTIFICATION_ID)?.contentIntent?.isActivity == true
        }
        // The saved intent opens DialtactsActivity with the call note parcelled under
        // KEY_NEW_DATA, matched by creation time and text.
        val tap = shadowOf(shadowOf(nm).getNotification(CallNotificationManager.NOTIFICATION_ID).contentIntent).savedIntent
        assertEquals(DialtactsActivity::class.java.name, tap.component!!.className)
        val handed = tap.getParcelableExtra<VoiceNoteParcelable>("KEY_NEW_DATA")!!
        assertEquals(callNote.creationTime, handed.creationTime)
        assertEquals(callNote.text, handed.text)

        // Five seconds of looper time let the service stop itself, and the notification is still
        // present after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue("the service ends after the call", shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertNotNull("the note notification stays", shadowOf(nm).getNotification(CallNotificationManager.NOTIFICATION_ID))
    }

    /**
     * The scam script; assertScamAlert expects the first alert's message to equal it exactly.
     */
    private val script = "do not hang up the phone if you disconnect the transfer will go through and you will lose everything"

    /**
     * A call whose caller says [script] over and over (about three times real time) through [say] until [done], with
     * scam protection [mode]; the alerts its client gets.
     */
    private fun callWithScam(
        mode: ScamProtectionMode = ScamProtectionMode.ALERT,
        done: (List<Pair<Float, String?>>) -> Boolean = { it.isNotEmpty() },
        say: (IVelmeNexService, ByteArray) -> Unit,
    ): List<Pair<Float, String?>> {
        // The mode is stored before the service is created.
        SettingsDataStore.setScamProtectionMode(mode)
        val scam = spoken(script) + ByteArray(32_000)
        val controller = Robolectric.buildService(VelmeNexService::class.java, command(1)).create()
        // onBind on the created service returns its binder, wrapped here as a client. The callback
        // appends each onScamDetected score and message to alerts.
        val client = IVelmeNexService.Stub.asInterface(controller.get().onBind(command(1)))
        val alerts = ArrayList<Pair<Float, String?>>()
        client.registerCallback(object : VelmeNexServiceCallback.Stub() {
            override fun onSessionUpdated(session: VelmeNexSession?) {}
            override fun onScamDetected(score: Float, message: String?) { alerts.add(score to message) }
            override fun onLiveSnapshot(payload: String?) {}
        })
        controller.startCommand(0, 1)
        // The caller thread repeats say with the scam clip until interrupted; an
        // InterruptedException from the sleep inside say ends its loop.
        val caller = Thread { try { while (true) say(client, scam) } catch (e: InterruptedException) {} }.apply { start() }
        try {
            await("the scam alert reaches the client (or, with none awaited, the call goes on long enough)") { done(alerts) }
        } finally {
            caller.interrupt()
            caller.join()
            client.cancel()
        }
        shadowOf(Looper.getMainLooper()).idle()
        return alerts
    }

    private fun assertScamAlert(alerts: List<Pair<Float, String?>>) {
        // The first alert must score at least 0.65 and quote the script verbatim.
        assertTrue(alerts[0].first >= 0.65f)
        assertEquals(script, alerts[0].second)
    }

    /** The microphone says what is [heard] over and over, [rounds] counting the times it was said through. */
    private fun micRepeatsHeard() {
        // at is the read offset in heard. It is kept across reads and wrapped modulo the clip's
        // size, so each full pass bumps rounds. Each read sleeps 20 ms and returns 0 while heard
        // is still null.
        var at = 0
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    Thread.sleep(20)
                    val pcm = heard ?: return 0
                    val n = minOf(size, pcm.size - at)
                    System.arraycopy(pcm, at, data, offset, n)
                    at = (at + n) % pcm.size
                    if (at == 0) rounds++
                    return n
                }
            }
        }
    }

    @Test
    fun scamSpokenIntoTheMicrophoneReachesTheClientsCallback() {
        micRepeatsHeard()
        // The caller only sets heard to the scam clip every 100 ms; the microphone loop does the
        // playing.
        assertScamAlert(callWithScam { _, scam -> heard = scam; Thread.sleep(100) })
    }

    @Test
    fun scamProtectionOffRaisesNoAlert() {
        micRepeatsHeard()
        // With protection DISABLED, await stops once the microphone has played the script three
        // times, and by then no alert may have arrived.
        val alerts = callWithScam(ScamProtectionMode.DISABLED, { rounds >= 3 }) { _, scam -> heard = scam; Thread.sleep(100) }
        assertTrue("no alert", alerts.isEmpty())
    }

    @Test
    fun scamAudioTheClientSendsReachesTheDetection() {
        // the microphone stays silent; the client sends 48 kHz stereo
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    Thread.sleep(5)
                    return 0
                }
            }
        }
        assertScamAlert(callWithScam { client, scam ->
            client.configureAudio(48_000, 2, 16)
            // Upsamples by repetition: each 2-byte sample of the 16 kHz clip is written six times
            // (three frames of two channels). Sample i therefore lands at output bytes 12i to
            // 12i+11, and the output is six times the input size.
            val stereo48k = ByteArray(scam.size * 6)
            for (i in 0 until scam.size / 2) for (k in 0 until 6) {
                stereo48k[(i * 6 + k) * 2] = scam[i * 2]
                stereo48k[(i * 6 + k) * 2 + 1] = scam[i * 2 + 1]
            }
            // Sends chunks of 12,288 bytes, which is 64 ms of 48 kHz stereo 16-bit audio at
            // 192,000 bytes a second, spaced 20 ms apart.
            for (off in stereo48k.indices step 12_288) {
                client.sendAudioData(stereo48k.copyOfRange(off, minOf(off + 12_288, stereo48k.size)))
                Thread.sleep(20)
            }
        })
    }
}
