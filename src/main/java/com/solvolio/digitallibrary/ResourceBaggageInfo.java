package com.solvolio.digitallibrary;

import android.text.TextUtils;

import com.solvolio.utility.MediaUtility;

public final class ResourceBaggageInfo
{
    /**
     * The name of the downloadable baggage file for this item.
     */
    public final String name;

    /**
     * The baggage name is the identifier used to figure out
     * which baggage key to look up.
     */
    public final String baggageName;

    /**
     * The title is for display in media controls (not as an id).
     */
    public final String title;

    /**
     * The local file path, or null while the item is only remote.
     */
    public final String filePath;
    /**
     * Left mutable so the byte count and state can change as a download progresses while the
     * identity fields stay fixed.
     */
    public long fileByteCount;
    public ResourceBaggageManager.FileDownloadState downloadState;

    public static ResourceBaggageInfo createFromMediaMetadata(MediaMetadata mediaMetadata, MediaUtility.VideoBitrate bitrateIfVideo)
    {
        String title = mediaMetadata.getPrimaryTitle();

        String size = mediaMetadata.getMediaAttribute("filesize");
        // A missing or empty filesize attribute gives 0; a value that is not a number throws
        // NumberFormatException.
        long byteCount = !TextUtils.isEmpty(size) ? Long.parseLong(size) : 0;

        // The chosen downloadable name may depend on the video bitrate, so the same metadata can
        // give different file names.
        String downloadableName = MediaUtility.getBestDownloadableBaggageName(mediaMetadata, bitrateIfVideo);

        // New items start remote with no local path.
        return new ResourceBaggageInfo(downloadableName, mediaMetadata.getName(), title, null, byteCount,
                                       ResourceBaggageManager.FileDownloadState.REMOTE);
    }

    public ResourceBaggageInfo(String resourceBaggageName, String baggageName, String title, String filePath, long byteCount, ResourceBaggageManager.FileDownloadState fileDownloadState)
    {
        this.name = resourceBaggageName;
        this.baggageName = baggageName;
        this.title = title;
        this.filePath = filePath;
        this.fileByteCount = byteCount;
        this.downloadState = fileDownloadState;
    }
}
