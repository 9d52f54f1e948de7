/*
 * Immutable, parcelable request that starts read-along audio at an indexed text offset, optionally
 * forcing playback; it never asks for full-size display.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReadAlongAudioRequest extends AudioRequest {
    private final int m_indexedOffset;
    private final boolean m_forcePlay;

    public ReadAlongAudioRequest(int indexedOffset, boolean forcePlay) {
        m_indexedOffset = indexedOffset;
        m_forcePlay = forcePlay;
    }

    /* The user offset (index with respect to title markings) within the converted text file */
    public int getIndexedOffset() {
        return m_indexedOffset;
    }

    @Override
    public boolean getForceFullSize() {
        // Always false, because read-along requests carry no full-size option.
        return false;
    }

    @Override
    public boolean getForcePlay() {
        return m_forcePlay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_indexedOffset);
        // Force-play goes as one byte, 1 or 0, after the offset int, and the Parcel constructor
        // must read them in this order.
        dest.writeByte((byte) (m_forcePlay ? 1 : 0));
    }

    public static final Parcelable.Creator<ReadAlongAudioRequest> CREATOR = new Parcelable.Creator<ReadAlongAudioRequest>() {
        @Override
        public ReadAlongAudioRequest createFromParcel(Parcel in) {
            return new ReadAlongAudioRequest(in);
        }

        @Override
        public ReadAlongAudioRequest[] newArray(int size) {
            return new ReadAlongAudioRequest[size];
        }
    };

    private ReadAlongAudioRequest(Parcel in) {
        m_indexedOffset = in.readInt();
        // Any nonzero byte reads back as true.
        m_forcePlay = in.readByte() != 0;
    }
}
