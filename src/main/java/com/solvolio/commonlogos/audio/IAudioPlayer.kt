/*
 * Controls for an audio player; play starts a track at startPosition and can leave it paused.
 */
package com.solvolio.commonlogos.audio

interface IAudioPlayer {
    fun isPlaying(): Boolean
    fun getCurrentPosition(): Int
    fun getDuration(): Int

    fun play(trackInfo: TrackInfo, startPosition: Int, startPlaying: Boolean)

    fun pause()
    fun seekTo(msec: Int)
    fun setPlaybackSpeed(speed: Float)
}
