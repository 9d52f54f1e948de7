/*
 * Extracts zip archives into a directory with optional overwrite, skip and prune behaviour,
 * reporting progress as a fraction of the archive's byte size. The file-based unzip opens the
 * archive and delegates to the stream-based one with OVERWRITE_EXISTING, extracting next to the
 * archive. The stream-based unzip snapshots the output directory's files first, removes each path
 * the archive accounts for, and with PRUNE deletes what remains. findEntry and the quiet close
 * helpers let callers walk entries while ignoring close failures.
 */
package com.solvolio.utility;

import android.util.Log;

import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtility {

    /**
     * Log tag for the warnings and errors written during extraction.
     */
    private static final String TAG = ZipUtility.class.getCanonicalName();

    /**
     * Options are tested independently: when both OVERWRITE_EXISTING and SKIP_EXISTING are set,
     * skipping wins, and with neither an existing file makes extraction fail.
     */
    public static enum UnzipOption {
        /** If a file at the destination path already exists, overwrite it. */
        OVERWRITE_EXISTING,

        /** If a file at the destination path already exists, skip it. */
        SKIP_EXISTING,

        /** Remove files and directories that exist in the output directory before starting, but
            are not included in the zip. */
        PRUNE,
    }

    /** Unzip the file at the given path into the directory that contains it. */
    public static boolean unzip(File fileZip, ProgressListener listener, Set<String> entriesToExclude) {
        // Returns false without extracting when the archive is missing or cannot be opened; once
        // opened, the stream is closed in finally whatever the outcome.
        if (!fileZip.exists())
            return false;
        BufferedInputStream fileInStream;
        try {
            fileInStream = new BufferedInputStream(new FileInputStream(fileZip), 8192);
        } catch (FileNotFoundException e) {
            return false;
        }

        // The archive's length is the progress denominator, and OVERWRITE_EXISTING lets a repeated
        // extraction replace earlier output.
        try {
            return ZipUtility.unzip(fileInStream, fileZip.getParentFile(),
                    EnumSet.of(UnzipOption.OVERWRITE_EXISTING), fileZip.length(), listener, entriesToExclude);
        } finally {
            StreamUtility.closeQuietly(fileInStream);
        }
    }

    /**
     * @param zipInputStream
     * The stream containing the zip file data. Will be wrapped in a ZipInputStream.
     * @param fileOutputDirectory
     * The directory that files will be unzipped to.
     */
    public static boolean unzip(InputStream zipInputStream, File fileOutputDirectory,
            EnumSet<UnzipOption> unzipOptions, long bundleFileSize, ProgressListener listener, Set<String> entriesToExclude) {
        // Only the last directory level is created; a missing parent makes mkdir fail and the
        // method return false.
        if (!fileOutputDirectory.exists()) {
            if (!fileOutputDirectory.mkdir())
                return false;
        }

        // Snapshot of files already present; every path the archive covers is removed from it, so
        // what remains at the end is what PRUNE deletes.
        HashSet<File> existingFiles = new HashSet<File>(FileUtility.listFilesRecusively(fileOutputDirectory));
        long totalProgress = 0;
        byte[] buffer = new byte[8192];
        try {
            ZipInputStream zipInputStreamWrapper = new ZipInputStream(zipInputStream);
            // The trailing separator keeps the prefix test exact: with output /data/out, an entry
            // resolving to /data/out2/x matches /data/out but not /data/out/.
            String outputDirectoryPath = fileOutputDirectory.getCanonicalPath() + File.separator;
            ZipEntry currentZipFileEntry;
            while ((currentZipFileEntry = zipInputStreamWrapper.getNextEntry()) != null) {
                // Names are lowercased with Locale.US before lookup, so the exclusion set must
                // hold lowercase names; an excluded entry still adds its compressed size to
                // progress.
                if (entriesToExclude.contains(currentZipFileEntry.getName().toLowerCase(Locale.US))) {
                    totalProgress += currentZipFileEntry.getCompressedSize();
                    float progress = totalProgress / (float) bundleFileSize;
                    if (listener != null) listener.onProgress(progress);
                    closeEntryQuietly(zipInputStreamWrapper);
                    continue;
                }
                File currentNewFile = new File(fileOutputDirectory, currentZipFileEntry.getName());

                // Reject entries whose path resolves outside the output directory.
                if (!currentNewFile.getCanonicalPath().startsWith(outputDirectoryPath)) {
                    Log.w(TAG, "Entry outside output directory: " + currentZipFileEntry.getName());
                    closeQuietly(zipInputStreamWrapper);
                    return false;
                }

                // Skipping also covers directories, because it is tested before the directory
                // check; a skipped path leaves the snapshot so PRUNE keeps it.
                boolean isSkipped = existingFiles.contains(currentNewFile)
                        && unzipOptions.contains(UnzipOption.SKIP_EXISTING);
                if (isSkipped) {
                    totalProgress += currentZipFileEntry.getCompressedSize();
                    float progress = totalProgress / (float) bundleFileSize;
                    if (listener != null) listener.onProgress(progress);
                    existingFiles.remove(currentNewFile);
                } else
                if (!currentZipFileEntry.isDirectory()) {
                    // An existing file without overwrite permission aborts the whole extraction;
                    // files written for earlier entries stay on disk.
                    if (existingFiles.contains(currentNewFile)
                            && !unzipOptions.contains(UnzipOption.OVERWRITE_EXISTING)) {
                        Log.w(TAG, "Not overwriting file: " + currentNewFile.getAbsolutePath());
                        closeQuietly(zipInputStreamWrapper);
                        return false;
                    }
                    // Creates any missing parent directories, since an entry can name a file
                    // inside directories that have no entry of their own.
                    Files.createParentDirs(currentNewFile);
                    BufferedOutputStream entryDestination = new BufferedOutputStream(
                            new FileOutputStream(currentNewFile), 8192);
                    int count;
                    long unzippedSize = currentZipFileEntry.getSize();
                    long zippedSize = currentZipFileEntry.getCompressedSize();
                    while ((count = zipInputStreamWrapper.read(buffer)) != -1) {
                        entryDestination.write(buffer, 0, count);
                        // Scales bytes read into compressed bytes so progress shares units with
                        // bundleFileSize: reading 500 of 1000 uncompressed bytes of an entry
                        // compressed to 400 adds 200. Each chunk's share is truncated to a whole
                        // number.
                        totalProgress += (long) (((float) count / unzippedSize) * zippedSize);
                        float progress = totalProgress / (float) bundleFileSize;
                        if (listener != null) listener.onProgress(progress);
                    }
                    entryDestination.close();
                    // The extracted file is in the archive, so pruning must keep it.
                    existingFiles.remove(currentNewFile);
                } else {
                    totalProgress += currentZipFileEntry.getCompressedSize();
                    float progress = totalProgress / (float) bundleFileSize;
                    if (listener != null) listener.onProgress(progress);
                    existingFiles.remove(currentNewFile);
                    // An existing directory is kept; mkdir fails if its parent is missing,
                    // failing the unzip.
                    if (!currentNewFile.isDirectory() && !currentNewFile.mkdir()) {
                        Log.w(TAG, "Failed to create directory: " + currentNewFile.getAbsolutePath());
                        closeQuietly(zipInputStreamWrapper);
                        return false;
                    }
                    // Clears every ancestor of the directory from the snapshot, so PRUNE never
                    // deletes a directory on the path to one the archive names.
                    File parentFile = currentNewFile.getParentFile();
                    while (parentFile != null) {
                        existingFiles.remove(parentFile);
                        parentFile = parentFile.getParentFile();
                    }
                }
                // Ends the entry so getNextEntry starts cleanly on the next one; failures here are
                // ignored.
                closeEntryQuietly(zipInputStreamWrapper);
            }
        } catch (IOException e) {
            // Any read or write failure ends extraction with false, and nothing is pruned.
            Log.e(TAG, "Error unzipping", e);
            return false;
        }
        // Pruning runs only after a full pass. This first loop deletes leftover non-directory
        // paths and drops them from the set, leaving only directories.
        if (unzipOptions.contains(UnzipOption.PRUNE)) {
            for (Iterator<File> it = existingFiles.iterator(); it.hasNext();) {
                File file = it.next();
                if (!file.isDirectory()) {
                    FileUtility.deleteRecursively(file);
                    it.remove();
                }
            }
            // A leftover directory is deleted only when nothing below it is a file; one already
            // removed along with an ancestor fails the exists check and is passed over. A failed
            // delete returns false.
            for (File file : existingFiles) {
                if (!file.exists() || hasFilesRecursive(file)) continue; // This dir or a sub-dir has files.
                if (!FileUtility.deleteRecursively(file)) return false;
            }
        }

        // Reports completion explicitly, since the summed shares need not reach exactly 1.
        if (listener != null) listener.onProgress(1.0f);
        return true;
    }

    /**
     * Reads entries forward and returns the first whose name matches exactly, leaving the stream
     * at that entry's data; earlier entries are consumed and closed, and null means the stream ran
     * out.
     */
    public static ZipEntry findEntry(ZipInputStream zis, String entryName)
            throws IOException {
        while (true) {
            ZipEntry entry = zis.getNextEntry();
            if (entry == null) {
                return null;
            }
            if (entry.getName().equals(entryName)) {
                return entry;
            }
            closeEntryQuietly(zis);
        }
    }

    /**
     * Null-safe close that also swallows the ArrayIndexOutOfBoundsException the inflater can
     * throw, so cleanup on an error path never raises.
     */
    public static void closeQuietly(ZipInputStream zis) {
        if (zis == null) {
            return;
        }
        try {
            zis.close();
        } catch (IOException ignored) {
        } catch (ArrayIndexOutOfBoundsException ignored) { // Thrown by Inflater.
        }
    }

    /**
     * Same tolerance as closeQuietly, for ending a single entry.
     */
    private static void closeEntryQuietly(ZipInputStream zis) {
        try {
            zis.closeEntry();
        } catch (IOException ignored) {
        } catch (ArrayIndexOutOfBoundsException ignored) { // Thrown by Inflater.
        }
    }

    /**
     * True when the path is an existing non-directory or any directory below it holds one; a tree
     * of empty directories gives false.
     */
    private static boolean hasFilesRecursive(File path) {
        if (!path.exists()) {
            return false;
        }
        if (!path.isDirectory()) {
            return true;
        }
        for (File child : path.listFiles()) {
            if (hasFilesRecursive(child)) {
                return true;
            }
        }
        return false;
    }
}
