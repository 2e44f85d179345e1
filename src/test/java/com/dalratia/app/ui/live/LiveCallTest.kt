/*
 * Robolectric tests of the live-call path, from speech results or microphone audio through the
 * call service's LiveSession to the in-call views. session() creates a VelmeNexService, registers
 * the call-service client's callback on it and attaches a LiveSession whose snapshots go out
 * through service::publishLive on the main handler. Work runs on background threads as well as the
 * main looper, so each test waits with settle. settle pumps the looper in short steps until a
 * condition holds or time runs out, and the test then asserts the condition itself. Some tests
 * draw the views into bitmaps saved under target/live and count changed pixels. The end-to-end
 * test adds shadowed audio input, Telecom's in-call service and the in-call activity.
 */
package com.dalratia.app.ui.live

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.telecom.Call
import android.telecom.InCallService
import android.telecom.ParcelableCall
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.featureflags.DebugOverrides
import app.featureflags.RemoteConfig
import app.velmenex.live.LiveSnapshot
import com.android.internal.telecom.IInCallAdapter
import com.android.internal.telecom.IInCallService
import com.dalratia.app.R
import com.dalratia.app.pipeline.speech.googlecloud.FinalSegment
import com.dalratia.app.pipeline.speech.googlecloud.SttUpdate
import com.dalratia.app.pipeline.text.live.LiveTextProcessor
import com.dalratia.app.datastore.RepositoryProvider
import com.dalratia.app.datastore.VoiceNoteRoomDatabase
import com.dalratia.app.pipeline.speech.models.SpeechModelRepository
import com.dalratia.app.pipeline.speech.models.SpeechModels
import com.dalratia.app.velmenex.ScamCheckClient
import com.dalratia.app.velmenex.impl.LiveChunkCallback
import com.dalratia.app.velmenex.impl.TimedTaskLauncher
import com.dalratia.app.velmenex.impl.VelmeNexService
import com.dalratia.app.velmenex.impl.live.ApplyResult
import com.dalratia.app.velmenex.impl.live.LiveCallSession
import com.dalratia.app.velmenex.impl.live.LiveSession
import com.dalratia.incallui.InCallActivity
import com.dalratia.incallui.InCallServiceImpl
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicBoolean
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The live path as the call service and the in-call view join it: a [LiveSession] fed with speech
 * results publishes snapshots into the in-call store [LiveBoard.IN_CALL], whose listeners show them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LiveCallTest {

    /**
     * Every test reads the same LiveBoard.IN_CALL object, so the waits below check for specific
     * content rather than for any snapshot.
     */
    private val store = LiveBoard.IN_CALL
    /**
     * Passed to the session so that its posted work runs on the main looper that settle pumps.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Assigned in session() or in the end-to-end test. aLiveChunkBecomesACaptionAndItsPromptACard
     * uses it only after calling session().
     */
    private lateinit var service: VelmeNexService

    /** The call service's live session, whose snapshots reach the UI's call-service client through the service's callbacks. */
    private fun session(): LiveSession {
        service = Robolectric.buildService(VelmeNexService::class.java).create().get()
        service.registerCallback(ScamCheckClient.getInstance().createCallback())
        // The session starts at elapsedRealtime in unencrypted mode, with "en" as its language and
        // "en" and "de" as the known languages. It streams, shows no live interim text, is not
        // hosted and starts active. Each snapshot goes to the service's publishLive.
        return LiveSession(SystemClock.elapsedRealtime(), LiveSnapshot.MODE_UNENCRYPTED, "en", listOf("en", "de"),
            streaming = true, liveInterim = false, hosted = false, active = true, handler = main, sink = service::publishLive)
            .also { service.session = it }
    }

    /** Runs the main looper until [done] holds (the lanes work on a background dispatcher). */
    private fun settle(ms: Long = 6_000, done: () -> Boolean) {
        // Runs ms / 30 rounds, e.g. 200 for the default 6 000 ms. Each round advances the main
        // clock by 20 ms, checks done and sleeps 10 ms of real time so background threads can
        // progress. If done never holds, the method simply returns and the caller's assert reports
        // it.
        repeat((ms / 30).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun captionsTranslationsAndBoardItemsReachTheInCallView() {
        val live = session()
        // The translation lane answers each foreign line; the board lane adds a code and a focus.
        live.startLanes(LiveCallSession.LiveSessionConfig(
            launcher = TimedTaskLauncher(),
            translate = { input -> input.lines.map { it.seq to ApplyResult.Ok("Please call me back tomorrow") } },
            translateTimeoutMs = 5_000,
            updateBoard = {
                LiveTextProcessor.parseResponse("""{"focus":"They will call back tomorrow","ops":[{"op":"add","id":"c1","kind":"code","label":"PIN","value":"4711"}]}""")
            },
            boardTimeoutMs = 5_000,
            userPrompt = "Note what matters",
            callStartMs = System.currentTimeMillis(),
            zone = ZoneId.of("UTC"),
            isChunked = false,
        ))

        val controller = Robolectric.buildActivity(Activity::class.java)
        // The theme is set before setup so that the activity and the views built below resolve the
        // app's attributes.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val lyrics = LyricsView(activity)
        val captions = CaptionAdapter(activity)
        val cards = CardListAdapter(sessionMode = true)
        val column = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            // Width MATCH_PARENT, height 0 with weight 1, so the lyrics view takes the height left
            // after the two WRAP_CONTENT lists.
            addView(lyrics, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(list(activity, captions), LinearLayout.LayoutParams(-1, -2))
            addView(list(activity, cards), LinearLayout.LayoutParams(-1, -2))
        }
        activity.setContentView(column)
        // Each snapshot the store publishes is turned into caption rows and board cards, as the
        // in-call screen would.
        store.addListener { s ->
            captions.updateRows(LiveTranslationMapper.buildRows(s))
            cards.submitCards(s.session, s.items)
        }

        live.speechListener.onTranscript(SttUpdate(listOf(FinalSegment("Guten Tag, der Code ist 4711", "en", 1_000)), "", null))
        live.speechListener.onTranscript(SttUpdate(listOf(FinalSegment("Bitte rufen Sie mich morgen zurück", "de", 2_000)), "", null))
        // Waits until the board item has arrived and no caption still has the trState "pending",
        // so translation and board lanes have both answered.
        settle { store.currentSnapshot()?.let { s -> s.items.isNotEmpty() && s.captions.all { it.trState != "pending" } } == true }

        val snapshot = store.currentSnapshot()!!
        assertEquals(listOf("Guten Tag, der Code ist 4711", "Bitte rufen Sie mich morgen zurück"), snapshot.captions.map { it.text })
        assertEquals("4711", snapshot.items.single().value)
        assertEquals("They will call back tomorrow", snapshot.focus)

        // Always runs the full 6 s, giving the adapters and the lyrics view time to apply the last
        // snapshot before the views are read.
        settle { false }
        // The foreign line shows its translation in its place; the bright line is the fresh translation.
        assertEquals(listOf("Guten Tag, der Code ist 4711", "Please call me back tomorrow"), texts(column, R.id.live_caption_text))
        assertEquals(listOf("4711"), texts(column, R.id.live_value))
        assertEquals("Please call me back tomorrow", lyrics.findViewById<TextView>(R.id.fallbackText).text.toString())

        // The column has a size here because setContentView and the looper idling in settle have
        // laid it out.
        val bitmap = Bitmap.createBitmap(column.width, column.height, Bitmap.Config.ARGB_8888)
        column.draw(Canvas(bitmap))
        File("target/live").mkdirs()
        File("target/live/in_call_live.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Samples every fourth pixel in both directions and counts the samples that are not white.
        // On the white background, more than 200 such samples means the views drew something.
        val lit = (0 until bitmap.height step 4).sumOf { y -> (0 until bitmap.width step 4).count { x -> bitmap.getPixel(x, y) != Color.WHITE } }
        assertTrue("nothing drawn: $lit", lit > 200)
        live.endSession("test")
    }

    @Test
    fun snapshotsKeepTheMostRecentCaptions() {
        val live = session()
        for (i in 1..15) live.addFinalCaption(live.sessionId, "line $i", i * 1_000L)
        settle { store.currentSnapshot()?.captions?.lastOrNull()?.text == "line 15" }
        assertEquals((4..15).map { "line $it" }, store.currentSnapshot()!!.captions.map { it.text })
        live.endSession("test")
    }

    @Test
    fun aLiveChunkBecomesACaptionAndItsPromptACard() {
        val context = RuntimeEnvironment.getApplication()
        VoiceNoteRoomDatabase.instance = null
        RepositoryProvider.repository = null
        // The streaming English model is made ready, blocking the test until it is, before any
        // chunk is handled.
        SpeechModelRepository.ensureSherpaModelReadyBlocking(context, "en", SpeechModels.ModelVariant.EN_STREAMING)
        val live = session()
        // The 60 000 ms timeout releases the wake lock by itself if the test leaves it held.
        service.wakeLock.acquire(60_000)
        // Feeds one recognized chunk straight into the callback, bypassing audio, with the
        // session, the service, a start time and 1 000.
        LiveChunkCallback(live, service, SystemClock.elapsedRealtime(), 1_000).invoke("The parcel arrives on Friday at noon.")
        settle { store.currentSnapshot()?.captions?.lastOrNull()?.text == "The parcel arrives on Friday at noon." }
        // The prompt's summary (here the local preview of the text) is published as the call's card: a saved note.
        settle { RepositoryProvider.getRepository().notesSnapshot.any { it.textSummary?.contains("parcel") == true } }
        // Repeats the wait's condition as an assert, because settle returns quietly on timeout.
        assertTrue(RepositoryProvider.getRepository().notesSnapshot.any { it.textSummary?.contains("parcel") == true })
        live.endSession("test")
    }

    /** Live mode on, as the build's debug override would turn it on (the build answers null). */
    @Implements(DebugOverrides::class)
    class LiveModeOn {
        /**
         * Shadows DebugOverrides so the live mode key reads true and every other key reads null.
         * The test's instrumentedPackages lets Robolectric apply this shadow to app.featureflags.
         */
        @Implementation
        fun getBooleanOverride(key: String): Boolean? = if (key == RemoteConfig.KEY_LIVE_MODE) true else null
    }

    /**
     * With live mode on, the call command starts the service's live session: speech (espeak-ng) heard by the
     * microphone becomes captions (on-device chunks) that the bound in-call client hands to the in-call store; the new
     * session brings up the in-call screen's live page, whose view lays the captions over the screen (the backdrop on
     * through debug_live.json); hang-up ends the session.
     */
    @Test
    @Config(shadows = [LiveModeOn::class], instrumentedPackages = ["app.featureflags"])
    fun spokenAudioBecomesCaptionsOverTheInCallScreenAndHangUpEndsIt() {
        val app = RuntimeEnvironment.getApplication()
        // Written to the app's files directory before the service starts.
        File(app.filesDir, "debug_live.json").writeText("""{"backdrop":{"on":true}}""")
        VoiceNoteRoomDatabase.instance = null
        RepositoryProvider.repository = null
        SpeechModelRepository.ensureSherpaModelReadyBlocking(app, "en", SpeechModels.ModelVariant.EN_STREAMING)
        val raw = File.createTempFile("speech", ".wav")
        // Runs the espeak-ng program from the host, which must be installed. It speaks US English
        // at 130 words per minute into a WAV file and must exit with 0.
        assertEquals(0, ProcessBuilder("espeak-ng", "-v", "en-us", "-s", "130", "-w", raw.path, "please call me back tomorrow morning")
            .inheritIO().start().waitFor())
        // Converts the WAV to 16 kHz, 16-bit, mono, signed, little-endian PCM. The 32 000 zero
        // bytes appended are 1 s of silence (16 000 samples × 2 bytes) after the words.
        val speech = AudioSystem.getAudioInputStream(AudioFormat(16000f, 16, 1, true, false), AudioSystem.getAudioInputStream(raw))
            .readAllBytes() + ByteArray(32_000)
        raw.delete()
        var fed = 0
        // fed is the read position in speech, and talking holds back the audio until the call has
        // started capturing.
        val talking = AtomicBoolean(false)
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Hands out at most what remains of the speech. When not talking or when
                    // exhausted, it returns 0 after a 5 ms sleep, so the reading thread polls
                    // slowly instead of spinning.
                    val n = if (talking.get()) minOf(size, speech.size - fed) else 0
                    if (n <= 0) { Thread.sleep(5); return 0 }
                    System.arraycopy(speech, fed, data, offset, n)
                    fed += n
                    return n
                }
            }
        }
        // the summary page's card (the live prompt's note) has no audio file: Robolectric's player needs a length
        val none = DataSource.toDataSource("none")
        ShadowMediaPlayer.addMediaInfo(none, ShadowMediaPlayer.MediaInfo(0, 0))
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.doSetDataSource(none) }
        // Builds the call command intent. Type 1 starts the call's work and type 2 hangs up, as
        // the asserts after each call show.
        fun command(type: Int) = Intent(app, VelmeNexService::class.java).putExtra("commandType", type).putExtra("phoneNumber", "+15550123")
        // The service is created with command 1 as its intent; the command itself is delivered
        // later by startCommand.
        val call = Robolectric.buildService(VelmeNexService::class.java, command(1)).create()
        service = call.get()
        // The in-call screen of a call Telecom hands the app; its client binds this call service.
        ScamCheckClient.getInstance().context = app
        // Routes the in-call client's bind to this service instance, the one that holds the
        // session.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VelmeNexService::class.java), service.onBind(null))
        val inCall = Robolectric.buildService(InCallServiceImpl::class.java).create()
        // Binds the in-call service with Telecom's SERVICE_INTERFACE action and takes its
        // IInCallService binder interface.
        val telecom = IInCallService.Stub.asInterface(inCall.get().onBind(Intent(InCallService.SERVICE_INTERFACE)))
        // A dynamic proxy in which every adapter method returns null, so requests the in-call code
        // sends to Telecom do nothing.
        telecom.setInCallAdapter(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IInCallAdapter::class.java)) { _, _, _ -> null } as IInCallAdapter)
        // An active call with an id, a tel handle and empty child and conference lists.
        telecom.addCall(ParcelableCall.ParcelableCallBuilder().setId("call-1").setState(Call.STATE_ACTIVE)
            .setHandle(Uri.fromParts("tel", "+15550123", null))
            .setChildCallIds(emptyList()).setConferenceableCallIds(emptyList()).createParcelableCall())
        // Lets the in-call service start its activity. The intent it started is then used to build
        // the screen.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = Robolectric.buildActivity(InCallActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        try {
            // Delivers command 1 with flags 0 and start id 1, which must begin capturing.
            call.startCommand(0, 1)
            assertTrue(service.isCapturing())
            val live = service.session!!
            // Audio flows only from here on, after the session exists.
            talking.set(true)

            // Counts how many of four expected words appear in all captions joined. Two or more
            // count as heard, since the recognized words can differ from the spoken text.
            fun heard() = store.currentSnapshot()?.captions?.joinToString(" ") { it.text }.orEmpty()
                .let { text -> listOf("call", "back", "tomorrow", "morning").count { text.contains(it) } >= 2 }
            settle(30_000) { heard() }
            assertTrue("captions: ${store.currentSnapshot()?.captions?.map { it.text }}", heard())
            assertEquals(live.sessionId, store.currentSnapshot()!!.session)

            // Always waits 3 s so the live page has time to appear and draw.
            settle(3_000) { false }
            // the live page came up by itself: the summary page's live view shows the session
            assertTrue(screen.get().findViewById<LyricsView>(R.id.lyricsWrapper).isActiveNow())
            // The screen as drawn, with the captions and without them.
            val decor = screen.get().window.decorView
            fun drawScreen() = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
            val bitmap = drawScreen()
            File("target/live").mkdirs()
            File("target/live/in_call_captions.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Hiding only the caption overlay and drawing again gives a screen that differs from
            // the first bitmap only where the captions were.
            screen.get().findViewById<View>(R.id.live_caption_overlay)!!.visibility = View.INVISIBLE
            val bare = drawScreen()
            // Compares every pixel of the two renderings; more than 200 differing pixels mean the
            // captions were drawn over the in-call screen.
            val lit = (0 until bitmap.height).sumOf { y -> (0 until bitmap.width).count { x -> bitmap.getPixel(x, y) != bare.getPixel(x, y) } }
            assertTrue("no captions over the in-call screen: $lit", lit > 200)

            // Delivers the hang-up command as start id 2; it must clear the service's session and
            // finish it.
            call.withIntent(command(2)).startCommand(0, 2)
            assertNull(service.session)
            assertTrue(live.isFinished)
            settle(5_000) { store.currentSnapshot()?.isEnded == true }
            assertTrue("the in-call store hears the end", store.currentSnapshot()!!.isEnded)
            // the call's note (from the full-call recording) ends the call's work
            settle(30_000) { RepositoryProvider.getRepository().notesSnapshot.any { it.text?.contains("tomorrow") == true } }
        } finally {
            // Tears down in order: the audio source, the call, the screen and then the in-call
            // service. A failed assert above still leaves none of them behind.
            ShadowAudioRecord.clearSource()
            inCall.get().onCallRemoved(inCall.get().calls[0])
            screen.pause().stop().destroy()
            inCall.get().onUnbind(Intent(InCallService.SERVICE_INTERFACE))
            inCall.destroy()
        }
    }

    @Test
    fun boardMarkupAndCardClicks() {
        // The board's Markdown and HTML keep their tags and escape text (the tag names were blank).
        assertEquals("<ul><li class=\"done\"><strong>PIN</strong> 4711 &amp; <code>ok</code></li></ul><p>Call back</p>",
            HtmlSanitizer.renderPlain("- [x] **PIN** 4711 & `ok`\n\nCall back"))
        // The onclick attribute is dropped, and the script element goes with its content, while em
        // and the text stay.
        assertEquals("<p><em>x</em> y</p>", HtmlSanitizer.sanitize("<p onclick=\"z\"><em>x</em><script>bad()</script> y</p>"))

        // A tap on the card opens the item, a tap on its action runs the action.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val clicks = ArrayList<String>()
        val cards = CardListAdapter(object : CardListAdapter.CardListener {
            override fun onCardClick(item: LiveSnapshot.Item, card: View) { clicks += "card ${item.value}" }
            override fun onActionClick(item: LiveSnapshot.Item, card: View) { clicks += "action ${item.value}" }
        })
        val list = list(activity, cards)
        activity.setContentView(list)
        // Session 1, with animation off, so the row is bound after a single idle.
        cards.submitCards(1L, listOf(LiveSnapshot.Item("c1", LiveSnapshot.Item.KIND_CODE, "PIN", "4711")), animate = false)
        shadowOf(Looper.getMainLooper()).idle()
        val row = list.getChildAt(0)
        row.findViewById<View>(R.id.live_card).performClick()
        row.findViewById<View>(R.id.live_action).performClick()
        // Both listener calls arrive in click order, each with the item's value.
        assertEquals(listOf("card 4711", "action 4711"), clicks)
    }

    /**
     * A RecyclerView with a vertical linear layout manager around the given adapter.
     */
    private fun list(activity: Activity, adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        this.adapter = adapter
    }

    /**
     * Walks the tree depth first and collects, in drawing order, the text of every shown TextView
     * with the given id. Views that are hidden themselves or sit under a hidden parent are left
     * out.
     */
    private fun texts(root: View, id: Int): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == id && v is TextView && v.isShown) out += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
