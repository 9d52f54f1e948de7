/*
 * Handles taps on the cast notification's buttons by passing them to the shared AudioController.
 * Play/pause toggles playback, while forward and rewind skip whole tracks instead of seeking.
 */
package com.solvolio.commonlogos.audio.cast

import android.util.Log
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.audio.AudioController

class LogosMediaIntentReceiver : MediaIntentReceiver() {

    companion object {
        private const val TAG = "LogosMediaIntentReceiver"
    }

    override fun onReceiveActionTogglePlayback(currentSession: Session) {
        Log.d(TAG, "onReceiveActionTogglePlayback")

        // Checked before toggling, so the analytics event records only a start of playback, not a
        // pause.
        if (!AudioController.getInstance().isPlaying) {
            TrackerUtility.sendEvent(
                "Audio Player",
                "Play Audio",
                "player",
                "cast_device"
            )
        }

        AudioController.getInstance().requestTogglePlayback()
    }

    override fun onReceiveActionForward(session: Session, forwardStepMs: Long) {
        Log.d(TAG, "onReceiveActionForward")

        // forwardStepMs is not used, so the step is a full track rather than a time offset.
        AudioController.getInstance().requestSkipForwardTrack()
    }

    override fun onReceiveActionRewind(session: Session, rewindStepMs: Long) {
        Log.d(TAG, "onReceiveActionRewind")

        AudioController.getInstance().requestSkipBackTrack()
    }
}
