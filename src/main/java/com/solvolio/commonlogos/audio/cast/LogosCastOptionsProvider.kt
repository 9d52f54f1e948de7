/*
 * Supplies the Cast framework's options: a media notification with rewind, play/pause, forward and
 * stop-casting buttons, plus the receiver application id. The notification's button intents go to
 * LogosMediaIntentReceiver, and tapping it opens the product's main activity. getCastOptions
 * builds the notification options first, wraps them in media options, then wraps those in the cast
 * options it returns.
 */
package com.solvolio.commonlogos.audio.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R

class LogosCastOptionsProvider : OptionsProvider {

    companion object {
        private const val GOOGLE_DEFAULT_RECEIVER_ID = "CC1AD845"
    }

    override fun getCastOptions(appContext: Context): CastOptions {

        val buttonActions = listOf(
            MediaIntentReceiver.ACTION_REWIND,
            MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
            MediaIntentReceiver.ACTION_FORWARD,
            MediaIntentReceiver.ACTION_STOP_CASTING
        )
        // Zero-based indices into buttonActions for the compact notification view: 1 is toggle
        // playback and 3 is stop casting.
        val compatButtonActionsIndices = intArrayOf(1, 3)

        val notificationOptions = NotificationOptions.Builder()
            .setActions(buttonActions, compatButtonActionsIndices)
            .setRewind10DrawableResId(R.drawable.ic_audio_previous_18)
            .setForward10DrawableResId(R.drawable.ic_audio_next_18)
            .setTargetActivityClassName(
                CommonLogosServices.getProductConfiguration().mainActivityClass.name
            )
            .build()
        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setMediaIntentReceiverClassName(LogosMediaIntentReceiver::class.java.name)
            .build()

        return CastOptions.Builder()
            .setReceiverApplicationId(GOOGLE_DEFAULT_RECEIVER_ID)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    override fun getAdditionalSessionProviders(appContext: Context): List<SessionProvider>? {
        return null
    }
}
