package com.dalratia.app.velmenex

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.dalratia.app.datastore.RepositoryProvider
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

    private val speech: ByteArray = spoken("please call me back tomorrow morning") + ByteArray(32_000)
    @Volatile private var fed = 0
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        VoiceNoteRoomDatabase.instance = null
        RepositoryProvider.repository = null
        SpeechModelRepository.ensureSherpaModelReadyBlocking(context, "en", SpeechModels.ModelVariant.EN_STREAMING)
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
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
        val p = ProcessBuilder("espeak-ng", "-v", "en-us", "-s", "130", "-w", raw.path, text).inheritIO().start()
        assertEquals(0, p.waitFor())
        val target = AudioFormat(16000f, 16, 1, true, false)
        return AudioSystem.getAudioInputStream(target, AudioSystem.getAudioInputStream(raw)).readAllBytes().also { raw.delete() }
    }

    private fun command(type: Int) = Intent(context, VelmeNexService::class.java)
        .putExtra("commandType", type).putExtra("phoneNumber", "+15551234567")

    private fun await(what: String, done: () -> Boolean) {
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
        val controller = Robolectric.buildService(VelmeNexService::class.java, command(1)).create()
        val service = controller.get()
        controller.startCommand(0, 1)
        assertTrue("the call command starts recording", service.isCapturing())
        await("the microphone's speech is read") { fed == speech.size }
        Thread.sleep(300)

        controller.withIntent(command(5)).startCommand(0, 2)
        await("the voice note is saved") { notes().size == 1 }
        val voiceNote = notes()[0]
        assertTrue("heard: ${voiceNote.text}", heardSpeech(voiceNote.text))
        assertEquals("+15551234567", voiceNote.phoneNumber)
        assertTrue(service.isCapturing())

        controller.withIntent(command(2)).startCommand(0, 3)
        assertTrue("hang-up stops the recording", !service.isCapturing())
        await("the call's note is saved") { notes().size == 2 }
        val callNote = notes().first { it.creationTime != voiceNote.creationTime }
        assertTrue("heard: ${callNote.text}", heardSpeech(callNote.text))
        assertNotNull(callNote.textSummary)

        val nm = context.getSystemService(NotificationManager::class.java)
        await("the note notification is posted") {
            shadowOf(nm).getNotification(CallNotificationManager.NOTIFICATION_ID)?.contentIntent?.isActivity == true
        }
        val tap = shadowOf(shadowOf(nm).getNotification(CallNotificationManager.NOTIFICATION_ID).contentIntent).savedIntent
        assertEquals(DialtactsActivity::class.java.name, tap.component!!.className)
        val handed = tap.getParcelableExtra<VoiceNoteParcelable>("KEY_NEW_DATA")!!
        assertEquals(callNote.creationTime, handed.creationTime)
        assertEquals(callNote.text, handed.text)
    }
}
