package com.solvolio.utility;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Static file helpers: extension checks, whole-file read and write, temp directory naming, moves
 * that fall back to copy-and-delete, recursive delete and copy with progress.
 */
public final class FileUtility
{
    //
    // Members

    private static final List<String> VIDEO_EXTENSIONS = Lists.newArrayList(".mp4");
    private static final List<String> AUDIO_EXTENSIONS = Lists.newArrayList(".mp3", ".wav", ".mid", ".midi");
    private static final List<String> IMAGE_EXTENSIONS = Lists.newArrayList(".jpg", ".png", ".bmp", ".hsg");
    private static final List<String> PLAYLIST_EXTENSIONS = Lists.newArrayList(".m3u8");

    //
    // Public Methods

    public static File changeExtension(File file, String newExtension)
    {
        String filenameWithoutExtension = getFilenameWithoutExtension(file.getName());
        // The new extension is appended exactly as given, so it needs its own leading dot, as in
        // ".txt".
        return new File(file.getParentFile(), filenameWithoutExtension + newExtension);
    }

    public static String getFilenameWithoutExtension(String filename)
    {
        // Only the last dot counts: "a.tar.gz" becomes "a.tar". A leading dot as in ".hidden"
        // yields "".
        int lastDot = filename.lastIndexOf(".");
        if (lastDot != -1)
        {
            return filename.substring(0, lastDot);
        }
        return filename;
    }

    public static boolean hasVideoExtension(String s)
    {
        return hasExtension(s, VIDEO_EXTENSIONS);
    }

    public static boolean hasPlaylistExtension(String s)
    {
        return hasExtension(s, PLAYLIST_EXTENSIONS);
    }

    public static boolean hasAudioExtension(String s)
    {
        return hasExtension(s, AUDIO_EXTENSIONS);
    }

    public static boolean hasImageExtension(String s)
    {
        return hasExtension(s, IMAGE_EXTENSIONS);
    }

    /**
     * Attempts to parse the Uri to see if it's a local file. We use the Scheme of the file provided. This method also
     * checks for a null value for the fileUri, which will return false as well.
     *
     * @param fileUri the uri of the file in question
     * @return whether the file's scheme is "file"
     */
    public static boolean isLocalFileUri(Uri fileUri)
    {
        return fileUri != null && ContentResolver.SCHEME_FILE.equals(fileUri.getScheme());
    }

    public static boolean deleteRecursively(File rootDirectory)
    {
        if(rootDirectory == null)
        {
            return false;
        }
        try
        {
            // Errors while emptying the directory are ignored on purpose; the delete below still
            // runs and its result reports whether the root is gone.
            if(rootDirectory.isDirectory())
            {
                deleteDirectoryContents(rootDirectory);
            }
        }
        catch (Exception ex)
        {

        }
        try
        {
            return rootDirectory.delete();
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static TryResult<byte[]> readFile(File file)
    {
        // Starts as failed, so a file that cannot be read returns the failed result rather than
        // throwing.
        TryResult<byte[]> result = TryResult.getFailed();

        try
        {
            result = TryResult.create(true, Files.toByteArray(file));
        }
        catch (IOException ex)
        {
            Log.w("FileUtility", ex);
        }

        return result;
    }

    public static boolean writeFile(File file, byte[] data)
    {
        boolean success = false;

        try
        {
            // Parent directories are created only when the target is missing; getParentFile() is
            // null for a bare relative name, and that case would throw here.
            if (!file.exists())
            {
                file.getParentFile().mkdirs();
            }
            Files.write(data, file);
            // Success means the file exists after writing, not that every byte was checked.
            success = file.exists();
        }
        catch (IOException ex)
        {
            Log.w("FileUtility", ex);
        }

        return success;
    }

    public static boolean writeFile(File file, InputStream in)
    {
        BufferedOutputStream out = null;
        boolean success = false;
        try
        {
            if (!file.exists())
            {
                file.getParentFile().mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(file),
                8192);
            ByteStreams.copy(in, out);
            // Closed before the existence check so buffered bytes reach the disk first; the close
            // in finally is then a no-op on the normal path.
            out.close();
            success = file.exists();
        }
        catch (IOException e) {
            Log.w("FileUtility", e);
        }
        finally
        {
            StreamUtility.closeQuietly(out);
        }
        return success;
    }

    /**
     * Creates a temporary directory. This is intended to be used as a replacement for
     * File.createTempFile, which creates a temporary file, but we want a directory instead.
     *
     * @param prefix The start of the name; the timestamp and an attempt counter are appended to it.
     * @param baseDir The base directory in which to create the temporary directory.
     * @return The new temporary directory.
     */
    public static File createTempDirectory(String prefix, File baseDir)
    {
        // The millisecond timestamp plus a counter gives names like "tmp-1700000000000-0",
        // "tmp-1700000000000-1", and so on.
        String namePrefix = prefix + "-" + System.currentTimeMillis() + "-";

        // Make up to 10000 attempts to create the directory
        for (int i = 0; i < 10000; i++)
        {
            File newDir = new File(baseDir, namePrefix + i);
            // mkdir() succeeds only for the caller that actually creates the directory, so two
            // callers never receive the same one.
            if (newDir.mkdir())
            {
                return newDir;
            }
        }

        // Reached only after all 10000 names fail; the details help tell a missing or read-only
        // base directory from name collisions.
        throw new IllegalStateException("Failed to create temp directory.  " +
            "baseDir=" + baseDir.getAbsolutePath() +
            " baseDirExists=" + baseDir.exists() +
            " baseDirIsDirectory=" + baseDir.isDirectory() +
            " baseDirCanWrite=" + baseDir.canWrite() +
            " firstTempDirExists=" + new File(baseDir, namePrefix + "0").exists());
    }

    /**
     * Similar to createTempDirectory and returns a non-existing directory path without creating
     * anything on disk.
     *
     * @param prefix The start of the name; the timestamp and an attempt counter are appended to it.
     * @param baseDir The base directory in which to create the temporary directory.
     * @return The new temporary directory.
     */
    public static File computeTempDirectory(String prefix, File baseDir)
    {
        String namePrefix = prefix + "-" + System.currentTimeMillis() + "-";

        // Make up to 10000 attempts to find a path that does not exist yet
        for (int i = 0; i < 10000; i++)
        {
            File newDir = new File(baseDir, namePrefix + i);
            // Nothing is created here, so another caller may take the same path before this one
            // uses it.
            if (!newDir.exists())
            {
                return newDir;
            }
        }

        throw new IllegalStateException("Failed to create temp directory.  " +
            "baseDir=" + baseDir.getAbsolutePath() +
            " baseDirExists=" + baseDir.exists() +
            " baseDirIsDirectory=" + baseDir.isDirectory() +
            " baseDirCanWrite=" + baseDir.canWrite() +
            " firstTempDirExists=" + new File(baseDir, namePrefix + "0").exists());
    }

    /**
     * This will copy a file from one location to another, just as {@link File#renameTo} does. However, if the source
     * and target are on different mount points, the normal renameTo will fail. This method will cope with that
     * scenario by doing a copy and delete.
     *
     * @param from The current file location.
     * @param to The new file location.
     * @return Whether the copy was successful.
     */
    public static boolean move(File from, File to)
    {
        // A plain rename is tried first; it can fail across mount points, and then the
        // copy-and-delete path below is used.
        boolean result = from.renameTo(to);
        if (result)
        {
            return result;
        }

        // Try again by doing it the slow way.
        try
        {
            FileInputStream in = new FileInputStream(from);
            result = FileUtility.writeFile(to, in);
            // The source must be closed before it is deleted; the source is removed only after a
            // successful copy.
            StreamUtility.closeQuietly(in);
            if (result)
            {
                from.delete();
            }
        }
        catch (FileNotFoundException e)
        {
            Log.w("FileUtility", e);
        }

        return result;
    }

    /**
     * Similar to {@link #move(File, File)}, but it handles moving of directories or individual files recursively.
     *
     * @param from The current file/folder location.
     * @param to The new file/folder location.
     * @return Whether the copy was successful.
     */
    public static boolean moveDir(File from, File to)
    {
        if (from.isDirectory())
        {
            boolean success = true;
            // The target directory is created if needed, and each child is moved on its own, so
            // partly filled targets are merged into.
            if (!to.exists())
            {
                to.mkdirs();
            }
            String[] children = from.list();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    // &= keeps going after a failure, so as many children as possible are moved
                    // and any failure is still reported.
                    success &= moveDir(new File(from, children[i]), new File(to, children[i]));
                }
            }
            else
            {
                Log.e("FileUtility", "Failed to move directory " + from.getName());
                return false;
            }
            // Fails quietly and leaves the source directory in place if any child was left behind.
            from.delete();
            return success;
        }
        else if (!move(from, to))
        {
            Log.e("FileUtility", "Failed to move file " + from.getName());
            return false;
        }

        return true;
    }

    private static void forceDelete(File file) throws IOException
    {
        if (file.isDirectory())
        {
            deleteDirectory(file);
        }
        else
        {
            // Existence is read before the delete so a failure can be reported as not found or as
            // not deletable.
            boolean filePresent = file.exists();
            if (!file.delete())
            {
                if (!filePresent)
                {
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                throw new IOException("Unable to delete file: " + file);
            }
        }
    }

    private static void deleteDirectory(File directory) throws IOException
    {
        if (!directory.exists())
        {
            return;
        }

        // The target of a symlinked directory is not emptied; only the link itself is deleted.
        if (!isSymlink(directory))
        {
            deleteDirectoryContents(directory);
        }

        if (!directory.delete())
        {
            String message = "Unable to delete directory " + directory;
            throw new IOException(message);
        }
    }

    public static void deleteDirectoryContents(File directory) throws IOException
    {
        if (!directory.exists())
        {
            throw new IllegalArgumentException(directory + " does not exist");
        }
        if (!directory.isDirectory())
        {
            throw new IllegalArgumentException(directory + " is not a directory");
        }

        File[] files = directory.listFiles();
        if (files == null)
        {
            // null if the directory cannot be read
            throw new IOException("Failed to list contents of " + directory);
        }

        // Every entry is tried even after a failure; only the last IOException is rethrown.
        IOException exception = null;
        for (File file : files)
        {
            try
            {
                forceDelete(file);
            }
            catch (IOException ioe)
            {
                exception = ioe;
            }
        }

        if(exception != null)
        {
            throw exception;
        }
    }

    private static boolean isSymlink(File file) throws IOException
    {
        Objects.requireNonNull(file, "File must not be null");

        File fileInCanonicalDir = file;
        if (file.getParent() != null)
        {
            // The parent is made canonical first, so only a link at the file itself counts, not a
            // linked ancestor.
            fileInCanonicalDir = new File(file.getParentFile().getCanonicalFile(), file.getName());
        }
        return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
    }

    /**
     * Copies a directory to a given directory, as well as its contents.  Creates the directory
     * if it does not exist.
     * @param fnEstimatedProgressCallback A callback that gets called with an estimated total files to copy first,
     *                                    followed by calls of current progress.
     * @return The number of files copied; a file that could not be opened or written is not counted.
     */
    public static int copyDirectory(
        File srcPath,
        File destinationFolder,
        RunnableOfT<Pair<Integer, Integer>> fnEstimatedProgressCallback)
    {
        // Compute the estimated files.
        int estimatedFilesToCopy = countFilesRecursively(srcPath);

        // The first call reports zero done out of the estimate before any copying starts.
        fnEstimatedProgressCallback.run(Pair.create(0, estimatedFilesToCopy));

        return copyDirectory(srcPath, destinationFolder, estimatedFilesToCopy, 0, fnEstimatedProgressCallback);
    }

    /**
     * Compute the total number of files in a folder recursively.
     * @return The total number of files.
     */
    public static int countFilesRecursively(File folder)
    {
        if(!folder.exists())
            return 0;

        // The folder itself counts as one, so the estimate includes every directory as well as
        // every file.
        int nFiles = 1;
        String[] children = folder.list();
        // list() returns null for a plain file or an unreadable directory, and that throws here.
        for (int i = 0; i < children.length; i++)
        {
            File child = new File(folder, children[i]);
            if(!child.isDirectory())
            {
                nFiles++;
            }
            else
            {
                nFiles+=countFilesRecursively(child);
            }
        }

        return nFiles;
    }

    /**
     * List the files recursively in a folder, file, or non-existing path.
     * @return Files in the path.
     */
    public static List<File> listFilesRecusively(File folder)
    {
        List<File> files = Lists.newArrayList();
        if(folder.isDirectory())
        {
            File[] children = folder.listFiles();
            if(children != null)
            {
                for (File child: children)
                {
                    // Every descendant is included, directories included, but the starting folder
                    // is left out.
                    files.addAll(listFilesAndSelfRecusively(child));
                }
            }
        }
        return files;
    }

    /**
     * List the files recursively in a folder, and returns itself (child or folder itself), or non-existing path.
     * @return Files in the path.
     */
    public static List<File> listFilesAndSelfRecusively(File folder)
    {
        List<File> files = Lists.newArrayList();
        if(folder.isDirectory())
        {
            File[] children = folder.listFiles();
            if(children != null)
            {
                for (File child: children)
                {
                    files.addAll(listFilesAndSelfRecusively(child));
                }
            }
        }
        // The folder is added after its children, so deleting entries in list order empties each
        // directory before removing it.
        files.add(folder);
        return files;
    }

    //
    // Private Methods

    private static boolean hasExtension(String s, List<String> extensions)
    {
        // Anything from the first "?" onward is dropped first, so a URL like "clip.mp4?t=10" still
        // counts as ".mp4".
        if (s.contains("?"))
        {
            s = s.substring(0, s.indexOf("?"));
        }

        String extension = "";
        int i = s.lastIndexOf('.');
        if (i != -1)
        {
            extension = s.substring(i);
        }
        // A name with no dot yields "", which matches no list; the comparison ignores case, so
        // ".MP3" matches ".mp3".
        return extensions.contains(extension.toLowerCase(Locale.ENGLISH));
    }

    private static int copyDirectory(
        File srcPath,
        File destinationFolder,
        int totalEstimatedFiles,
        int totalFilesProcessed,
        RunnableOfT<Pair<Integer, Integer>> fnEstimatedProgressCallback)
    {
        int copiedFiles = 0;
        if (srcPath.isDirectory())
        {
            destinationFolder.mkdirs();
            String[] filenames = srcPath.list();
            // list() returns null when the directory cannot be read, and that throws here.
            for (int i = 0; i < filenames.length; i++)
            {
                copiedFiles += copyDirectory(
                    new File(srcPath, filenames[i]),
                    new File(destinationFolder, filenames[i]),
                    totalEstimatedFiles,
                    totalFilesProcessed + copiedFiles,
                    fnEstimatedProgressCallback);
            }
        }
        else
        {
            destinationFolder.getParentFile().mkdirs();

            BufferedInputStream is = null;
            try
            {
                is = new BufferedInputStream(new FileInputStream(srcPath));
                // A file counts as copied only when it was opened and written.
                copiedFiles = writeFile(destinationFolder, is) ? 1 : 0;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                StreamUtility.closeQuietly(is);
            }

            // "srcPath" is actually a file, its done being copied. Communicate back about 1 file is copied.
            fnEstimatedProgressCallback.run(Pair.create(totalFilesProcessed + 1, totalEstimatedFiles));
        }
        return copiedFiles;
    }

}
