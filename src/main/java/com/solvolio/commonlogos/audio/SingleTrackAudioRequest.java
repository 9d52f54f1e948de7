/*
 * Holds the two flags of a single-track audio request, forced playback and forced full-size
 * display. Each flag is written to a Parcel as one byte, and the Parcel constructor reads them
 * back in the same order.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

public final class SingleTrackAudioRequest extends AudioRequest {
    public static final Parcelable.Creator<SingleTrackAudioRequest> CREATOR = new Parcelable.Creator<SingleTrackAudioRequest>() {
        @Override
        public SingleTrackAudioRequest createFromParcel(Parcel in) {
            return new SingleTrackAudioRequest(in);
        }

        @Override
        public SingleTrackAudioRequest[] newArray(int size) {
            return new SingleTrackAudioRequest[size];
        }
    };

    private final boolean m_forcePlay;
    private final boolean m_fullSize;

    public SingleTrackAudioRequest(boolean forcePlay, boolean fullSize) {
        m_forcePlay = forcePlay;
        m_fullSize = fullSize;
    }

    private SingleTrackAudioRequest(Parcel in) {
        // Any nonzero byte reads as true, while writeToParcel only ever writes 0 or 1.
        m_forcePlay = in.readByte() != 0;
        m_fullSize = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (m_forcePlay ? 1 : 0));
        dest.writeByte((byte) (m_fullSize ? 1 : 0));
    }

    @Override
    public boolean getForcePlay() {
        return m_forcePlay;
    }

    @Override
    public boolean getForceFullSize() {
        return m_fullSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
