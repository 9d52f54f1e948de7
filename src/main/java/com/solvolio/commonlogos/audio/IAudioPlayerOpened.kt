/*
 * Notifies a listener that the audio player became visible.
 */
package com.solvolio.commonlogos.audio

interface IAudioPlayerOpened {
    fun audioPlayerVisible(showAudioDivider: Boolean)
}
