/*
 * Immutable, parcelable request to play a media resource from a saved position string plus a start
 * time in milliseconds, carrying force-play and full-size flags.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

public final class MediaResourceAudioRequest extends AudioRequest {
    /**
     * A serialized resource position; MediaResourceAudioDataSource parses it to choose which
     * article to play.
     */
    private final String m_savedPosition;
    private final boolean m_forcePlay;
    /**
     * The offset into the chosen track; the data source resets a value at the end of the media to
     * 0.
     */
    private final int m_startTimeMilliseconds;
    private final boolean m_fullSize;

    public MediaResourceAudioRequest(String savedPosition, boolean forcePlay, int startTimeMilliseconds, boolean fullSize) {
        m_savedPosition = savedPosition;
        m_forcePlay = forcePlay;
        m_startTimeMilliseconds = startTimeMilliseconds;
        m_fullSize = fullSize;
    }

    @Override
    public boolean getForcePlay() {
        return m_forcePlay;
    }

    @Override
    public boolean getForceFullSize() {
        return m_fullSize;
    }

    public String getSavedPosition() {
        return m_savedPosition;
    }

    public int getStartTimeMilliseconds() {
        return m_startTimeMilliseconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_savedPosition);
        // Each boolean is written as a single byte, 1 for true and 0 for false, and the write
        // order must match the parcel constructor exactly.
        dest.writeByte((byte) (m_forcePlay ? 1 : 0));
        dest.writeInt(m_startTimeMilliseconds);
        dest.writeByte((byte) (m_fullSize ? 1 : 0));
    }

    public static final Parcelable.Creator<MediaResourceAudioRequest> CREATOR = new Parcelable.Creator<MediaResourceAudioRequest>() {
        @Override
        public MediaResourceAudioRequest createFromParcel(Parcel in) {
            return new MediaResourceAudioRequest(in);
        }

        @Override
        public MediaResourceAudioRequest[] newArray(int size) {
            return new MediaResourceAudioRequest[size];
        }
    };

    private MediaResourceAudioRequest(Parcel in) {
        m_savedPosition = in.readString();
        // Fields are read in the order they were written, and any nonzero byte reads back as true.
        m_forcePlay = in.readByte() != 0;
        m_startTimeMilliseconds = in.readInt();
        m_fullSize = in.readByte() != 0;
    }

}
