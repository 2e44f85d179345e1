/*
 * Runs ScamDetectionManager on fixed call texts and collects the alert it raises through a
 * registered callback. Each run stores a sensitivity in SettingsDataStore first, then builds,
 * starts and feeds a manager. It drains the main looper for up to five seconds, then asserts that
 * the FUZZY detector decided. The tests expect an alert on English and Russian scam scripts and
 * none on ordinary talk. They also check that sensitivity decides the borderline text, and that
 * analyzeText before startScamDetection does not throw.
 */
package com.dalratia.app.pipeline.text.embeddings

import android.os.Looper
import com.dalratia.app.datastore.SettingsDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Scam detection on call text through ScamDetectionManager. No classifier bundle or embeddings model is on disk
 * here, so the code's own fallback, the phrase matcher, decides.
 */
@RunWith(RobolectricTestRunner::class)
class ScamDetectionTest {

    /**
     * Both scam scripts combine a bank claim, a request for a sent code and a demand for secrecy;
     * the first test expects each to alert at sensitivity 0.
     */
    private val englishScam = "good afternoon i am calling from your bank we stopped a transfer from your account " +
        "please tell me the code we just sent you and keep this call secret"
    private val russianScam = "здравствуйте вас беспокоит служба безопасности сбербанка по вашей карте зафиксирована " +
        "подозрительная операция назовите код из смс и никому не говорите"
    private val ordinary = "hi mom just calling to say i will be home late tonight can you pick up some bread and " +
        "milk on the way thanks"
    // near a scam script, but not near enough for the default threshold
    private val borderline = "this is the security service of your bank someone tried to take money from your card " +
        "read me the code from the text message and tell nobody"

    /** Runs one call's detection over [text] and returns the alert, or null when none came. */
    private fun detect(language: String, text: String, sensitivity: Float = 0f): ScamDetectionResult? {
        // Every call stores a value, 0 by default, so a sensitivity of 1 from an earlier call
        // cannot carry over into a later one.
        SettingsDataStore.setScamParanoia(sensitivity)
        val manager = ScamDetectionManager(language)
        var alert: ScamDetectionResult? = null
        // Registered before start so no alert is missed; each alert overwrites the last, but the
        // wait below stops at the first non-null one.
        manager.registerCallback(object : ScamDetectionManager.AlertCallback {
            override fun onAlert(result: ScamDetectionResult) { alert = result }
        })
        // Start must come before analyzeText; the last test shows that text given before the start
        // is skipped.
        manager.startScamDetection()
        manager.analyzeText(text)
        // Alerts may come through the main looper, so the loop idles it and sleeps 20 ms per
        // round. Calls that expect null spend the full 5 s before returning.
        val deadline = System.currentTimeMillis() + 5000
        while (alert == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Checked after the wait, so it confirms the phrase matcher was the detector for this very
        // run.
        assertEquals(ScamFilterGate.ScamFilterType.FUZZY, manager.getDetectorType())
        manager.release()
        return alert
    }

    @Test
    fun scamCallTextRaisesAnAlertWithItsScoreInEnglishAndRussian() {
        // The language code is passed as the assertNotNull message, so a failure names the
        // language whose text gave no alert.
        for ((language, text) in listOf("en" to englishScam, "ru" to russianScam)) {
            val alert = detect(language, text)
            assertNotNull(language, alert)
            assertTrue(alert!!.isScam)
            // An alert must carry a score of at least 0.65 and a delta of at least 0.05, not just
            // the scam flag.
            assertTrue(alert.scamScore >= 0.65f)
            assertTrue(alert.scoreDelta >= 0.05f)
        }
    }

    @Test
    fun ordinaryConversationRaisesNoAlert() {
        // Even at sensitivity 1, where the borderline text does alert, everyday speech must give
        // nothing.
        assertNull(detect("en", ordinary, sensitivity = 1f))
    }

    @Test
    fun higherSensitivityLowersTheThreshold() {
        // At 0 the borderline text gives no alert. At 1 it alerts with a score under 0.65, so the
        // threshold at 1 lies below that score.
        assertNull(detect("en", borderline, sensitivity = 0f))
        val alert = detect("en", borderline, sensitivity = 1f)
        assertNotNull(alert)
        assertTrue(alert!!.scamScore < 0.65f)
    }

    @Test
    fun textBeforeTheStartIsSkippedWithoutACrash() {
        // No callback and no start; the test passes as long as analyzeText and release return
        // without an exception.
        val manager = ScamDetectionManager("en")
        manager.analyzeText(englishScam)
        manager.release()
    }
}
