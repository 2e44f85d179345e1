/*
 * Downloads the embeddings model archive over HTTP when it is not already installed, then passes
 * it to the inherited extract-and-install step. downloadIfMissing checks isModelDownloaded first
 * and builds the URL. downloadModelZip fetches that URL into the cache-dir file named by its last
 * path segment, streams the body to disk through writeResponseBody, and returns the result of
 * extractAndInstall. On a non-success code, a null body or an IOException, any partial file is
 * deleted and false is returned.
 */
package com.dalratia.app.pipeline.text.embeddings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import logging.Logger2;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ModelDownloader extends EmbeddingModelStore {

    public final OkHttpClient httpClient;

    public ModelDownloader() {
        // The longer read timeout bounds each wait for body data while the large archive streams
        // in.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    // ---------- Remote model locator ----------

    public static final String MODEL_ZIP_NAME = "MiniLM-L12-v2.zip";
    public static final String MODEL_BASE_URL = "https://s3.amazonaws.com/sentence.embeddings";


    // ---------- Networking & IO ----------

    public final boolean downloadModelZip(String urlString) {
        Logger2.info("Starting download of sentence embedding model from: " + urlString);

        // The destination is resolved before the request so that every failure branch can delete
        // the same file.
        File zipFile = getDownloadDestination(urlString);
        Request request = new Request.Builder().url(urlString).build();

        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Logger2.error("Download failed with code: " + response.code());
                deleteStaleFile(zipFile, "after unsuccessful response");
                return false;
            }

            ResponseBody body = response.body();
            if (body == null) {
                Logger2.error("Download failed: empty response body");
                deleteStaleFile(zipFile, "after empty response");
                return false;
            }

            writeResponseBody(body, zipFile);
            // The install result becomes the download result; extractAndInstall also deletes the
            // zip, whether or not extraction succeeds.
            return extractAndInstall(zipFile, urlString);

        } catch (IOException e) {
            Logger2.error(e, "Download failed: " + e.getMessage());
            deleteStaleFile(zipFile, "partial download");
            return false;
        }
    }

    // ---------- Public API ----------

    /** Downloads the model into the app model directory if it's not already present. */
    public boolean downloadIfMissing() {
        if (isModelDownloaded()) {
            Logger2.info("Model already available, skipping download");
            return true;
        }
        Logger2.info("Starting sentence embedding model download");
        // The last segment, "MiniLM-L12-v2.zip", names both the cache file and the MiniLM-L12-v2
        // extraction folder.
        String downloadURL = MODEL_BASE_URL + "/" + MODEL_ZIP_NAME;
        return downloadModelZip(downloadURL);
    }

    // ---------- File Operations ----------

    public final void writeResponseBody(ResponseBody body, File output) throws IOException {
        final int BUFFER_SIZE = 8192;
        final long totalLength = body.contentLength();
        long bytesWritten = 0;

        try (FileOutputStream outputStream = new FileOutputStream(output);
             InputStream inputStream = body.byteStream()) {

            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;

            Logger2.info("Starting file download, content length: " + totalLength + " bytes");

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                bytesWritten += bytesRead;

                reportProgress(bytesWritten, totalLength);
            }

            Logger2.info("Download completed: " + output.getAbsolutePath());
        }
    }

    public final void reportProgress(long bytesWritten, long totalLength) {
        // contentLength is -1 when the length is unknown, so no progress is logged then.
        if (totalLength > 0) {
            // The multiplication is done in long, so large files cannot overflow. For example,
            // 200,000 of 1,000,000 bytes gives 20. Several 8 KB chunks can share that percent, and
            // each of them is logged.
            int progress = (int) ((bytesWritten * 100) / totalLength);
            if (progress % 20 == 0) {
                Logger2.debug("Download progress: " + progress + "%");
            }
        }
    }
}
