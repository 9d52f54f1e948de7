/*
 * Extracts single entries from a zip bundled in the app assets into a local directory on demand
 * and keeps them there: once the output file exists it is returned without reopening the archive.
 * On a miss the archive is scanned from the start, and null is returned when the entry is absent
 * or reading fails.
 */
package com.solvolio.utility.android;

import android.content.res.AssetManager;
import android.util.Log;

import com.solvolio.utility.FileUtility;
import com.solvolio.utility.ZipUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AssetZipContentExtractor {
    private static final String LOG_TAG = "AssetZipContentExtractor";

    private final AssetManager m_assetManager;
    private final String m_assetZipFile;
    private final File m_baseOutputDir;

    public AssetZipContentExtractor(AssetManager assetManager, String assetZipFile, File baseOutputDir) {
        m_assetManager = assetManager;
        m_assetZipFile = assetZipFile;
        m_baseOutputDir = baseOutputDir;
    }

    public File getLocalZipEntry(String path) {
        File outputFile = new File(m_baseOutputDir, path);
        // Existence alone counts as a hit; the file's content is not compared with the archive.
        if( outputFile.exists() ) {
            return outputFile;
        }

        ZipInputStream zipStream = null;
        try {
            zipStream = new ZipInputStream(new BufferedInputStream(m_assetManager.open(m_assetZipFile)));

            final ZipEntry entry = ZipUtility.findEntry(zipStream, path);
            if( entry == null ) {
                return null;
            }

            // On a failed copy or close null is returned and the partly written file is removed.
            if( !FileUtility.writeFile(outputFile, zipStream) ) {
                outputFile.delete();
                return null;
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed while reading zip stream from " + m_assetZipFile, e);
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            ZipUtility.closeQuietly(zipStream);
        }
        return outputFile;
    }
}
