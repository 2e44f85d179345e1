package com.dalratia.app.ui.live

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.velmenex.live.LiveSnapshot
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
import java.io.File
import java.time.Duration
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The live path as the call service and the in-call view join it: a [LiveSession] fed with speech
 * results publishes snapshots into the in-call store [LiveBoard.IN_CALL], whose listeners show them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LiveCallTest {

    private val store = LiveBoard.IN_CALL
    private val main = Handler(Looper.getMainLooper())

    private lateinit var service: VelmeNexService

    /** The call service's live session, whose snapshots reach the UI's call-service client through the service's callbacks. */
    private fun session(): LiveSession {
        service = Robolectric.buildService(VelmeNexService::class.java).create().get()
        service.registerCallback(ScamCheckClient.getInstance().createCallback())
        return LiveSession(SystemClock.elapsedRealtime(), LiveSnapshot.MODE_UNENCRYPTED, "en", listOf("en", "de"),
            streaming = true, liveInterim = false, hosted = false, active = true, handler = main, sink = service::publishLive)
            .also { service.session = it }
    }

    /** Runs the main looper until [done] holds (the lanes work on a background dispatcher). */
    private fun settle(done: () -> Boolean) {
        repeat(200) {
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
            segmenter = { input -> input.lines.map { it.seq to ApplyResult.Ok("Please call me back tomorrow") } },
            windowMs = 5_000,
            postProcessor = {
                LiveTextProcessor.parseResponse("""{"focus":"They will call back tomorrow","ops":[{"op":"add","id":"c1","kind":"code","label":"PIN","value":"4711"}]}""")
            },
            delayMs = 5_000,
            userPrompt = "Note what matters",
            callStartMs = System.currentTimeMillis(),
            zone = ZoneId.of("UTC"),
            isChunked = false,
        ))

        val controller = Robolectric.buildActivity(Activity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val lyrics = LyricsView(activity)
        val captions = CaptionAdapter(activity)
        val cards = CardListAdapter(sessionMode = true)
        val column = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(lyrics, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(list(activity, captions), LinearLayout.LayoutParams(-1, -2))
            addView(list(activity, cards), LinearLayout.LayoutParams(-1, -2))
        }
        activity.setContentView(column)
        store.addListener { s ->
            captions.updateRows(LiveTranslationMapper.buildRows(s))
            cards.submitCards(s.session, s.items)
        }

        live.speechListener.onTranscript(SttUpdate(listOf(FinalSegment("Guten Tag, der Code ist 4711", "en", 1_000)), "", null))
        live.speechListener.onTranscript(SttUpdate(listOf(FinalSegment("Bitte rufen Sie mich morgen zurück", "de", 2_000)), "", null))
        settle { store.currentSnapshot()?.let { s -> s.items.isNotEmpty() && s.captions.all { it.trState != "pending" } } == true }

        val snapshot = store.currentSnapshot()!!
        assertEquals(listOf("Guten Tag, der Code ist 4711", "Bitte rufen Sie mich morgen zurück"), snapshot.captions.map { it.text })
        assertEquals("4711", snapshot.items.single().value)
        assertEquals("They will call back tomorrow", snapshot.focus)

        settle { false }
        // The foreign line shows its translation in its place; the bright line is the fresh translation.
        assertEquals(listOf("Guten Tag, der Code ist 4711", "Please call me back tomorrow"), texts(column, R.id.live_caption_text))
        assertEquals(listOf("4711"), texts(column, R.id.live_value))
        assertEquals("Please call me back tomorrow", lyrics.findViewById<TextView>(R.id.fallbackText).text.toString())

        val bitmap = Bitmap.createBitmap(column.width, column.height, Bitmap.Config.ARGB_8888)
        column.draw(Canvas(bitmap))
        File("target/live").mkdirs()
        File("target/live/in_call_live.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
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
        SpeechModelRepository.ensureSherpaModelReadyBlocking(context, "en", SpeechModels.ModelVariant.EN_STREAMING)
        val live = session()
        service.wakeLock.acquire(60_000)
        LiveChunkCallback(live, service, SystemClock.elapsedRealtime(), 1_000).invoke("The parcel arrives on Friday at noon.")
        settle { store.currentSnapshot()?.captions?.lastOrNull()?.text == "The parcel arrives on Friday at noon." }
        // The prompt's summary (here the local preview of the text) is published as the call's card: a saved note.
        settle { RepositoryProvider.getRepository().notesSnapshot.any { it.textSummary?.contains("parcel") == true } }
        assertTrue(RepositoryProvider.getRepository().notesSnapshot.any { it.textSummary?.contains("parcel") == true })
        live.endSession("test")
    }

    @Test
    fun boardMarkupAndCardClicks() {
        // The board's Markdown and HTML keep their tags and escape text (the tag names were blank).
        assertEquals("<ul><li class=\"done\"><strong>PIN</strong> 4711 &amp; <code>ok</code></li></ul><p>Call back</p>",
            HtmlSanitizer.renderPlain("- [x] **PIN** 4711 & `ok`\n\nCall back"))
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
        cards.submitCards(1L, listOf(LiveSnapshot.Item("c1", LiveSnapshot.Item.KIND_CODE, "PIN", "4711")), animate = false)
        shadowOf(Looper.getMainLooper()).idle()
        val row = list.getChildAt(0)
        row.findViewById<View>(R.id.live_card).performClick()
        row.findViewById<View>(R.id.live_action).performClick()
        assertEquals(listOf("card 4711", "action 4711"), clicks)
    }

    private fun list(activity: Activity, adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        this.adapter = adapter
    }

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
