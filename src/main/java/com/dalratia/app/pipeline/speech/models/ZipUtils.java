package com.dalratia.app.pipeline.speech.models;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import logging.Logger2;

public class ZipUtils {
    public static final String TAG = "ZipUtils";

    /**
     * Extracts the contents of the given zip file into the specified target directory.
     *
     * This method creates directories as needed
     * and skips directory entries, writing only file content to disk.
     *
     * @param zipFile The .zip file to extract.
     * @param targetDir The directory in which to extract the .zip contents.
     * @throws IOException if unable to read from the input or write to the output.
     */
    public static void extractZip(File zipFile, File targetDir) throws IOException {
        // The buffer is reused for every entry and only holds one chunk of the current entry at a
        // time.
        final int bufferSize = 8 * 1024; // 8 KB buffer

        try (ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {

            ZipEntry entry;
            byte[] data = new byte[bufferSize];
            // The canonical form resolves "..", "." and symlinks, so the prefix test below
            // compares real locations.
            String targetPath = targetDir.getCanonicalPath();

            while ((entry = zipInput.getNextEntry()) != null) {
                File outputFile = new File(targetDir, entry.getName());

                Logger2.debug("Extracting: " + entry.getName() + " from " + zipFile.getName());

                // Reject entries whose path would escape the target directory
                String outputPath = outputFile.getCanonicalPath();
                // The separator suffix stops a sibling such as "models2" from passing for target
                // "models". Equality admits entries that resolve to the target itself.
                if (!outputPath.equals(targetPath) && !outputPath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }

                // A directory entry creates itself and a file entry creates its parent, so files
                // extract even when the archive has no explicit directory entries.
                File parent = entry.isDirectory() ? outputFile : outputFile.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + parent.getAbsolutePath());
                }

                if (entry.isDirectory()) continue;

                try (FileOutputStream output = new FileOutputStream(outputFile)) {
                    int count;
                    // read() returns -1 at the end of the current entry, not of the archive, so
                    // each file gets only its own bytes.
                    while ((count = zipInput.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                }
            }
        }
    }
}
