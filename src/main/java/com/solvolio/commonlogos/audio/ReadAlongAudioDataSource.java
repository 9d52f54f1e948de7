/*
 * Supplies tracks for read-along audio, where an audio resource is paired with the surface
 * resource it is read alongside. Only the two ids are parcelled. Prepare, run off the main thread,
 * fetches the ReadAlongAudioResource from ReadAlongResourceManager, and every track query then
 * delegates to it. Equality and hashing use only the two ids, so two sources for the same pair
 * compare equal whether or not either has been prepared.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.android.ThreadUtility;

public final class ReadAlongAudioDataSource extends AudioDataSource {
    private final String m_audioResourceId;
    private final String m_surfaceResourceId;

    /**
     * Null until prepare runs, and the track methods dereference it, so prepare must come before
     * any track query.
     */
    private ReadAlongAudioResource m_readAlongResource;

    public ReadAlongAudioDataSource(String audioResource, String surfaceResource) {
        m_audioResourceId = audioResource;
        m_surfaceResourceId = surfaceResource;
    }

    @Override
    public void prepare() {
        ThreadUtility.verifyThreadIsInBackground();
        m_readAlongResource = ReadAlongResourceManager.getInstance().getAudioResource(m_audioResourceId);
    }

    @Override
    public int getTrackCount() {
        return m_readAlongResource.getAudioFileCount();
    }

    @Override
    public TrackInfo getTrackAtIndex(int trackIndex) {
        // The bounds check turns -1 from getPrevTrack at the first track, or the count from
        // getNextTrack at the last, into null.
        if (trackIndex >= 0 && trackIndex < getTrackCount()) {
            return m_readAlongResource.getTrackInfoAtIndex(trackIndex);
        } else {
            return null;
        }
    }

    @Override
    public TrackInfo getTrackInfo(AudioRequest audioRequest) {
        // Requires a ReadAlongAudioRequest; its indexed offset and force-play flag are handed to
        // the resource, which picks the track.
        ReadAlongAudioRequest request = (ReadAlongAudioRequest) audioRequest;
        return m_readAlongResource.getTrackInfo(request.getIndexedOffset(), request.getForcePlay());
    }

    @Override
    public boolean showSeekBar() {
        // The seek bar is hidden, while track navigation stays on through the base class default.
        return false;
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
    public TrackInfo getTrackInfoForNextMilestoneMark(int trackIndex, int currentTimeMillis) {
        // Milestone searches must run off the main thread, like prepare.
        ThreadUtility.verifyThreadIsInBackground();
        return m_readAlongResource.getTrackInfoForNextMilestoneMark(trackIndex, currentTimeMillis);
    }

    @Override
    public TrackInfo getTrackInfoForPrevMilestoneMark(int trackIndex, int currentTimeMillis) {
        ThreadUtility.verifyThreadIsInBackground();
        return m_readAlongResource.getTrackInfoForPrevMilestoneMark(trackIndex, currentTimeMillis);
    }

    @Override
    public String getDisplayableResourceId() {
        // The audio resource id is shown as the source, not the surface resource id.
        return m_audioResourceId;
    }

    /**
     * @return The LResourceId of the resource that the read-along audio resource is associated with
     */
    public String getSurfaceResourceId() {
        return m_surfaceResourceId;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(obj instanceof ReadAlongAudioDataSource)) {
            return false;
        }

        ReadAlongAudioDataSource dataSource = (ReadAlongAudioDataSource) obj;

        // Only the two ids take part and the loaded resource is ignored, which matches hashCode.
        return m_surfaceResourceId.equals(dataSource.m_surfaceResourceId)
                && m_audioResourceId.equals(dataSource.m_audioResourceId);
    }

    @Override
    public int hashCode() {
        return HashCodeUtility.combineHashCodes(
                HashCodeUtility.getHashCode(m_surfaceResourceId),
                HashCodeUtility.getHashCode(m_audioResourceId));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the audio id, then the surface id, and the Parcel constructor reads them in the
        // same order.
        dest.writeString(m_audioResourceId);
        dest.writeString(m_surfaceResourceId);
    }

    public static final Parcelable.Creator<ReadAlongAudioDataSource> CREATOR = new Parcelable.Creator<ReadAlongAudioDataSource>() {
        @Override
        public ReadAlongAudioDataSource createFromParcel(Parcel in) {
            return new ReadAlongAudioDataSource(in);
        }

        @Override
        public ReadAlongAudioDataSource[] newArray(int size) {
            return new ReadAlongAudioDataSource[size];
        }
    };

    /**
     * A restored source stays unprepared until prepare runs again.
     */
    private ReadAlongAudioDataSource(Parcel in) {
        m_audioResourceId = in.readString();
        m_surfaceResourceId = in.readString();
    }
}
