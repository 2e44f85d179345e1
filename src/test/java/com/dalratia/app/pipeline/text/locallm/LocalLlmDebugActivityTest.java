/*
 * Runs LocalLlmDebugActivity as a harness and reads its progress from the log lines it emits
 * through Timber. A tree planted before each test and uprooted after it collects every message
 * into a list. runHarness creates the activity and idles the main looper until the activity
 * finishes itself. With empty model files placed where LocalModelCatalog expects them, the harness
 * must log 15 OUTPUT lines and one completion line. Without them it must log that the download did
 * not reach Ready and produce no output.
 */
package com.dalratia.app.pipeline.text.locallm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class LocalLlmDebugActivityTest {

    /**
     * Guarded by its own monitor, as the harness may log from threads other than the test thread.
     */
    private final List<String> log = new ArrayList<>();
    private final Timber.Tree tree = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            synchronized (log) {
                log.add(message);
            }
        }
    };

    @Before
    public void plant() {
        Timber.plant(tree);
    }

    @After
    public void uproot() {
        Timber.uproot(tree);
    }

    private void runHarness() throws InterruptedException {
        // Only create() runs, so the harness does its work from onCreate on.
        LocalLlmDebugActivity activity = Robolectric.buildActivity(LocalLlmDebugActivity.class).create().get();
        // Up to 30 s of idling in 10 ms steps; the assert below fails the test if the activity has
        // not finished by then.
        long end = System.currentTimeMillis() + 30_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the harness finishes the activity", activity.isFinishing());
    }

    /**
     * Copies the matching lines under the lock, so a logging thread cannot change the list while
     * it is read.
     */
    private List<String> lines(String prefix) {
        List<String> out = new ArrayList<>();
        synchronized (log) {
            for (String line : log) if (line.startsWith(prefix)) out.add(line);
        }
        return out;
    }

    @Test
    public void runsEveryTranscriptAgainstEveryPromptWithTheModelOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "local-llm/" + LocalModelCatalog.INSTANCE.modelDirName());
        // mkdirs returns true only when it creates the directory, so this also asserts that the
        // test started without one.
        assertTrue(dir.mkdirs());
        for (LocalModelCatalog.ModelFile file : LocalModelCatalog.INSTANCE.getALL()) {
            // Each catalog file is created empty; for this test, their presence is enough for the
            // harness to go on and run.
            assertTrue(new File(dir, file.getFileName()).createNewFile());
        }

        runHarness();

        List<String> outputs = lines("OUTPUT");
        // 5 × 3 = 15 OUTPUT lines, one per transcript and prompt pair.
        assertEquals(5 * 3, outputs.size());
        assertTrue(lines("==== test: RU-doctor-Haiku").size() == 1);
        for (String output : outputs) {
            // An output ending in ": null" or ": " would mean the model gave no answer for that
            // pair.
            assertFalse(output, output.endsWith(": null") || output.endsWith(": "));
        }
        assertEquals(1, lines("debug: all done").size());
    }

    @Test
    public void withoutTheModelTheHarnessStopsInsteadOfWaiting() throws Exception {
        runHarness();
        // With no model files, exactly one stop line and no outputs show that the harness gave up
        // instead of running.
        assertEquals(1, lines("debug: download didn't reach Ready").size());
        assertTrue(lines("OUTPUT").isEmpty());
    }
}
