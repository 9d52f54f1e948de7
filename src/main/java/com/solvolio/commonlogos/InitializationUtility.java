package com.solvolio.commonlogos;

import android.content.res.AssetManager;

import com.solvolio.utility.FileUtility;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DirectoryUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class InitializationUtility {
    /**
     * Copies bundled assets under "lrsystemdatafiles" into the system data directory, skipping
     * files already present.
     */
    public static boolean copyLrSystemDataFiles() {
        return installFiles("lrsystemdatafiles",
            ApplicationUtility.getApplicationContext().getAssets(), DirectoryUtility.getLrSystemDataFilesDirectory());
    }

    private static boolean installFiles(String inputDir, AssetManager am, File outputDir) {
        try {
            String[] dir = am.list(inputDir);
            for (String file : dir) {
                InputStream inStream = am.open(inputDir + "/" + file);
                // Stops at the first failed copy; files copied earlier stay and are skipped on a
                // retry.
                if (!copyInstallFile(inStream, new File(outputDir, file)))
                    return false;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Attempts to copy the file contained within the input stream if and only if the output file does not already exist.
     *
     * @param inStream    Stream containing data in the file to copy.
     * @param outFile     Output file to be created.
     *
     * @return true if the output file was successfully written or the output file already existed, otherwise false
     */
    private static boolean copyInstallFile(InputStream inStream, File outFile) {
        boolean success = true;

        // An existing file is kept as is, even if it is partial or out of date.
        if (!outFile.exists()) {
            success = FileUtility.writeFile(outFile, inStream);
        }
        // Closed on both paths, including when no copy was needed.
        StreamUtility.closeQuietly(inStream);

        return success;
    }
}
