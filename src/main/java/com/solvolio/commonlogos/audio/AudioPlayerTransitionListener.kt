/*
 * Feeds MotionLayout transition events back into AudioPlayerMotionLayout. hasTransitionCompleted
 * is cleared while a transition starts or moves, and set again on completion. The background
 * drawable is swapped when leaving or entering fullscreen, and the finished state is recorded.
 * Size saving and workspace controls run here only when no gesture is active; otherwise
 * onTouchEvent handles them on release.
 */
package com.solvolio.commonlogos.audio

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat

import com.solvolio.commonlogos.R

@Suppress("PrivatePropertyName")
internal class AudioPlayerTransitionListener(private val player: AudioPlayerMotionLayout) :
        MotionLayout.TransitionListener {
    override fun onTransitionTrigger(
            motionLayout: MotionLayout?,
            triggerId: Int,
            positive: Boolean,
            progress: Float
    ) {

    }

    override fun onTransitionStarted(
            motionLayout: MotionLayout?,
            startId: Int,
            endId: Int
    ) {
        // Leaving fullscreen restores the normal background as soon as the transition starts.
        if (player.beforeTransitionState != null &&
                player.beforeTransitionState == R.id.fullscreen
        ) {
            player.binding.audioBackground.background = ContextCompat.getDrawable(
                player.context,
                R.drawable.audio_player_background
            )
        }

        player.hasTransitionCompleted = false
    }

    override fun onTransitionChange(
            motionLayout: MotionLayout?,
            startId: Int,
            endId: Int,
            progress: Float
    ) {
        player.hasTransitionCompleted = false
    }

    override fun onTransitionCompleted(
            motionLayout: MotionLayout?,
            currentId: Int
    ) {
        if (currentId == R.id.fullscreen) {
            player.binding.audioBackground.background = ContextCompat.getDrawable(
                player.context,
                R.drawable.audio_player_background_fullscreen
            )
        }

        // The next drag's settling logic in onTouchEvent reads this as its start state.
        player.beforeTransitionState = currentId

        if (!player.hasTouchStarted) {
            player.setAudioPlayerSize()
            player.setControlsVisibility()
        }

        // Set last, so taps stay blocked until the completion work above has run.
        player.hasTransitionCompleted = true
    }
}
