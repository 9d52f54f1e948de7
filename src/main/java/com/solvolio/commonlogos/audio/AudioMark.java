package com.solvolio.commonlogos.audio;

import java.util.EnumSet;

/**
 * A mark in the audio stream tied to a text offset
 */
public class AudioMark {
    /**
     * A single mark can carry more than one type, which is why markTypes is a set.
     */
    public enum AudioMarkType {
        MILESTONE,
        WORD;
    }

    public final EnumSet<AudioMarkType> markTypes;
    public final int offset;    // characters

    public final int time;  // milliseconds

    public AudioMark(int offset, int time, AudioMarkType markType) {
        this.offset = offset;
        this.time = time;
        // Starts with exactly one type; the set is final, but its contents are mutable.
        this.markTypes = EnumSet.of(markType);
    }
}
