/*
 * Exposes a media resource as an audio data source in which each display article is one track.
 * Only the resource id is parcelled, so prepare must run on a background thread to open the
 * resource and load its catalog info; until then getTrackAtIndex and getTrackInfo return null. A
 * track lookup resolves an article id, reads that article's media metadata under a lock keyed by
 * the resource id, rejects files without an audio extension, and builds a TrackInfo from the local
 * file path, titles, cover URL, start time and length. Media resources have no milestone marks, so
 * milestone navigation always returns null.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.LogosResourceDisplayArticle;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.digitallibrary.ResourceBaggageManager;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.MediaUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ThreadUtility;

import java.io.File;
import java.util.Collections;

public final class MediaResourceAudioDataSource extends AudioDataSource {
    /**
     * The only field written to the parcel; m_resource and m_resourceInfo are rebuilt by prepare
     * after each unparcel.
     */
    private final String m_resourceId;

    private LogosResource m_resource;
    private IResourceInfo m_resourceInfo;

    public MediaResourceAudioDataSource(String resourceId) {
        m_resourceId = resourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_resourceId);
    }

    @Override
    public void prepare() {
        // Prepare must be called off the main thread, and the check runs before any resource is
        // opened.
        ThreadUtility.verifyThreadIsInBackground();

        m_resource = (LogosResource) LogosServices.getOpenResourceHelper().openResource(m_resourceId, true);
        m_resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(m_resourceId, ResourceFieldSet.ALL_FIELDS);
    }

    @Override
    public int getTrackCount() {
        // Tracks are the resource's display articles, so the count reads m_resource directly and
        // needs prepare to have run first.
        return m_resource.getDisplayArticleCount();
    }

    @Override
    public TrackInfo getTrackAtIndex(int trackIndex) {
        // An unprepared source or an out-of-range index yields null, for example -1 from
        // getPrevTrack at track 0, or the count from getNextTrack at the last track.
        if (isPrepared() && trackIndex >= 0 && trackIndex < getTrackCount()) {
            // Wraps the resource and index to get the article id that the media metadata is keyed
            // by.
            LogosResourceDisplayArticle article = new LogosResourceDisplayArticle(m_resource, trackIndex);
            return getTrackInfo(article.getArticleId());
        } else {
            return null;
        }

    }

    @Override
    public TrackInfo getTrackInfo(AudioRequest audioRequest) {
        if (!isPrepared()) {
            return null;
        }

        // Callers must pair this source with a MediaResourceAudioRequest; any other AudioRequest
        // throws ClassCastException here.
        MediaResourceAudioRequest request = (MediaResourceAudioRequest) audioRequest;

        // The saved position string picks the article, and the request's start time is then
        // applied within that article.
        ResourcePosition resourcePosition = m_resource.loadPositionFromString(request.getSavedPosition());

        LogosResourceDisplayArticle article = new LogosResourceDisplayArticle(m_resource, resourcePosition.getArticleNumber());
        return getTrackInfo(article.getArticleId(), request.getStartTimeMilliseconds());
    }

    @Override
    public TrackInfo getTrackInfoForNextMilestoneMark(int trackIndex, int currentTimeMillis) {
        // Media resources have no milestone marks
        return null;
    }

    @Override
    public TrackInfo getTrackInfoForPrevMilestoneMark(int trackIndex, int currentTimeMillis) {
        // Media resources have no milestone marks
        return null;
    }

    @Override
    public TrackInfo getNextTrack(int currentTrackIndex) {
        return getTrackAtIndex(currentTrackIndex + 1);
    }

    @Override
    public TrackInfo getPrevTrack(int currentTrackIndex) {
        return getTrackAtIndex(currentTrackIndex - 1);

    }

    @Override
    public String getDisplayableResourceId() {
        return m_resourceId;
    }

    @Override
    public boolean showSeekBar() {
        return true;
    }

    /**
     * Prepare sets both fields, and if either is null the track lookups return null.
     */
    private boolean isPrepared() {
        return m_resource != null && m_resourceInfo != null;
    }

    /**
     * @param articleId The ID of the article to return the {@link TrackInfo} object for
     * @return the complete {@link TrackInfo} object from parsing the audio file of the specified article
     */
    private TrackInfo getTrackInfo(String articleId) {
        return getTrackInfo(articleId, 0);
    }

    /**
     * @param articleId The ID of the article to return the {@link TrackInfo} object for
     * @param startTimeMilliseconds The position at which the track should start
     * @return the complete {@link TrackInfo} object from parsing the audio file of the specified article
     */
    private TrackInfo getTrackInfo(String articleId, int startTimeMilliseconds) {
        if (articleId == null)
            return null;

        MediaMetadata mediaMetadata;
        // The metadata is loaded while holding the lock for this resource id; try-with-resources
        // releases it even if loading throws.
        try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resourceId)) {
            mediaMetadata = m_resource.loadMediaMetadataForArticleId(articleId, WorkState.NONE);
        }
        if (mediaMetadata == null)
            return null;

        String fileName = mediaMetadata.getName();
        // A file without an audio extension gives no track, so such articles are skipped by track
        // lookups.
        if (!FileUtility.hasAudioExtension(fileName)) {
            return null;
        }

        String localFilePath = ResourceBaggageManager.getInstance().getLocalFilePath(mediaMetadata);
        // A null or empty path, or a path not present on disk, leaves the track path null, so only
        // an existing local file is passed on.
        File localFile = StringUtility.isNullOrEmpty(localFilePath) ? null : new File(localFilePath);

        String path = (localFile != null && localFile.exists()) ? localFile.getPath() : null;

        // A start time already at the end of the media is reset to 0, so resuming a finished track
        // plays it from the start.
        if (MediaUtility.isMillisecondsAtEndOfMedia(mediaMetadata, startTimeMilliseconds)) {
            startTimeMilliseconds = 0;
        }

        // Length comes from the metadata in seconds, converted to milliseconds and narrowed to
        // int; the mark list is empty because media resources carry no audio marks.
        return new TrackInfo(
                mediaMetadata.getArticle(),
                StringUtility.emptyIfNull(mediaMetadata.getPrimaryTitle()),
                articleId,
                IResourceInfoUtility.getBestTitle(m_resourceInfo),
                fileName,
                path,
                ResourceUrlUtility.INSTANCE.getCoverImageUrl(m_resourceId),
                startTimeMilliseconds,
                (int) TimeUtility.secondsToMilliseconds(mediaMetadata.getVideoLength()),
                Collections.emptyList(),
                m_resourceId);
    }

    /**
     * Rebuilds an unprepared source from its resource id, so prepare must run again before tracks
     * are read.
     */
    public static final Parcelable.Creator<MediaResourceAudioDataSource> CREATOR = new Parcelable.Creator<MediaResourceAudioDataSource>() {
        @Override
        public MediaResourceAudioDataSource createFromParcel(Parcel in) {
            return new MediaResourceAudioDataSource(in);
        }

        @Override
        public MediaResourceAudioDataSource[] newArray(int size) {
            return new MediaResourceAudioDataSource[size];
        }
    };

    /**
     * Reads back the single string that writeToParcel wrote.
     */
    private MediaResourceAudioDataSource(Parcel in) {
        m_resourceId = in.readString();
    }
}
