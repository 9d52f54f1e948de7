/*
 * Turns the playback broadcasts registered by AudioPlayerMotionLayout into calls on that player,
 * which it receives at construction. State changes refresh controls and visibility, and may expand
 * the player. Metadata and track changes set the resource and titles, speed changes relabel the
 * speed buttons, and the finish action slides the player out.
 */
package com.solvolio.commonlogos.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.ResourcePreferences
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility

@Suppress("PrivatePropertyName")
internal class AudioPlayerReceiver(private val player: AudioPlayerMotionLayout) :
        BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.solvolio.action.BUFFER_STATE_CHANGED" -> {

            }
            "com.solvolio.action.STATE_CHANGED" -> {
                player.refreshState()

                player.showOrHideAudioPlayer()

                // A full-size request acts only when the player is at rest and not already
                // fullscreen. On a small landscape display it forces compact instead of expanding.
                if (intent.getBooleanExtra("com.solvolio.extra.FULL_SIZE", false)
                        && player.currentState != R.id.fullscreen && player.hasTransitionCompleted
                ) {
                    if (player.shouldForcePlayerCompact()) {
                        player.forcePlayerCompact(true)
                    } else {
                        player.transitionToState(R.id.fullscreen)
                    }
                }
            }
            "com.solvolio.action.METADATA_UPDATED" -> {
                val trackTitle =
                        intent.getStringExtra("com.solvolio.extra.TRACK_TITLE")
                val albumTitle =
                        intent.getStringExtra("com.solvolio.extra.ALBUM_TITLE")
                val displayableResourceId = intent.getStringExtra(
                        "com.solvolio.extra.DISPLAYABLE_RESOURCE_ID"
                )

                // updatedResourceId runs before refreshState so that the cover and control
                // visibility match the new resource before the titles are set.
                player.updatedResourceId(displayableResourceId)

                player.refreshState()

                player.binding.trackTitle.text = trackTitle
                player.binding.trackTitleFullscreen.text = trackTitle
                player.binding.albumTitle.text = albumTitle
            }
            "com.solvolio.action.PLAYBACK_SPEED_CHANGED" -> {
                // A missing extra defaults to 1. The value is stored on the player so the speed
                // dialog opens on it.
                player.playbackSpeed = intent.getFloatExtra(
                        "com.solvolio.extra.PLAYBACK_SPEED", 1f
                )
                player.setPlaybackSpeedButtonResourceForPlaybackSpeed(player.playbackSpeed)
            }
            "com.solvolio.action.TRACK_CHANGED" -> {
                val resourceId =
                        intent.getStringExtra("com.solvolio.extra.TRACK_RESOURCE_ID")
                val articleName =
                        intent.getStringExtra("com.solvolio.extra.TRACK_NAME")
                val seekTimeMilliseconds =
                        intent.getIntExtra("com.solvolio.extra.TRACK_MILLISECONDS", -1)

                player.updatedResourceId(resourceId)

                // The position is saved only with a resource id, a non-empty track name and a
                // time; -1 marks a missing time extra.
                if (resourceId != null && !StringUtility.isNullOrEmpty(articleName) && seekTimeMilliseconds != -1) {
                    ResourcePreferences(
                            LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()),
                            resourceId
                    ).setMediaPosition(articleName, seekTimeMilliseconds)
                }
            }
            "OverrideAudioTitle" -> {
                // Replaces both track titles, while the album title keeps its value.
                val overrideTitle = intent.getStringExtra("OverrideTitleLong")

                player.binding.trackTitle.text = overrideTitle
                player.binding.trackTitleFullscreen.text = overrideTitle
            }
            "AudioFinished" -> {
                player.animateExit()
            }
        }
    }
}
