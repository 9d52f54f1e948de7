/*
 * Tracks installed library resources in a SQLite Resources table and maps each one to a directory
 * on disk. A single instance, built when the class loads, opens one connection through the
 * database helper and uses it in every query. installLocalResource and
 * checkOrReInstallLocalV3Resource add rows, markResourceForDeletion flags them, and
 * deleteRecordsAndFilesMarkedForDeletion later removes both the flagged rows and their
 * directories. Install and cache paths have the form base/resourceId/version, with ':' replaced by
 * '_'. Installing, re-registering and marking for deletion run the registered listeners
 * afterwards.
 */
package com.solvolio.digitallibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DirectoryUtility;
import com.solvolio.utility.data.IConnector;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ResourceManager
{
    private static final String TAG = "ResourceManager";

    /**
     * Created eagerly when the class loads. The constructor reads the application context, so
     * ApplicationUtility must already hold one before getInstance is first reached.
     */
    private static final ResourceManager s_instance = new ResourceManager();

    private final ResourceManagerDatabaseHelper m_dbHelper;
    private final ConnectorProvider m_dbConnector;
    private final IConnector m_db;
    private final Set<Runnable> m_listeners;
    /**
     * Checked by throwIfClosed. When true, every method that calls throwIfClosed throws
     * IllegalStateException.
     */
    private boolean m_closed;

    public static ResourceManager getInstance()
    {
        return s_instance;
    }

    /**
     * Builds the helper, then the connector provider over it, then a single connector. finalize
     * closes these three in the reverse order.
     */
    private ResourceManager()
    {
        Log.i(TAG, "Creating ResourceManager singleton");

        Context context = ApplicationUtility.getApplicationContext();

        m_dbHelper = new ResourceManagerDatabaseHelper(context);
        m_dbConnector = new ConnectorProvider(m_dbHelper);
        m_db = m_dbConnector.createConnector();

        m_listeners = Sets.newHashSet();
    }

    /**
     * The listeners are kept in a hash set, so adding the same Runnable twice registers it once,
     * and the run order is unspecified.
     */
    public void addListener(Runnable listener)
    {
        m_listeners.add(listener);
    }

    /**
     * Closes the connector before its provider and the provider before the helper, so nothing
     * stays open over an object that is already closed. super.finalize runs even if a close
     * throws.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            Log.i(TAG, "Finalizing ResourceManager singleton");

            m_db.close();
            m_dbConnector.close();
            m_dbHelper.close();
        }
        finally
        {
            super.finalize();
        }
    }

    /**
     * Returns the schema version the helper found before upgrading, or null if onUpgrade has not
     * run in this process.
     */
    public Integer getUpgradedVersion()
    {
        throwIfClosed();

        // note: no db access here
        return m_dbHelper.getUpgradedVersion();
    }

    /**
     * Returns true if a non-deleted record already exists for resourceId. Otherwise it tries to
     * rebuild the record from files left in the install directory: it picks the subdirectory of
     * the resource with the newest modification time and registers the file inside it named after
     * resourceFileUri. Unlike most methods here, it does not call throwIfClosed.
     */
    public boolean checkOrReInstallLocalV3Resource(String resourceId, URI resourceFileUri)
    {
        Cursor cursor = m_dbHelper.getInstalledResource(m_db.getConnection(), resourceId);
        boolean record = cursor.moveToFirst();
        cursor.close();

        if (!record)
        {
            File installDir = DirectoryUtility.getResourceInstallDirectory();

            File resourceIdDir = getResourceIdDirectory(installDir, resourceId);
            if (resourceIdDir.exists())
            {
                File fileNewest = null;
                // Plain files are skipped, and ties on lastModified keep the first directory seen.
                // listFiles order is not guaranteed, so on a tie the choice may vary.
                for (File fileVersion : resourceIdDir.listFiles())
                {
                    if (fileVersion.isDirectory())
                    {
                        if (fileNewest == null || fileNewest.lastModified() < fileVersion.lastModified())
                        {
                            fileNewest = fileVersion;
                        }
                    }
                }

                if (fileNewest != null)
                {
                    String fileNewestName = fileNewest.getName();

                    // The version is the directory name up to and including the first 'Z', with
                    // '_' turned back into ':'. For example, "1_2Z_x" gives end index 4, the
                    // prefix "1_2Z" and the version "1:2Z". A name with no 'Z' is ignored, and the
                    // method returns false.
                    int versionTailIndex = fileNewestName.indexOf('Z');
                    if (versionTailIndex != -1)
                    {
                        versionTailIndex += 1;  // account for Z (pos to len)
                        String version = fileNewestName.substring(0, versionTailIndex).replace("_", ":");

                        String fileName = UriUtility.getFilename(resourceFileUri);
                        File f = new File(fileNewest, fileName);
                        if (f.exists())
                        {
                            // Passes false for markOldRecordsForDelete, so any other rows for this
                            // resource keep their state. The return value becomes the result, and
                            // listeners run even if the insert failed.
                            record = m_dbHelper.submitRecord(m_db.getConnection(), resourceId, version, f.getAbsolutePath(), false);
                            notifyListeners();
                        }
                    }
                }
            }
        }

        return record;
    }

    /**
     * Flags every row of resourceId, whatever its version. Files stay on disk until
     * deleteRecordsAndFilesMarkedForDeletion runs.
     */
    public void markResourceForDeletion(String resourceId)
    {
        throwIfClosed();

        m_dbHelper.markResourceForDeletion(m_db.getConnection(), resourceId);
        notifyListeners();
    }

    /**
     *
     * @param oldFile The old resource file (before). If null then it's an installation of the resource.
     * @param patchFile The patch between the old file and the new file. If @oldFile is null it's the whole file.
     * @param newFile The destination of the newFile.
     */
    public static boolean patchResource(File oldFile, File patchFile, File newFile)
    {
        // A null oldFile is passed to the native call as a null path, which, according to the
        // javadoc, means patchFile holds the whole file.
        String oldFileAbsPath = oldFile == null? null: oldFile.getAbsolutePath();
        String patchFileAbsPath = patchFile.getAbsolutePath();
        String newFileAbsPath = newFile.getAbsolutePath();

        return LogosCoreJniLibrary.getInstance().patchResource(oldFileAbsPath, patchFileAbsPath, newFileAbsPath);
    }

    /**
     * For each flagged row, deletes the parent directory of its ResourcePath, which is the version
     * directory, and then deletes the row by its _id. Listeners are not notified.
     */
    public void deleteRecordsAndFilesMarkedForDeletion()
    {
        throwIfClosed();

        Cursor cursor = m_dbHelper.getRecordsMarkedForDeletion(m_db.getConnection());

        while (cursor.moveToNext())
        {
            String resourcePath = cursor.getString(cursor.getColumnIndex("ResourcePath"));
            Log.i(TAG, "Deleting installed files: " + resourcePath);

            File fileResource = new File(resourcePath);
            // The whole parent directory is removed, so any other files in that version directory
            // go with the resource file.
            File fileZeroParent = fileResource.getParentFile();

            FileUtility.deleteRecursively(fileZeroParent);  // TODO:check return (warn)

            Log.i(TAG, "Deleting record " + resourcePath);
            // Column 0 is _id, because getRecordsMarkedForDeletion selects _id first.
            long id = cursor.getLong(0);

            m_dbHelper.deleteRecord(m_db.getConnection(), id);
        }

        cursor.close();
    }

    /**
     * Builds the cache path only; it does not check or create the directory.
     */
    public File getResourceVersionCacheDirectory(String resourceId, String version)
    {
        throwIfClosed();

        File cacheDir = DirectoryUtility.getResourceCacheDirectory();
        return getResourceVersionDirectory(cacheDir, resourceId, version);
    }

    // Moves a previously downloaded resource from the cache directory to the install directory and
    // adds the resource to the Resources table in the ResourceManager database in order to make
    // it available to the app.
    public boolean installLocalResource(String resourceId, String version, File tempResourceFile, File tempCacheDir)
    {
        // Order matters. The patch file, if any, is expanded in the download directory before that
        // directory is moved, and the database row is written only after the move succeeds. On any
        // failure the method returns false before a record is written.
        throwIfClosed();

        if (StringUtility.isNullOrEmpty(resourceId))
            throw new IllegalArgumentException("resourceId");

        if (StringUtility.isNullOrEmpty(version))
            throw new IllegalArgumentException("version");

        Log.i(TAG, "Moving downloaded files " + resourceId);

        File installDir = DirectoryUtility.getResourceInstallDirectory();
        File versionedInstallDir = getResourceVersionDirectory(installDir, resourceId, version);
        versionedInstallDir.getParentFile().mkdirs(); // TODO:check return (warn)

        // The files are moved into this directory, not into versionedInstallDir, and the recorded
        // path is built from it.
        File tempDir = FileUtility.computeTempDirectory(versionedInstallDir.getName(), versionedInstallDir.getParentFile());

        String tempResourceFileName = tempResourceFile.getName();
        // A name ending in ".lbsevp" is a full-file patch. For "book.lbsevp" the suffix is cut to
        // give "book", the patch is expanded into "book" in the same folder, and the patch file is
        // deleted. Other names are used as they are.
        int extPos = tempResourceFileName.lastIndexOf(".lbsevp");

        if (extPos != -1)
        {
            tempResourceFileName = tempResourceFileName.substring(0, extPos);

            File newResourceFile = new File(tempResourceFile.getParentFile(), tempResourceFileName);
            // If expansion fails, the patch file stays in place and nothing is moved or recorded.
            if (patchResource(null, tempResourceFile.getAbsoluteFile(), newResourceFile.getAbsoluteFile()))
            {
                tempResourceFile.delete();
            } else
            {
                Log.e(TAG, "Failed to apply patch "+tempResourceFile.getAbsolutePath()+" for resource "+resourceId);
                return false;
            }
        }

        if (!FileUtility.moveDir(tempCacheDir, tempDir))
        {
            Log.e(TAG, "Could not move the download directory from: "+tempCacheDir.getAbsolutePath()+" to: "+tempDir.getAbsolutePath());
            return false;
        }

        Log.i(TAG, "Updating db with installed resource " + resourceId + " - " + version);

        // The recorded path is the file name directly under the moved directory, so the resource
        // file must sit at the top level of tempCacheDir.
        File fileZeroInstalled = new File(tempDir, tempResourceFileName);

        // other versions of this resource are marked for deletion
        boolean markOldRecordsForDelete = true;

        // Inserts the new row and, in the same transaction, flags the rows of every other version
        // of this resource. For example, with rows for versions "1" and "2", installing "3" flags
        // both. Listeners run only if this succeeds.
        if (!m_dbHelper.submitRecord(m_db.getConnection(), resourceId, version, fileZeroInstalled.getAbsolutePath(), markOldRecordsForDelete))
            return false;

        notifyListeners();
        return true;
    }

    public String getInstalledResourceVersion(String resourceId)
    {
        throwIfClosed();

        String result = null;

        Cursor cursor = m_dbHelper.getInstalledResource(m_db.getConnection(), resourceId);
        // Only the first non-deleted row is read. The result is null if there is none.
        while (cursor.moveToNext())
        {
            result = cursor.getString(cursor.getColumnIndex("Version"));
            break;
        }
        cursor.close();

        return result;
    }

    public Map<String, String> getInstalledResourceVersions()
    {
        throwIfClosed();

        Map<String, String> result = Maps.newHashMap();

        // Keyed by ResourceId. If several non-deleted rows share an id, the last one the cursor
        // returns wins.
        Cursor cursor = m_dbHelper.getInstalledResources(m_db.getConnection());
        while (cursor.moveToNext())
            result.put(cursor.getString(cursor.getColumnIndex("ResourceId")), cursor.getString(cursor.getColumnIndex("Version")));

        cursor.close();

        return result;
    }

    public boolean hasSyncTable()
    {
        boolean hasTable = false;

        SQLiteDatabase db = m_db.getConnection();

        // Checks sqlite_master on the manager's own connection. DISTINCT with a bound name yields
        // one row at most when the SyncResources table exists.
        Cursor cursor =
            db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { "SyncResources" });

        if (cursor != null)
        {
            if (cursor.getCount() > 0)
                hasTable = true;

            cursor.close();
        }

        return hasTable;
    }

    /**
     * Returns null, and logs a warning, when no non-deleted record exists. Otherwise it uses the
     * first such row, and the install directory is the parent folder of the stored ResourcePath.
     */
    Resource createLocalResource(String resourceId, CommonResourceType type, List<String> traits, boolean isRightToLeft, String resourceLanguage)
    {
        throwIfClosed();

        Resource result = null;

        Cursor cursor = m_dbHelper.getInstalledResource(m_db.getConnection(), resourceId);
        if (cursor.moveToFirst())
        {
            final String version = cursor.getString(cursor.getColumnIndex("Version"));
            final String resourcePath = cursor.getString(cursor.getColumnIndex("ResourcePath"));
            // URI.create receives the raw stored path, not a file: URI.
            final File installDirectory = new File(resourcePath).getParentFile();

            result = new LocalLogosResource(resourceId, version, type, traits, URI.create(resourcePath),
                installDirectory.getAbsolutePath(), isRightToLeft, resourceLanguage);
        }
        else
        {
            Log.w(TAG, "Resource not installed: " + resourceId);
        }

        cursor.close();

        return result;
    }


    /**
     * Opens no database connection. The resource is given the cache directory for this id and
     * version, and an ImageLoader tied back to this manager.
     */
    Resource createRemoteResource(String resourceId, String version, CommonResourceType type, List<String> traits,
        URI url, boolean isRightToLeft, String resourceLanguage)
    {
        throwIfClosed();

        ImageLoader imageLoader = new ImageLoader(this, resourceId, version);

        File resourceCacheDir = DirectoryUtility.getResourceCacheDirectory();
        File resourceVersionCacheDir = getResourceVersionDirectory(resourceCacheDir, resourceId, version);

        return new RemoteLogosResource(resourceId, version, type, traits, url,
            resourceVersionCacheDir.getAbsolutePath(), imageLoader, isRightToLeft, resourceLanguage);
    }

    /**
     * Runs each listener synchronously on the caller's thread, after the database change has
     * finished.
     */
    private void notifyListeners()
    {
        for(Runnable listener : m_listeners)
            listener.run();
    }

    /**
     * For example, resourceId "a:b" and version "1:2" give baseDir/a_b/1_2.
     * checkOrReInstallLocalV3Resource reverses the '_' replacement when it reads a version back.
     */
    private File getResourceVersionDirectory(File baseDir, String resourceId, String version)
    {
        File resourceDir = getResourceIdDirectory(baseDir, resourceId);
        File versionDir = new File(resourceDir, version.replace(':', '_'));

        return versionDir;
    }

    private File getResourceIdDirectory(File baseDir, String resourceId)
    {
        return new File(baseDir, resourceId.replace(':', '_'));
    }

    /**
     * Throws IllegalStateException with no message once m_closed is set.
     */
    private void throwIfClosed()
    {
        if (m_closed)
            throw new IllegalStateException();
    }
}
