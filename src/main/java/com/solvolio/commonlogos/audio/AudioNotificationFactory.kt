/*
 * Builds the media-playback notification for LogosAudioService and keeps a MediaSessionCompat in
 * step with it. The init block creates the service PendingIntents, the media session, the
 * notification channel on Android O and later, and one NotificationCompat.Builder that is shared
 * by every call. createNotification takes the track title from overrideTrackTitle when given, else
 * from TrackInfo. On API 30 and later it builds a MediaStyle notification and also pushes metadata
 * and playback state to the session. Below API 30 it binds custom RemoteViews layouts instead.
 * Each call mutates the shared builder, so settings from one call carry into later ones.
 */
package com.solvolio.commonlogos.audio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.commonlogos.app.getString
import com.solvolio.utility.android.ApplicationUtility

class AudioNotificationFactory(private val audioInformationProvider: IAudioInformationProvider) {
    companion object {
        private const val CHANNEL_ID = "LogosAudioChannel"
        /**
         * Both getters go through ApplicationUtility on every access rather than caching a context
         * in the companion.
         */
        private val applicationContext get() = ApplicationUtility.getApplicationContext()
        private val packageName get() = ApplicationUtility.getPackageName()
    }

    /**
     * Public so callers can post the notifications this class builds; the init block also uses it
     * to register the channel.
     */
    val notificationManager =
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * This single builder is reused and mutated by every build method. Style, large icon, actions
     * and custom views set by one call remain on it until a later call overwrites them.
     */
    private val notificationBuilder: NotificationCompat.Builder

    private val playPauseIntent: PendingIntent
    private val pauseIntent: PendingIntent
    private val closeIntent: PendingIntent
    private val previousIntent: PendingIntent
    private val nextIntent: PendingIntent
    private val mediaSession: MediaSessionCompat

    private val playAction: NotificationCompat.Action
    private val pauseAction: NotificationCompat.Action
    private val previousAction: NotificationCompat.Action
    private val nextAction: NotificationCompat.Action

    /**
     * Assignment order matters: the PendingIntents must exist before the actions that capture
     * them, and the session must exist before any notification is built.
     */
    init {
        val serviceComponentName = ComponentName(applicationContext, LogosAudioService::class.java)

        // Setting both an explicit component and a package means these intents can only be
        // delivered to LogosAudioService in this app.
        fun createServiceIntent(action: String) = Intent(action).apply {
            component = serviceComponentName
            `package` = packageName
        }

        // All five service intents use request code 0. They still yield distinct PendingIntents
        // because their actions differ, and Intent equality compares the action. FLAG_IMMUTABLE
        // stops the receiver of the PendingIntent from filling in the intent.
        playPauseIntent = PendingIntent.getService(
            applicationContext,
            0,
            createServiceIntent("com.solvolio.action.TOGGLE_PLAYBACK"),
            PendingIntent.FLAG_IMMUTABLE
        )

        pauseIntent = PendingIntent.getService(
            applicationContext,
            0,
            createServiceIntent("com.solvolio.action.PAUSE"),
            PendingIntent.FLAG_IMMUTABLE
        )

        closeIntent = PendingIntent.getService(
            applicationContext,
            0,
            createServiceIntent("com.solvolio.action.STOP"),
            PendingIntent.FLAG_IMMUTABLE
        )

        nextIntent = PendingIntent.getService(
            applicationContext,
            0,
            createServiceIntent("com.solvolio.action.ACTION_SKIP_FORWARD_TRACK"),
            PendingIntent.FLAG_IMMUTABLE
        )

        previousIntent = PendingIntent.getService(
            applicationContext,
            0,
            createServiceIntent("com.solvolio.action.ACTION_SKIP_BACK_TRACK"),
            PendingIntent.FLAG_IMMUTABLE
        )

        mediaSession = MediaSessionCompat(applicationContext, "LogosAudioService")

        // Notification channels exist only from API 26. Creating a channel with an existing ID on
        // each construction does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelTitle = "Logos audio channel"
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    channelTitle,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        // The extra carries the enum ordinal, so reordering AppFeature changes which feature
        // MainActivity is asked to open.
        val notificationIntent = MainActivity.newIntent(applicationContext).apply {
            putExtra("NavigateToFeature", AppFeature.READ.ordinal)
            `package` = packageName
        }

        val contentPendingIntent = PendingIntent.getActivity(
            applicationContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
        )
        // Not ongoing, so the user can swipe the notification away. Alert-once keeps frequent
        // progress updates from sounding or vibrating each time.
        notificationBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_app_notification)
            .setColor(
                applicationContext.resources.getColor(
                    R.color.highlight_color_primary,
                    null
                )
            )
            .setOngoing(false)
            .setOnlyAlertOnce(true)
            .setContentIntent(contentPendingIntent)

        // Play and pause both fire the toggle intent; they differ only in icon and label, chosen
        // by isPlaying at build time.
        playAction = NotificationCompat.Action(
            R.drawable.ic_audio_play_32, getString(R.string.audio_play), playPauseIntent
        )
        pauseAction = NotificationCompat.Action(
            R.drawable.ic_audio_pause_32, getString(R.string.audio_pause), playPauseIntent
        )
        previousAction = NotificationCompat.Action(
            R.drawable.ic_audio_previous, getString(R.string.previous), previousIntent
        )
        nextAction = NotificationCompat.Action(
            R.drawable.ic_audio_next, getString(R.string.next), nextIntent
        )
    }

    /**
     * Shown before track details are known. Because the builder is shared, calling this after
     * createNotification keeps the earlier style, icon and actions and replaces only the text.
     */
    fun createInitialTemporaryNotification(): Notification {
        return notificationBuilder
            .setContentText(getString(R.string.loading))
            .build()
    }

    /**
     * currentAudioPosition and playbackSpeed reach the session only on the API 30 path; the legacy
     * path ignores them.
     */
    fun createNotification(
        isPlaying: Boolean,
        trackInfo: TrackInfo,
        overrideTrackTitle: String?,
        currentAudioPosition: Int,
        playbackSpeed: Float
    ): Notification {
        val trackTitle = overrideTrackTitle ?: trackInfo.trackTitle

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            buildNotification(isPlaying, trackTitle, trackInfo, currentAudioPosition, playbackSpeed)
        } else {
            buildLegacyNotification(isPlaying, trackTitle, trackInfo)
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun buildNotification(
        isPlaying: Boolean,
        trackTitle: String,
        trackInfo: TrackInfo,
        currentPosition: Int,
        playbackSpeed: Float
    ): Notification {
        // The indices refer to actions in the order they are added below: previous is 0,
        // play/pause is 1 and next is 2. The compact view therefore shows play/pause and next.
        val mediaStyle = MediaStyle()
            .setShowActionsInCompactView(1, 2)
            .setMediaSession(mediaSession.sessionToken)

        // clearActions is required because the builder is reused; without it, each update would
        // append three more actions.
        val notification = notificationBuilder
            .setStyle(mediaStyle)
            .setLargeIcon(audioInformationProvider.albumCover)
            .setContentText(trackTitle)
            .clearActions()
            .addAction(previousAction)
            .addAction(if (isPlaying) pauseAction else playAction)
            .addAction(nextAction)
            .build()

        // The system media controls tied to the session token read title and artwork from the
        // session metadata. Note that the mapper swaps album and track titles between its keys.
        mediaSession.setMetadata(TrackInfoMapper.toMetaData(trackInfo, trackTitle))
        // Giving position and speed lets the system extrapolate progress between updates. For
        // example, position 10000 ms at speed 1.5 reads as about 13000 ms two seconds later.
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(
                    if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                    currentPosition.toLong(),
                    playbackSpeed
                )
                .build()
        )

        return notification
    }

    /**
     * Below API 30 the collapsed and expanded custom layouts are rebuilt on every call with
     * identical bindings, and both are left on the shared builder.
     */
    private fun buildLegacyNotification(
        isPlaying: Boolean,
        trackTitle: String,
        trackInfo: TrackInfo
    ): Notification {
        val playPauseIcon = if (isPlaying) {
            R.drawable.audio_notification_pause
        } else {
            R.drawable.audio_notification_play
        }

        val notificationLayout = RemoteViews(packageName, R.layout.audio_notification).apply {
            // The cover is set through RemoteViews' reflective setter by method name. albumCover
            // may be null.
            setBitmap(R.id.cover, "setImageBitmap", audioInformationProvider.albumCover)
            setOnClickPendingIntent(R.id.play_pause, playPauseIntent)
            setOnClickPendingIntent(R.id.close, closeIntent)
            setOnClickPendingIntent(R.id.next, nextIntent)
            setOnClickPendingIntent(R.id.previous, previousIntent)
            setTextViewText(R.id.title, trackTitle)
            setTextViewText(R.id.subtitle, trackInfo.albumTitle)
            setImageViewResource(R.id.play_pause, playPauseIcon)
        }

        notificationBuilder.setContent(notificationLayout)

        val notificationLayoutExpanded =
            RemoteViews(packageName, R.layout.audio_notification_expanded).apply {
                setOnClickPendingIntent(R.id.play_pause, playPauseIntent)
                setOnClickPendingIntent(R.id.close, closeIntent)
                setOnClickPendingIntent(R.id.next, nextIntent)
                setOnClickPendingIntent(R.id.previous, previousIntent)
                setBitmap(R.id.cover, "setImageBitmap", audioInformationProvider.albumCover)
                setTextViewText(R.id.title, trackTitle)
                setTextViewText(R.id.subtitle, trackInfo.albumTitle)
                setImageViewResource(R.id.play_pause, playPauseIcon)
            }

        notificationBuilder.setCustomBigContentView(notificationLayoutExpanded)

        return notificationBuilder.build()
    }

    /**
     * Supplies the cover bitmap. It is read on each build, so the notification shows whatever the
     * provider holds at that moment.
     */
    interface IAudioInformationProvider {
        val albumCover: Bitmap?
    }
}
