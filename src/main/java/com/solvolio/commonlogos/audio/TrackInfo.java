/*
 * Describes one audio track. It holds the track's local file and remote URL, its titles, album
 * art, start time and duration in milliseconds, audio marks and owning resource id. All fields are
 * final and set once in the constructor. The audio mark list is stored by reference, so later
 * changes the caller makes to that list show through getAudioMarks.
 */
package com.solvolio.commonlogos.audio;

import java.util.List;

public final class TrackInfo {
    private final int m_trackIndex;
    private final String m_trackTitle;
    private final String m_trackName;
    private final String m_albumTitle;
    private final String m_audioUrl;
    private final String m_audioFile;
    private final String m_albumArtUrl;
    private final int m_startTimeMillis;
    private final int m_durationMilliseconds;
    private final List<AudioMark> m_audioMarks;
    private final String m_resourceId;

    public TrackInfo(int trackIndex, String trackTitle, String trackName,
                     String albumTitle, String audioUrl, String audioFile, String albumArtUrl,
                     int startTimeMillis, int durationMilliseconds, List<AudioMark> audioMarks,
                     String resourceId) {

        m_trackIndex = trackIndex;
        m_trackTitle = trackTitle;
        m_trackName = trackName;
        m_albumTitle = albumTitle;
        m_audioUrl = audioUrl;
        m_audioFile = audioFile;
        m_albumArtUrl = albumArtUrl;
        m_startTimeMillis = startTimeMillis;
        m_durationMilliseconds = durationMilliseconds;
        m_audioMarks = audioMarks;
        m_resourceId = resourceId;
    }

    public int getTrackIndex() {
        return m_trackIndex;
    }

    public String getTrackTitle() {
        return m_trackTitle;
    }

    public String getTrackName() {
        return m_trackName;
    }

    /**
     * A local file wins over the remote URL whenever it is set. For example,
     * SingleTrackAudioDataSource passes a null file, so its tracks return the URL. If both are
     * null, the result is null.
     */
    public String getPreferredAudioSource() {
        if (m_audioFile != null)
            return m_audioFile;
        return m_audioUrl;
    }

    public String getAudioUrl() {
        return m_audioUrl;
    }

    public String getAudioFile() {
        return m_audioFile;
    }

    public String getAlbumArtUrl() {
        return m_albumArtUrl;
    }

    public String getAlbumTitle() {
        return m_albumTitle;
    }

    public String getResourceId() {
        return m_resourceId;
    }

    public int getStartTimeMillis() {
        return m_startTimeMillis;
    }

    public int getDurationMilliseconds() {
        return m_durationMilliseconds;
    }

    public List<AudioMark> getAudioMarks() {
        return m_audioMarks;
    }
}
