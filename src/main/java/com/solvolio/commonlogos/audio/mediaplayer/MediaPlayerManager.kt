/*
 * Wraps one shared MediaPlayer behind IAudioPlayer. create must run before the other calls: it
 * builds the player for music content and makes the given service its prepared, completion, error,
 * seek-complete and info listener. Before create and after release, every call does nothing, and
 * the getters return false, 0 or 1.
 */
package com.solvolio.commonlogos.audio.mediaplayer

import android.media.AudioAttributes
import android.media.MediaPlayer
import com.solvolio.commonlogos.audio.IAudioPlayer
import com.solvolio.commonlogos.audio.LogosAudioService
import com.solvolio.commonlogos.audio.TrackInfo

object MediaPlayerManager : IAudioPlayer {

    /**
     * Volatile, so a player that one thread sets or clears is seen by other threads.
     */
    @Volatile private var player: MediaPlayer? = null

    fun create(service: LogosAudioService) {
        player = MediaPlayer().apply {
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            setAudioAttributes(audioAttributes)
            setOnPreparedListener(service)
            setOnCompletionListener(service)
            setOnErrorListener(service)
            setOnSeekCompleteListener(service)
            setOnInfoListener(service)
        }
    }

    fun release() {
        player?.release()
        player = null
    }

    override fun play(trackInfo: TrackInfo, startPosition: Int, startPlaying: Boolean) {
        val location = trackInfo.preferredAudioSource
        // Preparation is asynchronous, and the service learns it has finished through its prepared
        // listener.
        player?.setDataSource(location)
        player?.prepareAsync()
    }

    override fun pause() {
        player?.pause()
    }

    override fun seekTo(msec: Int) {
        player?.seekTo(msec)
    }

    override fun setPlaybackSpeed(speed: Float) {
        player?.apply {
            // Reads the current params and changes only the speed, so the other fields keep their
            // values.
            val params = playbackParams
            params.speed = speed
            setPlaybackParams(params)
        }
    }

    override fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    override fun getCurrentPosition(): Int {
        return player?.currentPosition ?: 0
    }

    override fun getDuration(): Int {
        return player?.duration ?: 1
    }

    fun getMediaPlayer(): MediaPlayer? {
        return player
    }
}
