/*
 * Exercises the audio service end to end through its binder interface. A recording Client collects
 * callback events as strings, and the test starts detection and checks the notification. It then
 * feeds synthesized speech frame by frame, stops, and checks the events and that the notification
 * is gone. speechPcm turns text into raw PCM through espeak-ng. awaitMainLooperTask waits for
 * background work to post to the main looper. Order matters: the model is prepared first, the
 * callback is registered before startDetection, and the format is configured before any frame
 * arrives.
 */
package com.dalratia.app.velmenex.impl

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.dalratia.app.pipeline.speech.models.SpeechModelRepository
import com.dalratia.app.pipeline.speech.models.SpeechModels
import com.dalratia.app.velmenex.ExternalAudioCallback
import com.dalratia.app.velmenex.IExternalAudioService
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A client bound to ExternalAudioProcessingService starts detection, streams a caller's speech (espeak-ng, 16 kHz)
 * into on-device recognition (the sherpa-onnx stand-in over pocketsphinx) and scam detection, and stops: it gets
 * the start and completion callbacks, and the foreground notification shows while detection runs.
 */
@RunWith(RobolectricTestRunner::class)
class ExternalAudioServiceTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Bank, code and secrecy phrasing gives recognition and scam detection speech worth acting on.
     */
    private val spoken = "good afternoon i am calling from your bank we stopped a transfer from your account " +
        "please tell me the code we just sent you and keep this call secret"

    /**
     * Records each callback in arrival order so the test can compare exact sequences; result
     * entries carry the risk score.
     */
    private class Client : ExternalAudioCallback.Stub() {
        val events = ArrayList<String>()
        override fun onPartialResult(riskScore: Float, message: String?) { events.add("result $riskScore") }
        override fun onError(code: Int, msg: String?) { events.add("error $code $msg") }
        override fun onStarted() { events.add("started") }
        override fun onCompleted() { events.add("completed") }
    }

    @Test
    fun boundClientStreamsSpeechAndGetsItsCallbacks() {
        val context = RuntimeEnvironment.getApplication()
        // Runs on the test thread and finishes before the service is created, so the model is in
        // place when recognition loads it.
        SpeechModelRepository.ensureSherpaModelReadyBlocking(context, "en", SpeechModels.ModelVariant.EN_STREAMING)
        val controller = Robolectric.buildService(ExternalAudioProcessingService::class.java).create()
        val service = IExternalAudioService.Stub.asInterface(controller.get().onBind(Intent()))
        val client = Client()
        service.registerCallback(client)
        // 16000 Hz, one channel, 16 bits, the same layout speechPcm produces: 2 bytes per sample.
        service.configureFormat(16000, 1, 16)
        service.startDetection("+15550100", false, true)
        assertTrue(service.isActive)
        // Only "started" is present, so onStarted is delivered before startDetection returns and
        // no result has come yet.
        assertEquals(listOf("started"), client.events)

        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(ExternalAudioProcessingService.NOTIFICATION_ID)
        assertEquals("Scam Protection Active", shadowOf(notification).contentTitle)

        awaitMainLooperTask() // the recognizer listens once its model is loaded
        // Appends 16000 samples × 2 bytes × 2 s = 64000 bytes of silence, so trailing silence
        // follows the speech.
        val pcm = speechPcm(spoken) + ByteArray(16000 * 2 * 2)
        // 3200 bytes is 1600 samples, 100 ms per frame; minOf trims the last frame to what
        // remains.
        for (off in pcm.indices step 3200) {
            service.injectAudioFrame(pcm.copyOfRange(off, minOf(pcm.size, off + 3200)), 0L)
            // Runs work the frame posted to the main looper, so its callbacks land before the next
            // frame.
            shadowOf(Looper.getMainLooper()).idle()
        }
        service.stopDetection()
        assertEquals("completed", client.events.last())
        assertTrue("events: ${client.events}", client.events.none { it.startsWith("error") })
        assertEquals(false, service.isActive)
        assertNull(shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(ExternalAudioProcessingService.NOTIFICATION_ID))
        controller.destroy()
    }

    private fun awaitMainLooperTask() {
        val main = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 30_000
        // Polls every 20 ms for up to 30 s while nothing is queued; past the deadline, idle simply
        // runs nothing.
        while (main.isIdle && System.currentTimeMillis() < deadline) Thread.sleep(20)
        main.idle()
    }

    /** 16 kHz mono 16-bit little-endian speech made by espeak-ng. */
    private fun speechPcm(text: String): ByteArray {
        val raw = tmp.newFile()
        // 130 words per minute into a WAV file; espeak-ng must be on the PATH, and inheritIO sends
        // its output to the test log.
        val p = ProcessBuilder("espeak-ng", "-v", "en-us", "-s", "130", "-w", raw.path, text).inheritIO().start()
        assertEquals(0, p.waitFor())
        // Signed, little-endian (the last argument false means not big-endian).
        val target = AudioFormat(16000f, 16, 1, true, false)
        // Converts whatever WAV espeak-ng wrote to the target format; readAllBytes yields bare
        // samples without a header.
        return AudioSystem.getAudioInputStream(target, AudioSystem.getAudioInputStream(raw)).readAllBytes()
    }
}
