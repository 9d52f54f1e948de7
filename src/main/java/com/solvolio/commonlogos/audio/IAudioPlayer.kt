package com.solvolio.commonlogos.audio

/**
 * Positions and durations are in milliseconds, matching seekTo.
 */
interface IAudioPlayer {
    val isPlaying: Boolean
    val currentPosition: Int
    val duration: Int

    fun play(trackInfo: TrackInfo, startPosition: Int, startPlaying: Boolean)

    fun pause()
    fun seekTo(msec: Int)
    fun setPlaybackSpeed(speed: Float)
}
