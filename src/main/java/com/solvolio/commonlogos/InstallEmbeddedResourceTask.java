/*
 * Installs one embedded resource. On a worker thread it marks the resource as installing in the
 * catalog, copies the resource's bundle and asset file into a fresh temporary directory, and
 * writes a resourcefile.json holding the file name, version and ID. On success the main thread
 * hands that directory to ResourceDownloadManager to finish the install. On any failure the
 * temporary directory is deleted and a failed download-complete broadcast is sent, which
 * InitializationTask counts as the end of this resource's install.
 */
package com.solvolio.commonlogos;

import android.util.Log;

import com.solvolio.commonlogos.resourcedownload.ResourceDownloadHelper;
import com.solvolio.commonlogos.resourcedownload.ResourceDownloadManager;
import com.solvolio.commonlogos.resourcedownload.ResourceDownloadService;
import com.solvolio.digitallibrary.DownloadReason;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.web.ResourceFileInfo;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class InstallEmbeddedResourceTask extends OurAsyncTask<Void, Float, Boolean> {
    private static final String TAG = InstallEmbeddedResourceTask.class.getName();
    private final ProductConfiguration.EmbeddedResourceInfo m_info;
    /**
     * Temporary directory that holds the copied files. It is set only after the catalog accepts
     * the installing state and is deleted on failure.
     */
    private File m_copyDirectory;
    /**
     * Asset file name, used as the URL in resourcefile.json and passed to the install step.
     */
    private String m_resourceFileName;

    public InstallEmbeddedResourceTask(ProductConfiguration.EmbeddedResourceInfo info) {
        m_info = info;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = doCopyEmbeddedResource();

        if (!success) {
            // m_copyDirectory stays null if the catalog refused the installing state, leaving
            // nothing to delete.
            if (m_copyDirectory != null) {
                FileUtility.deleteRecursively(m_copyDirectory);
            }
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success != null && success) {
            // m_copyDirectory is non-null here, because success requires the directory to have
            // been created.
            ResourceDownloadManager.getInstance().startInstallingResource(m_info.getResourceId(),
                DownloadReason.EMBEDDED, m_copyDirectory.getAbsolutePath(), m_resourceFileName, true);
        }
        else {
            // Broadcast the failure so InitializationTask knows this install attempt is done.
            ResourceDownloadService.broadcastDownloadComplete(ApplicationUtility.getApplicationContext(),
                m_info.getResourceId(), false);
        }
    }

    /**
     * Marks the resource as installing and attempts to copy all files associated with it
     * into a temporary location.
     *
     * @return true if the copy was successful, otherwise false.
     */
    private boolean doCopyEmbeddedResource() {
        String resourceId = m_info.getResourceId();
        ILibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();

        // A null result means the catalog has no record for this resource, so no directory is
        // created and the task reports failure.
        IResourceInfo resourceInfo = libraryCatalog.trySetInstallingResource(resourceId, DownloadReason.EMBEDDED, ResourceFieldSet.NONE);
        if (resourceInfo != null)
        {
            m_resourceFileName = m_info.getAssetResourceFileName();

            Log.i(TAG, "Copying embedded resource " + resourceId);

            m_copyDirectory = ResourceDownloadHelper.createTempDirectory();

            // Without a usable temporary directory nothing can be copied, so this counts as a
            // failed install.
            if ((m_copyDirectory == null) || (!m_copyDirectory.exists())) {
                return false;
            }

            // Each copy failure returns false and leaves cleanup of the partly filled directory to
            // doInBackground.
            if (!copyFile(m_info.openBundle(), new File(m_copyDirectory, "bundle.tmp"))) {
                return false;
            }

            if (!copyFile(m_info.openAssetResourceFile(), new File(m_copyDirectory, m_info.getAssetResourceFileName()))) {
                return false;
            }

            ResourceFileInfo resourceFileInfo = new ResourceFileInfo();
            resourceFileInfo.setUrl(m_resourceFileName);
            resourceFileInfo.setVersion(m_info.getVersion());
            resourceFileInfo.setResourceId(m_info.getResourceId());

            FileWriter writer = null;
            try {
                writer = new FileWriter(new File(m_copyDirectory, "resourcefile.json"));
                writer.write(JsonUtility.toJson(resourceFileInfo));
            } catch (IOException e) {
                return false;
            } finally {
                StreamUtility.closeQuietly(writer);
            }

            return true;
        } else {
            Log.w(TAG, "ResourceInfo did not exist when attempting to set state to installing");
            return false;
        }
    }

    private static boolean copyFile(InputStream inStream, File file) {
        Log.i(TAG, "Copy to: " + file);

        boolean success = FileUtility.writeFile(file, inStream);
        // The stream is closed whether or not the write succeeded.
        StreamUtility.closeQuietly(inStream);
        return success;
    }
}
