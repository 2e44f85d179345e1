/*
 * Drives LlmBundleImportActivity through a document pick of a bundle zip in offline mode, then
 * checks LocalLlmManager's state, the latest toast, the offline card and note summaries.
 * importBundle answers the activity's ACTION_OPEN_DOCUMENT request with a file Uri and idles the
 * main looper until the activity finishes. The first test installs the bundle and checks that
 * TextProcessingAdapter's summary is built from the note's own sentences. The second changes one
 * byte of a copy and expects a Failed state, no installed model file and a refusal toast.
 */
package com.dalratia.app.pipeline.text.locallm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.text.TextProcessingAdapter;
import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.pipeline.PipelineMode;
import com.dalratia.app.ui.settingspage.suggestions.carousel.card.offline.OfflineCardBinder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// A sandbox of its own: LocalLlmClient is process-wide and keeps the first test's files dir.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalratia.app.pipeline.text.locallm")
public class LlmBundleImportTest {
    /** The stand-in bundle LocalLlmBundleSpec describes. */
    static final File BUNDLE = new File("stubs/com/dalratia/app/pipeline/text/locallm/local-llm-1.zip");
    /**
     * Three sentences the summary check matches against; every sentence of the produced summary
     * must appear word for word in this text.
     */
    static final String NOTE = "Hi Anna, it's Mark from the clinic. Your appointment with the doctor moved to Friday at ten. "
            + "Please bring your insurance card to the appointment. Call me back if Friday does not work for the doctor.";

    Application app;

    @Before
    public void offline() {
        app = RuntimeEnvironment.getApplication();
        // Offline mode is stored before every test; the offline card checks in the first test run
        // under this mode.
        SettingsDataStore.INSTANCE.setDataProcessingMode(PipelineMode.OFFLINE_MODE);
    }

    /** Picks the file in the document picker the activity opens and waits for the import to end. */
    Activity importBundle(File bundle) throws Exception {
        // setupActivity runs the activity through resume, by which point it has started the picker
        // for a result.
        Activity activity = Robolectric.setupActivity(LlmBundleImportActivity.class);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Delivers RESULT_OK with the bundle's file Uri as data, as a picker would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bundle)));
        // At most 3000 rounds of a 10 ms sleep and a looper idle, about 30 s, for the import to
        // finish the activity.
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void stubsBundleIsInstalledAndSummarisesNotes() throws Exception {
        LocalLlmManager manager = LocalLlmManager.get(app);
        // Before the import nothing is installed; this holds only because the class has a sandbox
        // of its own.
        assertEquals(LocalLlmManager.State.NeedsInstall.INSTANCE, manager.getState().getValue());
        assertTrue(new OfflineCardBinder(app).isOfflineMode());
        importBundle(BUNDLE);
        // After the import the same manager instance reports Ready, and the toast confirms the
        // install.
        assertEquals(LocalLlmManager.State.Ready.INSTANCE, manager.getState().getValue());
        assertEquals("The local model is installed.", ShadowToast.getTextOfLatestToast());
        // the card leaves its offer
        assertFalse(new OfflineCardBinder(app).isOfflineMode());

        // a note's summary is the local model's answer (sentences of the note), not the first-words preview
        String summary = new TextProcessingAdapter(app).processText(NOTE).summary;
        // The summary must not be the note's first words followed by an ellipsis.
        assertNotEquals("Hi Anna, it's...", summary);
        // The look-behind splits after '.', '!' or '?' plus whitespace and keeps the mark. For
        // example, "moved to Friday at ten. Please" yields "...at ten." as one sentence.
        for (String sentence : summary.split("(?<=[.!?])\\s+")) {
            assertTrue(sentence, NOTE.contains(sentence));
        }
    }

    @Test
    public void changedByteIsRefused() throws Exception {
        byte[] bytes = Files.readAllBytes(BUNDLE.toPath());
        // XOR with 1 flips the lowest bit of the last byte, so the copy keeps its length and
        // differs from the bundle in one byte only.
        bytes[bytes.length - 1] ^= 1;
        // Written under the cache dir, apart from the files dir the bundle installs into.
        File changed = new File(app.getCacheDir(), "changed.zip");
        Files.write(changed.toPath(), bytes);
        importBundle(changed);
        assertTrue(LocalLlmManager.get(app).getState().getValue() instanceof LocalLlmManager.State.Failed);
        // A refused bundle leaves no model.bin behind under the install path.
        assertFalse(new File(app.getFilesDir(), "local-llm/local-llm-1/model.bin").exists());
        assertEquals("This is not the local model bundle.", ShadowToast.getTextOfLatestToast());
    }
}
