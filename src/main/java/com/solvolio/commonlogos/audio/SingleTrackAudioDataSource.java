/*
 * Presents one audio URL as an audio data source with a single track. It keeps the URL, resource
 * id and caption, and writes them to a Parcel. prepare looks up a display title for the resource
 * in the library catalog. After that, each track query builds a new TrackInfo with index 0 from
 * the stored fields. The next, previous and milestone lookups return null, and the seek bar and
 * track navigation are hidden, since there is no other track to move to.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.utility.StringUtility;

import java.util.Collections;

public final class SingleTrackAudioDataSource extends AudioDataSource {
    public static final Parcelable.Creator<SingleTrackAudioDataSource> CREATOR = new Parcelable.Creator<SingleTrackAudioDataSource>() {
        @Override
        public SingleTrackAudioDataSource createFromParcel(Parcel source) {
            return new SingleTrackAudioDataSource(source);
        }

        @Override
        public SingleTrackAudioDataSource[] newArray(int size) {
            return new SingleTrackAudioDataSource[size];
        }
    };

    private final String m_sourceUrl;
    private final String m_resourceId;
    private final String m_caption;
    /**
     * Set only by prepare and never parcelled, so an instance rebuilt from a Parcel has no title
     * until prepare runs again.
     */
    private String m_resourceTitle;

    public SingleTrackAudioDataSource(String sourceUrl, String caption, String resourceId) {
        m_sourceUrl = sourceUrl;
        m_resourceId = resourceId;
        // A null caption is stored as an empty string, so instances made here always write a
        // non-null caption to a Parcel.
        m_caption = StringUtility.emptyIfNull(caption);
    }

    /**
     * Must read the fields in the same order writeToParcel writes them: URL, resource id, caption.
     */
    private SingleTrackAudioDataSource(Parcel in) {
        m_sourceUrl = in.readString();
        m_resourceId = in.readString();
        m_caption = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_sourceUrl);
        dest.writeString(m_resourceId);
        dest.writeString(m_caption);
    }

    @Override
    public void prepare() {
        // Only the title and custom title fields are requested. If the catalog returns null,
        // m_resourceTitle keeps its previous value, and getTrackInfo turns a null title into an
        // empty string.
        final IResourceInfo ri = LogosServices.getLibraryCatalog().getResourceInfo(m_resourceId,
                new ResourceFieldSet(ResourceField.TITLE, ResourceField.CUSTOM_TITLE));
        if (ri != null)
            m_resourceTitle = IResourceInfoUtility.getBestTitle(ri);
    }

    @Override
    public int getTrackCount() {
        return 1;
    }

    @Override
    public boolean showSeekBar() {
        return false;
    }

    @Override
    public boolean showTrackNavigation() {
        return false;
    }

    @Override
    public TrackInfo getTrackAtIndex(int index) {
        // Any index other than 0 gives null, because the only track has index 0.
        if (index != 0)
            return null;

        return getTrackInfo();
    }

    @Override
    public TrackInfo getTrackInfo(AudioRequest audioRequest) {
        // The request is ignored, and the same single track is returned for every request.
        return getTrackInfo();
    }

    @Override
    public String getDisplayableResourceId() {
        return m_resourceId;
    }

    @Override
    public TrackInfo getTrackInfoForNextMilestoneMark(int currentTrackIndex, int currentPositionMillisecond) {
        return null;
    }

    @Override
    public TrackInfo getTrackInfoForPrevMilestoneMark(int currentTrackIndex, int currentPositionMillisecond) {
        return null;
    }

    /**
     * Builds a new TrackInfo on each call. The caption becomes the track title and the resolved
     * resource title the track name, with an empty album title. The audio file is null, so
     * getPreferredAudioSource returns the source URL. Cover art comes from the resource id, start
     * and duration are 0, and the audio mark list is empty.
     */
    private TrackInfo getTrackInfo() {
        return new TrackInfo(
                0,
                m_caption,
                StringUtility.emptyIfNull(m_resourceTitle),
                "",
                m_sourceUrl,
                null,
                ResourceUrlUtility.INSTANCE.getCoverImageUrl(m_resourceId),
                0,
                0,
                Collections.emptyList(),
                m_resourceId
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * There is only a single track, so there is never a next or previous track.
     */
    @Override
    public TrackInfo getNextTrack(int currentTrackIndex) {
        return null;
    }

    @Override
    public TrackInfo getPrevTrack(int currentTrackIndex) {
        return null;
    }
}
