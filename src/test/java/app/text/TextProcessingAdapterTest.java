package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import gate.ProxyGate;
import com.dalratia.app.pipeline.text.locallm.LocalModelCatalog;
import java.io.File;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A sandbox of its own: SettingsDataStore and LocalLlmClient are process-wide and keep the first test's files dir.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.text")
public class TextProcessingAdapterTest {

    static final String TRANSCRIPT = "Hi Anna, it's Mark from the clinic. Your appointment with the doctor moved to Friday at ten. "
            + "Please bring your insurance card to the appointment. Call me back if Friday does not work for the doctor.";

    /** The files LocalLlmClient.isModelOnDisk looks for: the catalog's files in files/local-llm/<bundle>/. */
    static void putModelOnDisk(Context context) throws Exception {
        File dir = new File(context.getFilesDir(), "local-llm/" + LocalModelCatalog.INSTANCE.modelDirName());
        assertTrue(dir.mkdirs() || dir.isDirectory());
        for (LocalModelCatalog.ModelFile file : LocalModelCatalog.INSTANCE.getALL()) {
            assertTrue(new File(dir, file.getFileName()).createNewFile());
        }
    }

    @Test
    public void summaryComesFromTheLocalModelWhenOnDiskElseThePreview() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TextProcessingAdapter adapter = new TextProcessingAdapter(context);

        Summary none = adapter.processText(TRANSCRIPT);
        assertEquals("Hi Anna, it's...", none.summary);
        assertFalse(none.hasIllustration());

        putModelOnDisk(context);
        String summary = adapter.processText(TRANSCRIPT).summary;
        assertNotEquals("Hi Anna, it's...", summary);
        // the model's answer: sentences of the transcript
        for (String sentence : summary.split("(?<=[.!?])\\s+")) {
            assertTrue(sentence, TRANSCRIPT.contains(sentence));
        }
    }

    @Test
    public void liveCardUpdateIsNullOffline() throws Exception {
        TextProcessingAdapter adapter = new TextProcessingAdapter(RuntimeEnvironment.getApplication());
        // this build has no internet (hasInternet), so the card is not updated, model or not
        assertNull(adapter.liveCardUpdate("[0:01] " + TRANSCRIPT, "", "Call me back."));
    }

    @Test
    public void dailyLimitStopsTheCloudSummaryAndGivesTheFallbackCard() {
        Context context = RuntimeEnvironment.getApplication();
        TextProcessingAdapter adapter = new TextProcessingAdapter(context);
        // the proxy said the cap is spent (a 429 with x-should-retry: false)
        ProxyGate.INSTANCE.blockedError(new RuntimeException("429"));
        try {
            // fails before any request, as a daily limit that summarizeWithMode turns into the fallback card
            assertThrows(DailyLimitException.class, () -> adapter.summarizeWithOpenAi(TRANSCRIPT, "Summarize"));
        } finally {
            ProxyGate.INSTANCE.recordSuccess();
        }
        Calendar at = Calendar.getInstance();
        at.set(2026, Calendar.MARCH, 3, 21, 30, 0);
        assertEquals("Daily limit reached. Summaries are back in 3 h.",
                DailyLimitFallback.INSTANCE.buildFallback(context, at.getTimeInMillis()));
    }
}
