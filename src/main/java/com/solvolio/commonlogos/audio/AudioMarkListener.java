package com.solvolio.commonlogos.audio;

public interface AudioMarkListener {

    /**
     * Called when playback reaches an audio mark.
     * @param previousMark the previous lexical mark in the audio stream
     * @param currentMark the lexical mark
     */
    void onAudioMarkReached(AudioMark previousMark, AudioMark currentMark);

    /**
     * The resource this listener displays; it is used to match listeners to read-along sources.
     */
    String getSurfaceResourceId();
}
