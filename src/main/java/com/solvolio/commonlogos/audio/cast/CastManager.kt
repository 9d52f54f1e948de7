/*
 * Drives audio playback on a Cast receiver through the shared Cast context, as one app-wide player
 * object. play builds a load request from a TrackInfo and hands it to the current session's remote
 * media client on the main thread, then attaches a progress listener that keeps position current
 * and reports the end of the track once. Session start and end, load, seek and track end are
 * reported through optional callbacks, set beforehand by the set methods. initialise must run
 * before session changes are reported, and every Cast call is skipped when Google Play Services is
 * unavailable, a result checked once and cached.
 */
package com.solvolio.commonlogos.audio.cast

import android.net.Uri
import android.util.Log
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.images.WebImage
import com.google.common.net.MediaType
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.StrictModeUtil
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.audio.IAudioPlayer
import com.solvolio.commonlogos.audio.TrackInfo
import com.solvolio.utility.android.ApplicationUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CastManager : CoroutineScopeBase(), IAudioPlayer {
    /**
     * Null until the first availability check, then the cached result for the rest of the process.
     */
    private var googlePlayServicesAvailable: Boolean? = null

    /**
     * Last position in milliseconds from the progress listener; a new load or seek leaves it
     * unchanged until the next tick.
     */
    var position: Long = 0L
        private set

    var castDevice: String? = null
        private set

    private var doOnCastStart: (()->Unit)? = null
    private var doOnCastEnded: (()->Unit)? = null
    private var doOnTrackCompleted: (()->Unit)? = null
    private var doOnSeekCompleted: (()->Unit)? = null
    private var doOnPrepared: (()->Unit)? = null
    /**
     * Guards doOnTrackCompleted so it runs once per load; each load and seek clears it.
     */
    private var trackCompletedReported = false

    /**
     * Registered with the session manager only in initialise, so session changes go unreported
     * before that.
     */
    private val castListener = object : CastListenerAdapter() {

        override fun onSessionStarted(session: CastSession, sessionId: String) {
            Log.d("CastManager", "Cast Session started")
            doOnCastStart?.invoke()
            castDevice = session?.castDevice?.friendlyName
        }

        override fun onSessionEnded(session: CastSession, error: Int) {
            Log.d("CastManager", "Cast session ended")
            doOnCastEnded?.invoke()
            castDevice = null
        }
    }

    /**
     * Called at the 1000 ms interval set when startCasting adds it.
     */
    private val progressListener = RemoteMediaClient.ProgressListener { currentPosition, streamDuration ->
        position = currentPosition
        // Fires once per loaded track on the first progress tick within the last second; e.g.
        // streamDuration 180000 fires from 179000 onward. A zero duration is ignored.
        if (streamDuration > 0 && currentPosition >= streamDuration - 1000 && !trackCompletedReported) {
            trackCompletedReported = true
            doOnTrackCompleted?.invoke()
        }
    }

    /**
     * When Play Services is missing, the button gets neither the dialog factory nor route setup.
     */
    fun prepareCastButton(castButton: MediaRouteButton) {
        if (isGooglePlayservicesAvailable()) {
            castButton.dialogFactory = LogosMediaRouteDialogFactory()
            StrictModeUtil.relaxStrictMode { CastButtonFactory.setUpMediaRouteButton(ApplicationUtility.getApplicationContext(), castButton) }
        }
    }

    fun initialise() {
        if (isGooglePlayservicesAvailable()) {
            // The no-argument getSharedInstance returns null until the context exists, so only the
            // call that creates it adds the listener; later calls do nothing.
            val sharedInstance = CastContext.getSharedInstance()
            if (sharedInstance == null) {
                StrictModeUtil.relaxStrictMode {
                    try {
                        // Any failure is logged and leaves the listener unregistered.
                        CastContext.getSharedInstance(ApplicationUtility.getApplicationContext()).sessionManager.addSessionManagerListener(
                            castListener, CastSession::class.java
                        )
                    } catch (e: Exception) {
                        Log.e("CastManager", "Error initialising Cast context shared instance", e)
                    }
                }
            }
        }
    }

    fun release() {
        if (isGooglePlayservicesAvailable()) {
            // Stops the remote media first, then ends the session; passing true also asks the
            // receiver to stop casting.
            launch(Dispatchers.Main + defaultErrorHandler) {
                CastContext.getSharedInstance()?.sessionManager?.let {
                    it.currentCastSession?.remoteMediaClient?.stop()
                    it.endCurrentSession(true)
                }
            }
        }
    }

    fun setDoOnCastStart(doOnCastStart: () -> Unit) {
        this.doOnCastStart = doOnCastStart
    }

    fun setDoOnCastEnded(doOnCastEnded: () -> Unit) {
        this.doOnCastEnded = doOnCastEnded
    }

    fun setDoOnTrackCompleted(doOnTrackCompleted: () -> Unit) {
        this.doOnTrackCompleted = doOnTrackCompleted
    }

    fun setDoOnSeekCompleted(doOnSeekCompleted: () -> Unit) {
        this.doOnSeekCompleted = doOnSeekCompleted
    }

    fun setDoOnPrepared(doOnPrepared: () -> Unit) {
        this.doOnPrepared = doOnPrepared
    }

    override fun play(trackInfo: TrackInfo, startPosition: Int, startPlaying: Boolean) {
        startCasting(trackInfo, startPosition, startPlaying)
        TrackerUtility.sendEvent("Audio Player", "Broadcast Audio")
    }

    override fun setPlaybackSpeed(speed: Float) {
        launch(Dispatchers.Main + defaultErrorHandler) {
            castClient()?.let {
                it.setPlaybackRate(speed.toDouble())
                // A rate change also resumes a paused stream.
                if (it.isPaused) {
                    it.play()
                }
            }
        }
    }

    override fun isPlaying(): Boolean {
        return castClient()?.isPlaying ?: false
    }

    override fun pause() {
        castClient()?.pause()
    }

    override fun getCurrentPosition(): Int {
        // Reads the cached listener value rather than the client, so it answers even without a
        // session.
        return position.toInt()
    }

    override fun getDuration(): Int {
        // Returns 1 rather than 0 when no session is connected.
        return (castClient()?.streamDuration)?.toInt() ?: 1
    }

    override fun seekTo(msec: Int) {
        launch(Dispatchers.Main + defaultErrorHandler) {
            // A seek can move back from the end, so the end is reported again.
            trackCompletedReported = false
            // RESUME_STATE_PLAY makes the receiver play after the seek even if it was paused; the
            // callback runs on any result, not only success.
            castClient()?.seek(MediaSeekOptions.Builder()
                    .setPosition(msec.toLong())
                    .setResumeState(MediaSeekOptions.RESUME_STATE_PLAY)
                    .setCustomData(null)
                    .build())
                    ?.setResultCallback { doOnSeekCompleted?.invoke() }
        }
    }

    private fun startCasting(trackInfo: TrackInfo, currentPosition: Int, startPlaying: Boolean) {
        // The request is built in this scope's default context, and only the client calls move to
        // the main thread.
        launch(defaultErrorHandler) {
            val mediaLoadRequestData = MediaLoadRequestData.Builder()
                    .setMediaInfo(trackInfo.toMediaInfo())
                    .setAutoplay(startPlaying)
                    .setCurrentTime(currentPosition.toLong())
                    .setQueueData(null)
                    .build()

            launch(Dispatchers.Main) {
                val client = this@CastManager.castClient()
                // Cleared before the load so the new track can report its own end.
                trackCompletedReported = false
                client?.load(mediaLoadRequestData)
                        ?.setResultCallback { doOnPrepared?.invoke() }
                // Added after the load is queued; the 1000 ms interval matches the one-second end
                // window in the listener.
                this@CastManager.castClient()?.addProgressListener(progressListener, 1000)
            }
        }
    }

    private fun TrackInfo.toMediaInfo(): MediaInfo {
        val castMetadata = toCastMediaMetadata()

        // Sends the audio URL as a buffered stream with the MPEG audio content type and the
        // track's own duration.
        return MediaInfo.Builder(audioUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(MPEG_AUDIO_TYPE)
                .setStreamDuration(durationMilliseconds.toLong())
                .setMetadata(castMetadata)
                .build()
    }

    // Shows track title, album and image.
    private fun TrackInfo.toCastMediaMetadata(): MediaMetadata {
        val
        // The track title goes under the chapter key and the album title under the main title key.
        metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
        metadata.putString(MediaMetadata.KEY_CHAPTER_TITLE, trackTitle)
        metadata.putString(MediaMetadata.KEY_TITLE, albumTitle)
        metadata.addImage(WebImage(Uri.parse(albumArtUrl)))
        // Converts the zero-based index to a one-based number, e.g. index 0 becomes track 1.
        metadata.putInt(MediaMetadata.KEY_TRACK_NUMBER, trackIndex + 1)
        return metadata
    }

    private fun isGooglePlayservicesAvailable(): Boolean {
        if (googlePlayServicesAvailable == null) {
            // A check that throws counts as unavailable and is cached as well, so it is never
            // retried.
            googlePlayServicesAvailable = try {
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ApplicationUtility.getApplicationContext()) == ConnectionResult.SUCCESS
            } catch (e: Exception) {
                Log.e("CastManager", "Error checking Google Play Services", e)
                false
            }
        }
        return googlePlayServicesAvailable!!
    }

    /**
     * Null when Play Services is missing, no Cast context exists, or no session is connected.
     */
    private fun castClient() = if (isGooglePlayservicesAvailable()) CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient else null

    private val MPEG_AUDIO_TYPE = MediaType.MPEG_AUDIO.toString()
}
