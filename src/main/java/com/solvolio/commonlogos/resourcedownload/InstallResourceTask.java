/*
 * Installs a downloaded resource from the directory left by the download step. It unzips
 * bundle.tmp there, which counts for 90% of this task's progress, and then deletes the bundle. It
 * reads metadata.json and resourcefile.json and rejects either one if its resource id differs from
 * the expected id. It then passes the resource file and directory to
 * ResourceManager.installLocalResource for the final 10%. doInBackground records the outcome in
 * the library catalog and deletes the whole directory on failure. onPostExecute logs the result
 * and reports it, with the metadata and embedded flag, to setInstallComplete.
 */
package com.solvolio.commonlogos.resourcedownload;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.digitallibrary.DownloadReason;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.ResourceManager;
import com.solvolio.digitallibrary.web.ResourceFileInfo;
import com.solvolio.digitallibrary.web.ResourceMetadata;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.ProgressListener;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.ZipUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.File;
import java.net.URI;
import java.util.HashSet;

public class InstallResourceTask extends OurAsyncTask<Void, Float, Boolean> {

    private final static String TAG = InstallResourceTask.class.getName();

    private final ResourceDownloadService m_resourceDownloadService;
    private final IResourceInfo m_resourceInfo;
    private final DownloadReason m_downloadReason;
    private final float m_startProgress;
    private final float m_allottedProgress;
    /**
     * Holds bundle.tmp on entry; the task deletes the directory if installation fails.
     */
    private final File m_downloadDirectory;
    private Uri m_resourceUri;
    /**
     * Both parsed values are filled in by doInstallResource and may still be null when it fails
     * early; they go to the catalog either way.
     */
    private ResourceMetadata m_metadata;
    private ResourceFileInfo m_resourceFileInfo;
    private float m_accumulatedProgress;
    /**
     * When null, the name is taken from the URL in resourcefile.json.
     */
    private String m_downloadResourceFileName;
    private final boolean m_embedded;

    public InstallResourceTask(ResourceDownloadService resourceDownloadService, IResourceInfo resourceInfo, DownloadReason downloadReason, float startProgress, float allottedProgress, File downloadDirectory, boolean embedded, String downloadResourceFileName) {
        m_resourceDownloadService = resourceDownloadService;
        m_resourceInfo = resourceInfo;
        m_downloadReason = downloadReason;
        m_startProgress = startProgress;
        m_allottedProgress = allottedProgress;
        m_downloadDirectory = downloadDirectory;
        m_downloadResourceFileName = downloadResourceFileName;
        m_embedded = embedded;
    }

    public String getResourceId() {
        return m_resourceInfo.getResourceId();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        m_resourceUri = LogosUriUtility.createLogosResUri(m_resourceInfo.getResourceId());
        boolean fileSuccess = doInstallResource();
        Log.d(TAG, "DoInstallResource success=" + fileSuccess);
        // The non-short-circuit & always informs the catalog, passing along fileSuccess; overall
        // success needs both.
        boolean success = fileSuccess & LogosServices.getLibraryCatalog().trySetInstalledResource(
                m_resourceInfo.getResourceId(),
                m_metadata,
                m_resourceFileInfo,
                m_downloadReason,
                fileSuccess);
        Log.d(TAG, "SetInstalledResource success=" + success);
        if (!success) {
            FileUtility.deleteRecursively(m_downloadDirectory);
        }
        return Boolean.valueOf(success);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        boolean boolResult;
        if (result != null && result) {
            boolResult = true;
        } else {
            boolResult = false;
        }
        if (isCancelled()) {
            if (!boolResult) {
                logOutcome("Install cancelled and aborted");
            } else {
                logOutcome("Install cancelled but already finished");
            }
        } else if (boolResult) {
            logOutcome("Install successful");
        } else {
            logOutcome("Install failed");
        }
        m_resourceDownloadService.setInstallComplete(
                this,
                m_resourceInfo,
                m_resourceUri,
                m_metadata,
                m_embedded,
                boolResult,
                isCancelled());
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        Intent intent = new Intent(ResourceDownloadService.getProgressAction());
        intent.putExtra("ResourceId", m_resourceInfo.getResourceId());
        intent.putExtra("progress", m_startProgress + values[0] * m_allottedProgress);
        m_resourceDownloadService.sendBroadcast(intent);
    }

    private boolean doInstallResource() {
        String resourceId = m_resourceInfo.getResourceId();
        File bundleFile = new File(m_downloadDirectory, "bundle.tmp");
        Log.i(TAG, "Unzipping bundle " + resourceId);
        // A set holding only cover.jpg is passed to unzip, together with an adapter that reports
        // 0..0.9 of this task.
        HashSet hashset = new HashSet<>(Lists.newArrayList("cover.jpg"));
        if (!ZipUtility.unzip(bundleFile, new ProgressAdapter(m_accumulatedProgress, 0.9f), hashset)) {
            return false;
        }
        m_accumulatedProgress = 0.9f + m_accumulatedProgress;
        if (isCancelled()) {
            return false;
        }
        // Failing to delete the bundle fails the whole install.
        if (!FileUtility.deleteRecursively(bundleFile)) {
            return false;
        }
        Log.i(TAG, "Extracting metadata.json " + resourceId);
        m_metadata = JsonUtility.fromJson(
                new File(m_downloadDirectory, "metadata.json"),
                new TypeReference<ResourceMetadata>() {
                });
        if (m_metadata == null) {
            return false;
        }
        // The metadata must belong to the expected resource; a mismatch is logged and fails the
        // install.
        if (!m_resourceInfo.getResourceId().equals(m_metadata.resourceId)) {
            Log.e(TAG, "metadata.json resource id " + m_metadata.resourceId + " does not match expected resource id " + m_resourceInfo.getResourceId());
            return false;
        } else if (isCancelled()) {
            return false;
        } else {
            Log.i(TAG, "Extracting resourcefile.json " + resourceId);
            m_resourceFileInfo = JsonUtility.fromJson(
                    new File(m_downloadDirectory, "resourcefile.json"),
                    new TypeReference<ResourceFileInfo>() {
                    });
            // The URL and version are both required: the URL can supply the file name, and the
            // version is passed to installLocalResource.
            if (m_resourceFileInfo == null || m_resourceFileInfo.getUrl() == null || m_resourceFileInfo.getVersion() == null) {
                return false;
            } else if (!m_resourceInfo.getResourceId().equals(m_resourceFileInfo.getResourceId())) {
                Log.e(TAG, "resourcefile.json resource id " + m_resourceFileInfo.getResourceId() + " does not match expected resource id " + m_resourceInfo.getResourceId());
                return false;
            } else if (isCancelled()) {
                return false;
            } else {
                if (m_downloadResourceFileName == null) {
                    String fileName = UriUtility.getFilename(URI.create(m_resourceFileInfo.getUrl()));
                    if (fileName == null) {
                        return false;
                    }
                    m_downloadResourceFileName = fileName;
                }
                // The resource file must already be in the download directory under this name.
                File resourceFile = new File(m_downloadDirectory, m_downloadResourceFileName);
                Log.i(TAG, "Submitting to resource manager " + resourceId);
                if (!ResourceManager.getInstance().installLocalResource(
                        resourceId,
                        m_resourceFileInfo.getVersion(),
                        resourceFile,
                        m_downloadDirectory)) {
                    return false;
                }
                // After a full unzip this gives 0 + 0.9 + 0.1 = 1.0, which publishes the task's
                // full allotted share.
                m_accumulatedProgress = 0.1f + m_accumulatedProgress;
                publishProgress(Float.valueOf(m_accumulatedProgress));
                return true;
            }
        }
    }

    /**
     * Same scaling and throttling as in the download task: start + percentage × progress,
     * published on a rise of more than 0.01 or on reaching 1.
     */
    private class ProgressAdapter implements ProgressListener {

        private final float m_percentage;
        private final float m_startProgress;
        private float m_publishedPogress = 0;

        private ProgressAdapter(float startProgress, float percentage) {
            m_startProgress = startProgress;
            m_percentage = percentage;
        }

        @Override
        public void onProgress(float progress) {
            if (progress - m_publishedPogress > 0.01 || progress == 1) {
                publishProgress(m_startProgress + m_percentage * progress);
                m_publishedPogress = progress;
            }
        }
    }

    /**
     * Writes the outcome with the resource id to both logcat and the crash log.
     */
    private void logOutcome(String outcome) {
        String message = outcome + " " + m_resourceInfo.getResourceId();
        Log.i(TAG, message);
        CrashUtility.logMessage(Log.INFO, TAG, message);

    }
}
