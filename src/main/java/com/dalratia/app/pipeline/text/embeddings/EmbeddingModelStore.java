package com.dalratia.app.pipeline.text.embeddings;

import android.content.Context;
import android.net.Uri;

import com.dalratia.app.ApplicationImpl;
import com.dalratia.app.pipeline.speech.models.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import logging.Logger2;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/** File-system utilities shared by the model manager and downloader. */
public class EmbeddingModelStore {

    public static final String MODEL_DIR_NAME = "sentence-embeddings";
    /**
     * The leading slash does no harm, because File(parent, child) still resolves the child under
     * parent.
     */
    public static final String MODEL_DIR_PATH = "/" + MODEL_DIR_NAME;

    /** The MiniLM model files, relative to the model directory. */
    public static final String MODEL_ASSET_PATH = "MiniLM-L12-v2/model_qint8_arm64.onnx";
    public static final String TOKENIZER_ASSET_PATH = "MiniLM-L12-v2/tokenizer.json";

    public final Context appContext = ApplicationImpl.getAppContext();

    public final File getModelDir() {
        File dir = new File(appContext.getFilesDir(), MODEL_DIR_PATH);
        // A failed mkdirs is not reported. Callers find out when they read or write inside the
        // directory.
        if (!dir.isDirectory()) dir.mkdirs();
        return dir;
    }

    public final String fileNameFromUrl(String urlString) {
        // This may be null when the URL has no path segments.
        return Uri.parse(urlString).getLastPathSegment();
    }

    /** Absolute path to the model file, or null if not installed. */
    public String getModelPath() {
        File modelPath = new File(getModelDir(), MODEL_ASSET_PATH);
        // Only existence is checked, so a zero-length file still counts as installed.
        return modelPath.exists() ? modelPath.getAbsolutePath() : null;
    }

    /** Absolute path to the tokenizer file, or null if not installed. */
    public String getTokenizerPath() {
        File tokenizerPath = new File(getModelDir(), TOKENIZER_ASSET_PATH);
        return tokenizerPath.exists() ? tokenizerPath.getAbsolutePath() : null;
    }

    /** True if both the model and the tokenizer files are present. */
    public boolean isModelDownloaded() {
        String modelPath = getModelPath();
        String tokenizerPath = getTokenizerPath();
        boolean isDownloaded = (modelPath != null && tokenizerPath != null);

        if (isDownloaded)
            Logger2.debug("Model already downloaded at: " + modelPath);
        else
            Logger2.debug("Model not found");

        return isDownloaded;
    }

    public File getDownloadDestination(String urlString) {
        Uri uri = Uri.parse(urlString);
        Logger2.debug("Download URI: " + uri);

        String zipFileName = uri.getLastPathSegment();
        // For a URL ending ".../MiniLM-L12-v2.zip" this gives cacheDir/MiniLM-L12-v2.zip.
        File zipFile = new File(appContext.getCacheDir(), zipFileName);
        Logger2.debug("Destination file: " + zipFile.getAbsolutePath());

        return zipFile;
    }

    /** Best-effort delete of a partial download that could not be installed. */
    public void deleteStaleFile(File file, String context) {
        if (file.exists()) Logger2.debug("Cleaned up " + context + ": " + file.delete());
    }

    /** Extracts the downloaded zip into the model directory and removes the zip. */
    public boolean extractAndInstall(File zipFile, String downloadURL) {
        String zipFileName = fileNameFromUrl(downloadURL);
        // For "MiniLM-L12-v2.zip" the target is modelDir/MiniLM-L12-v2, the folder getModelPath()
        // checks, so archive entries must sit at its root.
        File targetDir = new File(getModelDir(), FilenameUtils.removeExtension(zipFileName));
        Logger2.debug("Extracting zip file: " + zipFile);
        Logger2.debug("Target directory: " + targetDir);
        try {
            ZipUtils.extractZip(zipFile, targetDir);
            // The delete result is ignored, and a leftover zip does not affect
            // isModelDownloaded().
            zipFile.delete();
            Logger2.info("Sentence embedding model extracted and installed successfully");
            Logger2.info("Model location: " + targetDir.getAbsolutePath());
            return true;
        } catch (IOException e) {
            Logger2.error(e, "Failed to extract model: " + e.getMessage());
            deleteStaleFile(zipFile, "corrupted zip file");
            return false;
        }
    }

    /** Finds a bundled model under `sentence-embeddings` or an `#lang_` sibling. */
    public final String findBundledModelDir() {
        try {
            // The plain root wins over any #lang_ variant. Among variants, the first in listing
            // order wins.
            if (hasModelAssets(MODEL_DIR_NAME)) return MODEL_DIR_NAME;
            String[] roots = appContext.getAssets().list("");
            if (roots != null) {
                for (String root : roots) {
                    if (root.startsWith(MODEL_DIR_NAME + "#lang_") && hasModelAssets(root)) return root;
                }
            }
        } catch (IOException e) {
            Logger2.warn(e, "Asset listing failed while looking for the embeddings model");
        }
        return null;
    }

    public final boolean hasModelAssets(String rootDir) throws IOException {
        String[] files = appContext.getAssets().list(rootDir + "/MiniLM-L12-v2");
        // Only the model file is checked, so a missing tokenizer shows up later as a failed copy.
        return files != null && Arrays.asList(files).contains("model_qint8_arm64.onnx");
    }

    /**
     * Copies the APK-bundled model files (when present) to their on-disk
     * locations under files/sentence-embeddings. Idempotent: returns
     * true immediately when the model is already installed, and never
     * overwrites an existing non-empty file.
     */
    public boolean installBundledModel() {
        if (isModelDownloaded()) return true;
        String bundleRoot = findBundledModelDir();
        if (bundleRoot == null) {
            Logger2.info("Embeddings model not bundled for this device");
            return false;
        }

        File modelDir = new File(getModelDir(), "MiniLM-L12-v2");
        if (!modelDir.exists() && !modelDir.mkdirs()) {
            Logger2.warn("Failed to create embeddings dir %s", modelDir);
            return false;
        }
        // Both copies run before the check, so one success stays on disk and a later call retries
        // only the missing file.
        boolean ok = copyAssetToFile(bundleRoot + "/" + MODEL_ASSET_PATH, new File(modelDir, "model_qint8_arm64.onnx"));
        boolean tokenizerOk = copyAssetToFile(bundleRoot + "/" + TOKENIZER_ASSET_PATH, new File(modelDir, "tokenizer.json"));
        if (ok && tokenizerOk) {
            Logger2.info("Embeddings model copied from APK assets to %s", modelDir);
            return true;
        }
        Logger2.warn("Embeddings asset bundle missing; offline scam detection unavailable");
        return false;
    }

    public final boolean copyAssetToFile(String assetRelative, File dest) {
        // Any non-empty file counts as done. Its contents are not compared with the asset.
        if (dest.isFile() && dest.length() > 0) return true;
        // The temp file sits beside dest so the atomic move stays on one filesystem. A stale .part
        // from an earlier attempt is overwritten.
        File tmp = new File(dest.getParentFile(), dest.getName() + ".part");
        try (InputStream in = appContext.getAssets().open(assetRelative);
             FileOutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            // The sync puts the bytes on disk before the rename makes them visible under the final
            // name.
            out.getFD().sync();
        } catch (IOException e) {
            Logger2.warn(e, "Failed to copy asset %s to %s", assetRelative, tmp);
            tmp.delete();
            return false;
        }
        // Only a complete write is moved into place, atomically, so the
        // final path is never observable half-written
        if (!tmp.isFile() || tmp.length() == 0) {
            tmp.delete();
            return false;
        }
        try {
            Files.move(tmp.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            Logger2.warn(e, "Failed to atomically move %s -> %s", tmp, dest);
            tmp.delete();
            return false;
        }
    }

    /** Deletes the installed model files; returns bytes freed (0 if none). */
    public long deleteModelFiles() {
        File dir = new File(appContext.getFilesDir(), MODEL_DIR_PATH);
        if (!dir.exists()) return 0L;
        // Size is measured before deletion, so the return value is what existed, not what was
        // confirmed removed.
        long bytes = FileUtils.sizeOf(dir);
        FileUtils.deleteQuietly(dir);
        // Shifting by 20 gives whole MiB, so 34,603,008 bytes logs as 33.
        Logger2.info("Deleted the MiniLM model (%d MB): the scam classifier takes these calls", bytes >> 20);
        return bytes;
    }

}
