package com.solvolio.commonlogos.audio;

import android.os.Parcelable;

/**
 * A source of audio that can be accessed uniformly by {@link LogosAudioService}
 */
public abstract class AudioDataSource implements Parcelable {
    /**
     * Loads backing data; implementations require a background thread, and the other methods
     * expect it to have run first.
     */
    public abstract void prepare();

    /**
     * @return The number of tracks in this data source.
     */
    public abstract int getTrackCount();

    /**
     * @param trackIndex The index of the track to return.
     * @return The data for the track at the given index.
     */
    public abstract TrackInfo getTrackAtIndex(int trackIndex);

    /**
     * @param audioRequest   request audio params
     * @return The data for the track to be requested with audioRequest
     */
    public abstract TrackInfo getTrackInfo(AudioRequest audioRequest);

    /**
     * @param currentTrackIndex The index of the currently playing track.
     * @return The data for the track after the given track.
     */
    public abstract TrackInfo getNextTrack(int currentTrackIndex);

    /**
     * @param trackIndex The index of the track to use as a starting point.
     * @return The data for the track before the given track.
     */
    public abstract TrackInfo getPrevTrack(int trackIndex);

    /**
     * @param trackIndex The index of the track to search (zero index)
     * @param relativeTimeMillis The time in milliseconds; the milestone must start after this time
     * @return The data for the next milestone marker
     */
    public abstract TrackInfo getTrackInfoForNextMilestoneMark(int trackIndex, int relativeTimeMillis);

    /**
     * @param trackIndex The index of the track to search (zero index)
     * @param relativeTimeMillis The time in milliseconds; the milestone must start before this time
     * @return The track for the previous milestone marker
     */
    public abstract TrackInfo getTrackInfoForPrevMilestoneMark(int trackIndex, int relativeTimeMillis);

    /**
     * @return The displayable resource identifier
     */
    public abstract String getDisplayableResourceId();

    public abstract boolean showSeekBar();

    /**
     * Defaults to true; subclasses override it to hide track navigation.
     */
    public boolean showTrackNavigation() {
        return true;
    }
}
