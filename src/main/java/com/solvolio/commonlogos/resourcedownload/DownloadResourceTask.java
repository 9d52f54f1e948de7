/*
 * Downloads one resource in the background in two phases inside a fresh temporary directory. First
 * it fetches bundle.tmp, which counts for 10% of this task's progress. It reads the resource file
 * URL from the bundle's resourcefile.json and then downloads that file, which counts for the
 * remaining 90%. doInBackground records the outcome in the library catalog and deletes the
 * directory on failure. onPostExecute tracks the result and hands the directory and file name to
 * ResourceDownloadService.setDownloadComplete. Progress is broadcast as an intent, scaled into
 * this task's share of the overall progress.
 */
package com.solvolio.commonlogos.resourcedownload;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.digitallibrary.DownloadReason;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility;
import com.solvolio.digitallibrary.web.ResourceFileInfo;
import com.solvolio.digitallibrary.web.ResourceService;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.ProgressListener;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.ZipUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.net.HttpUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.URI;
import java.util.zip.ZipInputStream;

public final class DownloadResourceTask extends OurAsyncTask<Void, Float, Boolean> {

    private final static String TAG = DownloadResourceTask.class.getName();

    private final ResourceDownloadService m_resourceDownloadService;
    private final IResourceInfo m_resourceInfo;
    private final DownloadReason m_downloadReason;
    /**
     * Maps this task's 0..1 progress onto the overall bar. For example, start 0.5, allotted 0.25
     * and task progress 0.4 give 0.5 + 0.4 × 0.25 = 0.6.
     */
    private final float m_startProgress;
    private final float m_allottedProgress;
    /**
     * These three are set in the background and read in onPostExecute; the directory and file stay
     * null if the task stopped before creating them.
     */
    private Uri m_resourceUri;
    private File m_downloadDirectory;
    private File m_resourceFile;
    /**
     * Share of this task already finished by completed phases: 0 during the bundle download and
     * 0.1 afterwards.
     */
    private float m_accumulatedProgress;

    public DownloadResourceTask(
            ResourceDownloadService resourceDownloadService,
            IResourceInfo resourceInfo,
            DownloadReason downloadReason,
            float startProgress,
            float allottedProgress) {
        m_resourceDownloadService = resourceDownloadService;
        m_resourceInfo = resourceInfo;
        m_downloadReason = downloadReason;
        m_startProgress = startProgress;
        m_allottedProgress = allottedProgress;
    }

    public String getResourceId() {
        return m_resourceInfo.getResourceId();
    }

    public DownloadReason getDownloadReason() {
        return m_downloadReason;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        m_resourceUri = LogosUriUtility.createLogosResUri(m_resourceInfo.getResourceId());

        SharedResourceDisplayTrackerUtility.trackResourceDownloadBegin(m_resourceInfo.getResourceId());

        boolean fileSuccess = doDownloadResource();
        Log.d(TAG, "DoDownloadResource success=" + fileSuccess);
        CrashUtility.logMessage(Log.DEBUG, TAG, "DoDownloadResource success=" + fileSuccess);

        // The non-short-circuit & means the catalog is told the outcome even when fileSuccess is
        // false; overall success needs both the file and the catalog to succeed.
        boolean success = fileSuccess & LogosServices.getLibraryCatalog().trySetDownloadedResource(
                m_resourceInfo.getResourceId(),
                m_downloadReason,
                fileSuccess);
        Log.d(TAG, "SetDownloadedResource success=" + success);
        CrashUtility.logMessage(Log.DEBUG, TAG, "SetDownloadedResource success=" + success);
        // The directory is null when the task was cancelled before the directory was created.
        if (!success && m_downloadDirectory != null) {
            FileUtility.deleteRecursively(m_downloadDirectory);
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null result is treated as failure.
        boolean boolResult = result != null && result;
        String fileName = m_resourceFile != null ? m_resourceFile.getName() : null;
        String resourceId = m_resourceInfo.getResourceId();
        // Cancellation is checked first, so a cancelled task is tracked as cancelled even if its
        // work had completed.
        if (isCancelled()) {
            SharedResourceDisplayTrackerUtility.trackResourceDownloadCancel(resourceId);
            if (!boolResult) {
                Log.i(TAG, "Download cancelled and aborted " + resourceId);
            } else {
                Log.i(TAG, "Download cancelled but was already completed " + resourceId);
            }
        } else if (boolResult) {
            SharedResourceDisplayTrackerUtility.trackResourceDownloadSuccess(resourceId);
            Log.i(TAG, "Download successful " + resourceId);
        } else {
            SharedResourceDisplayTrackerUtility.trackResourceDownloadFail(resourceId);
            Log.i(TAG, "Download failed " + resourceId);
        }
        m_resourceDownloadService.setDownloadComplete(
                this,
                m_resourceInfo,
                m_downloadReason,
                m_resourceUri,
                m_downloadDirectory,
                boolResult,
                isCancelled(),
                fileName);
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        Intent intent = new Intent(ResourceDownloadService.getProgressAction());
        intent.putExtra("ResourceId", m_resourceInfo.getResourceId());
        intent.putExtra("progress", m_startProgress + values[0] * m_allottedProgress);
        m_resourceDownloadService.sendBroadcast(intent);
    }

    private boolean doDownloadResource() {
        String resourceId;
        boolean success;

        // An early cancel returns before any directory is created.
        if (isCancelled())
            return false;

        resourceId = m_resourceInfo.getResourceId();

        m_downloadDirectory = ResourceDownloadHelper.createTempDirectory();
        if (m_downloadDirectory == null || !m_downloadDirectory.exists())
            return false;
        Log.i(TAG, "Downloading bundle " + resourceId);
        ResourceService resourceService = new ResourceService();
        File bundleFile = new File(m_downloadDirectory, "bundle.tmp");
        // The bundle phase reports progress in 0..0.1 of this task.
        success = resourceService.downloadBundle(
                resourceId,
                bundleFile,
                new ProgressAdapter(m_accumulatedProgress, 0.1f),
                getWorkState());
        resourceService.close();
        if (!success)
            return false;
        m_accumulatedProgress += 0.1f;

        String resourceFileUrl;

        try {
            ZipInputStream inputStream = new ZipInputStream(new FileInputStream(bundleFile));
            // findEntry leaves the zip stream at the JSON entry, which is then parsed directly
            // from that stream.
            if (ZipUtility.findEntry(inputStream, "resourcefile.json") != null) {
                ResourceFileInfo resourceFileInfo = JsonUtility.fromJson(
                        new InputStreamReader(inputStream),
                        ResourceFileInfo.class);
                // A missing entry or an unparsable file leaves the URL null, and the download
                // fails further down.
                resourceFileUrl = resourceFileInfo != null ? resourceFileInfo.getUrl() : null;
            } else {
                Log.e(TAG, "Could not open entry for resourcefile.json for " + resourceId);
                resourceFileUrl = null;
            }
            ZipUtility.closeQuietly(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "Error opening resourceFile.json from downloaded bundle", e);
            return false;
        }

        if (isCancelled())
            return false;
        if (resourceFileUrl == null)
            return false;

        URI resourceFileUri = ResourceService.normalizeResourceUri(resourceFileUrl, null);
        // For a .logos4 URL, a sibling with .lbsevp appended is preferred when the server reports
        // it exists; for example, a.logos4 becomes a.logos4.lbsevp.
        if (resourceFileUrl.endsWith(".logos4")) {
            URI logos4EvpUri = URI.create(resourceFileUri.toString() + ".lbsevp");
            if (HttpUtility.fileExists(logos4EvpUri)) {
                resourceFileUri = logos4EvpUri;
            }
        }

        // The local file is named after the chosen URI, so it may end in .lbsevp.
        String resourceFileName = UriUtility.getFilename(resourceFileUri);
        if (resourceFileName == null)
            return false;
        m_resourceFile = new File(m_downloadDirectory, resourceFileName);

        Log.i(TAG, "Downloading resource for resourceId=" + resourceId);
        try {
            HttpUtility.downloadToFile(
                    resourceFileUri,
                    m_resourceFile,
                    new ProgressAdapter(m_accumulatedProgress, 0.9f),
                    getWorkState());

            // An empty download counts as failure.
            if (m_resourceFile.isFile() && m_resourceFile.length() == 0) {
                Log.e(TAG, "Error downloaded resource file was 0 bytes for resource " + resourceId);
                return false;
            }
        } catch (InterruptedIOException e) {
            Log.i(TAG, "Download resource file canceled");
            return false;
        } catch (IOException e) {
            Log.e(TAG, "Error downloading resource file " + resourceId, e);
            return false;
        }

        return true;
    }

    /**
     * Maps one phase's 0..1 progress to start + percentage × progress, publishing only when
     * progress has risen by more than 0.01 since the last publish, or has reached exactly 1. For
     * example, start 0.1, percentage 0.9 and progress 0.5 publish 0.55.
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
}
