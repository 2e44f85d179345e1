package com.dalratia.app.pipeline.text.locallm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LlmBundleImportTest {
    static final byte[] MODEL = "model weights".getBytes(StandardCharsets.UTF_8);
    static final byte[] TOKENIZER = "tokenizer".getBytes(StandardCharsets.UTF_8);

    Application app;
    String version;
    String bundleSha;
    List<LocalLlmBundleSpec.BundleFile> files;
    File good;

    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    File zip(String name, byte[] model) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry("model.bin"));
            out.write(model);
            out.putNextEntry(new ZipEntry("tokenizer.model"));
            out.write(TOKENIZER);
        }
        return f;
    }

    /** The bundle this build accepts is described as the test's good bundle. */
    @Before
    public void describeBundle() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalLlmBundleSpec spec = LocalLlmBundleSpec.INSTANCE;
        version = spec.getBundleVersion();
        bundleSha = spec.getBundleSha256();
        files = spec.getRequiredFiles();
        good = zip("good.zip", MODEL);
        spec.setBundleVersion("test-1");
        spec.setRequiredFiles(Arrays.asList(
                new LocalLlmBundleSpec.BundleFile("model.bin", MODEL.length, sha256(MODEL)),
                new LocalLlmBundleSpec.BundleFile("tokenizer.model", TOKENIZER.length, sha256(TOKENIZER))));
        spec.setBundleSha256(sha256(Files.readAllBytes(good.toPath())));
    }

    @After
    public void restoreSpec() {
        LocalLlmBundleSpec.INSTANCE.setBundleVersion(version);
        LocalLlmBundleSpec.INSTANCE.setBundleSha256(bundleSha);
        LocalLlmBundleSpec.INSTANCE.setRequiredFiles(files);
    }

    /** Picks the file in the document picker the activity opens and waits for the import to end. */
    Activity importBundle(File bundle) throws Exception {
        Activity activity = Robolectric.setupActivity(LlmBundleImportActivity.class);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bundle)));
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void goodBundleIsInstalled() throws Exception {
        LocalLlmManager manager = LocalLlmManager.get(app);
        assertEquals(LocalLlmManager.State.NeedsInstall.INSTANCE, manager.getState().getValue());
        importBundle(good);
        assertEquals(LocalLlmManager.State.Ready.INSTANCE, manager.getState().getValue());
        File dir = new File(app.getFilesDir(), "local-llm/test-1");
        assertTrue(Arrays.equals(MODEL, Files.readAllBytes(new File(dir, "model.bin").toPath())));
        assertEquals("The local model is installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongBundleIsRefused() throws Exception {
        importBundle(zip("wrong.zip", "other weights!".getBytes(StandardCharsets.UTF_8)));
        assertTrue(LocalLlmManager.get(app).getState().getValue() instanceof LocalLlmManager.State.Failed);
        assertFalse(new File(app.getFilesDir(), "local-llm/test-1/model.bin").exists());
        assertEquals("This is not the local model bundle.", ShadowToast.getTextOfLatestToast());
    }
}
