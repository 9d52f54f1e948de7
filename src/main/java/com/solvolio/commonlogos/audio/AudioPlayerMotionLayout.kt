/*
 * Hosts the audio player as a MotionLayout that moves between compact, medium and fullscreen
 * constraint sets and sends control taps to the shared AudioController. On attach it binds the
 * views and registers AudioPlayerReceiver for playback broadcasts and
 * AudioPlayerTransitionListener for state changes. Both helpers call back into its internal
 * members to refresh controls, save the size and show or hide the player. Child taps do not use
 * the children's own listeners: the release point is hit-tested against clickableMap. The chosen
 * compact or medium size and the open flag are kept in AudioPreferences, and the class also acts
 * as the view for AudioDownloadPresenter.
 */
package com.solvolio.commonlogos.audio

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment

import com.solvolio.architecture.SinaiLock
import com.solvolio.architecture.Subscription
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.OurAppLifecycleObserver
import com.solvolio.commonlogos.audio.cast.CastManager
import com.solvolio.commonlogos.databinding.AudioPlayerBinding
import com.solvolio.commonlogos.homepage.view.cardview.loadResourceImage
import com.solvolio.commonlogos.resourcedownload.DownloadDialogFactory
import com.solvolio.commonlogos.resourceinfo.view.ResourceInfoFragment
import com.solvolio.commonlogos.versepicker.VersePickerScreen
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.KeyLinkError
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.digitallibrary.LogosResource
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourcePosition
import com.solvolio.digitallibrary.ResourcePreferences
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.MediaUtility
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlService

import kotlin.math.abs

@Suppress("PrivatePropertyName")
class AudioPlayerMotionLayout : MotionLayout, IAudioDownloadView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    companion object {

        /*
            Restarts the last media resource if the audio player was open
            when the app closed.
         */
        fun restartIfAudioWasPlaying() {
            // Check if AudioPlayer was open and nothing is currently loaded
            if (AudioPreferences.audioPlayerWasOpen && AudioController.getInstance().currentAudioDataSource == null) {
                val audioResourceId = AudioPreferences.audioResourceId
                val mediaPosition = AudioPreferences.getLastPosition(audioResourceId)
                val startMilliseconds = AudioPreferences.getStartMilliseconds(audioResourceId)

                // A resume needs both the saved media position and the resource id; if either is
                // missing, no navigation is requested and the player stays empty.
                if (mediaPosition != null && audioResourceId != null) {
                    // The saved position is turned back into its string form and paired with the
                    // stored start offset. The second argument is false here, whereas the
                    // verse-picker path in requestNavigation(ResourcePosition) passes true.
                    val audioRequest: IAudioRequest =
                            MediaResourceAudioRequest(
                                    mediaPosition.saveToString(),
                                    false,
                                    startMilliseconds,
                                    false
                            )

                    val audioDataSource: AudioDataSource =
                            MediaResourceAudioDataSource(audioResourceId)
                    AudioController.getInstance().requestNavigation(audioDataSource, audioRequest)
                }
            }
        }
    }


    /**
     * State id the layout last settled in. restoreSize sets it when jumping, and the transition
     * listener sets it on every completed transition. It is null until one of those runs, and
     * onTouchEvent uses it to decide where an interrupted drag should land.
     */
    internal var beforeTransitionState: Int? = null

    /**
     * True while a gesture that began inside audioBackground is in progress. It is set on the
     * first non-release event and cleared on ACTION_UP or ACTION_CANCEL. While it is true, the
     * transition listener leaves size saving and workspace controls to onTouchEvent.
     */
    internal var hasTouchStarted = false
    /**
     * Tap-candidate flag. It is raised on ACTION_DOWN and dropped by a move beyond the slop, by a
     * cancel, or by the release itself.
     */
    private var childViewClicked = false

    /**
     * Down-event coordinates, used to measure how far the finger has moved before release.
     */
    private var startX = 0F
    private var startY = 0F

    /**
     * Mirrors the last value passed to forcePlayerCompact. While it is true, expandOrCollapse does
     * nothing and onTouchEvent consumes touches that started on the player.
     */
    private var forceCompact = false
    /**
     * Result of the last connectScrubber call. refreshState retries the connection while this is
     * false, and detach resets it.
     */
    private var scrubberConnected = false

    /*
        OnTouchListener interface for the main motionlayout; this is where
        click events on child views are dispatched
     */
    @SuppressLint("ClickableViewAccessibility")
    private val motionLayoutTouchListener = OnTouchListener { _, event ->
        when (event.action) {
            // Starting a new gesture makes it a tap candidate until it moves too far.
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                childViewClicked = true
            }
            MotionEvent.ACTION_UP -> {
                /*
                    Using inViewInBounds to call the appropriate
                    function on child view click
                 */
                if (hasTransitionCompleted && childViewClicked) {
                    for ((view, clickEvent) in clickableMap) {
                        if ((view.visibility == VISIBLE) && inViewInBounds(view, event.x.toInt(), event.y.toInt())) {
                            clickEvent.invoke()
                            break
                        }
                    }
                }
                childViewClicked = false
            }
            MotionEvent.ACTION_MOVE -> {
                val lengthX = abs(startX - event.x)
                val lengthY = abs(startY - event.y)
                // Example: a down at (100, 100) followed by a move to (130, 105) gives lengthX 30,
                // which is more than 25, so the gesture no longer counts as a tap.
                if ((lengthX > 25f) || (lengthY > 25f)) {
                    childViewClicked = false
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                childViewClicked = false
            }
        }
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs
        // and dragging keeps working.
        false
    }

    /**
     * One receiver per instance. It is registered in onAttachedToWindow and unregistered in
     * onDetachedFromWindow.
     */
    private val receiver: BroadcastReceiver = AudioPlayerReceiver(this)

    private val transitionListener = AudioPlayerTransitionListener(this)

    /**
     * Maps state ids to the names stored in AudioPreferences and sent with tracker events. Any
     * state id outside this map looks up to null.
     */
    private val stateIdToNameMap = mapOf(
        R.id.compact to "Compact",
        R.id.medium to "Medium",
        R.id.fullscreen to "Fullscreen"
    )

    private lateinit var audioController: AudioController
    private var backButtonSubscription: Subscription? = null
    private var resourceId: String? = null
    /**
     * Assigned in onAttachedToWindow; the receiver, the transition listener and most members here
     * read it, so they depend on the view having been attached.
     */
    lateinit var binding: AudioPlayerBinding

    /**
     * Filled on attach with each tap target and its action; the touch listener searches it on
     * release.
     */
    private val clickableMap = mutableMapOf<View, () -> Unit>()

    /**
     * Reused by onTouchEvent for the background hit test instead of allocating a Rect per event.
     */
    private val viewRect = Rect()

    /**
     * Cleared by the transition listener when a transition starts or progresses, and set again on
     * completion. It gates tap dispatch, touch settling and full-size requests.
     */
    internal var hasTransitionCompleted = true

    /**
     * Updated from the PLAYBACK_SPEED_CHANGED broadcast. The speed dialog opens on this value and
     * compares the selection against it.
     */
    internal var playbackSpeed = 1f

    private val defaultAudioPlayerSize: Int = R.id.compact
    /**
     * State captured when a small display turns to landscape; it is restored when the display
     * returns to portrait.
     */
    private var portraitPlayerSize: Int = defaultAudioPlayerSize

    /**
     * Surface resource ids for which openTableOfContents limits the verse picker to a fixed
     * reference range.
     */
    private val filteredReferenceList = listOf("LLS:LEB", "LLS:1.0.41")

    private val downloadPresenter = AudioDownloadPresenter(this)

    /**
     * Resolves a reference string from the verse picker to an offset in its resource and asks the
     * controller for read-along playback there. It returns silently if the string does not parse
     * or lacks a resource id or reference. It also returns silently if the resource does not open
     * as a LogosResource, or if key-linking fails or yields no start position.
     */
    private fun requestNavigation(audioDataSource: AudioDataSource, referenceString: String) {
        val uri: LogosResUri? = LogosResUri.tryCreate(referenceString)
        if ((uri == null) || (uri.resourceId == null)) {
            return
        }

        if (uri.reference == null) {
            return
        }

        val resourceId = uri.resourceId
        // Opening the resource and key-linking both run under the lock for that resource id. `use`
        // releases the lock even if one of those calls throws.
        val lock = SinaiLock.lock(resourceId)

        lock.use {
            val openResourceResult =
                    LogosServices.getOpenResourceHelper().openResource(uri.resourceId, false)

            val resource = openResourceResult as? LogosResource

            if (resource != null) {
                val keyLinkRequest =
                        KeyLinkRequest(uri.reference, resource, true, false, resource)

                val keyLinkManager =
                        LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                val keyLinkResponse = keyLinkManager.keyLink(keyLinkRequest)

                if ((keyLinkResponse != null) && (keyLinkResponse.error == KeyLinkError.SUCCESS) &&
                        (keyLinkResponse.textRange != null)) {
                    val start = keyLinkResponse.textRange.start
                    if (start != null) {
                        // The indexed start offset of the key-linked text range becomes the
                        // read-along target.
                        val readAlongRequest = ReadAlongAudioRequest(
                                start.indexedOffset,
                                true
                        )
                        audioController.requestNavigation(audioDataSource, readAlongRequest)
                    }
                }
            }
        }
    }

    /**
     * Sets up everything that onDetachedFromWindow tears down: the receiver, the transition
     * listener and the back-button subscription. The controller is fetched first because
     * refreshState and the click actions rely on the field.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        audioController = AudioController.getInstance()

        // Jumps without animation to the saved compact or medium size before any view wiring, so
        // the player never animates in from a default state.
        restoreSize(true)

        binding = AudioPlayerBinding.bind(this)

        val intentFilter = IntentFilter("com.solvolio.action.BUFFER_STATE_CHANGED")
        intentFilter.addAction("com.solvolio.action.METADATA_UPDATED")
        intentFilter.addAction("com.solvolio.action.PLAYBACK_SPEED_CHANGED")
        intentFilter.addAction("com.solvolio.action.STATE_CHANGED")
        intentFilter.addAction("com.solvolio.action.TRACK_CHANGED")
        intentFilter.addAction("OverrideAudioTitle")
        intentFilter.addAction("AudioFinished")
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(context, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        setTransitionListener(transitionListener)
        binding.audioMotionLayout.setOnTouchListener(motionLayoutTouchListener)
        binding.mediaScrubber.setOnTouchListener { _, _ ->
            /*
                If player is fullscreen, allow touches on mediaScrubber.
                This is to prevent touching mediaScrubber on minimized player.
             */
            currentState != R.id.fullscreen
        }
        // Several views share one action; for example, both play buttons toggle playback.
        // trackTitle and albumTitle pass false, so tapping them expands a smaller player but never
        // collapses a fullscreen one.
        clickableMap.putAll(
                mapOf(
                        binding.minimizeButton to { restoreSize() },
                        binding.topSpace to { expandOrCollapse() },
                        binding.dragHandle to { expandOrCollapse() },
                        binding.closeButton to { closePlayer() },
                        binding.resourceInfo to { openResourceInfo() },
                        binding.trackTitle to { expandOrCollapse(false) },
                        binding.albumTitle to { expandOrCollapse(false) },
                        binding.skipBackButton to { skipBackListener() },
                        binding.compactSeekBackIncrementButton to { seekBackIncrementListener() },
                        binding.mediumSeekBackIncrementButton to { seekBackIncrementListener() },
                        binding.compactPlayButton to { playPauseButtonListener() },
                        binding.mediumPlayButton to { playPauseButtonListener() },
                        binding.skipForwardButton to { skipForwardListener() },
                        binding.seekForwardIncrementButton to { seekForwardIncrementListener() },
                        binding.playbackSpeedButton to { changePlaybackSpeedListener() },
                        binding.playbackSpeedFullScreenButton to { changePlaybackSpeedListener() },
                        binding.playbackSpeedFullScreenText to { changePlaybackSpeedListener() },
                        binding.tableOfContentsButton to { openTableOfContents() },
                        binding.tableOfContentsText to { openTableOfContents() },
                        binding.speakerVoiceButton to { speakerVoiceSettings() },
                        binding.speakerVoiceText to { speakerVoiceSettings() },
                        binding.translationButton to { changeTranslation() },
                        binding.translationText to { changeTranslation() },
                        binding.downloadButton to { downloadAudio() }
                )
        )

        // On the first attach resourceId may still be null. In that case the catalog lookup finds
        // nothing until METADATA_UPDATED or TRACK_CHANGED calls updatedResourceId.
        hideViews()

        // The connection can fail here; refreshState tries again while scrubberConnected is false.
        scrubberConnected = audioController.connectScrubber(
                binding.timeElapsed, binding.timeRemaining, binding.mediaScrubber
        )

        setPlaybackSpeedButtonResourceForPlaybackSpeed(audioController.playbackSpeed)

        CastManager.prepareCastButton(binding.castButton)

        // The back handler is subscribed here only when the player is already showing; otherwise
        // animateEntry subscribes it when the player appears.
        if (visibility == VISIBLE) {
            configureBackButton()
        }
        // Brings visibility in line with whatever the controller is doing at the moment of attach.
        showOrHideAudioPlayer()
        downloadPresenter.setProgressMax()
    }

    /**
     * On small displays, turning to landscape saves the current state and forces compact. Turning
     * back to portrait returns to the saved state and re-enables the expanding transitions. On
     * other displays the state carries across rotation untouched.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (ApplicationUtility.isSmallDisplay()) {
            // For small devices force player compact and disable fullscreen transition in landscape
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                portraitPlayerSize = currentState
                forcePlayerCompact(true)
            } else {
                transitionToState(portraitPlayerSize)
                forcePlayerCompact(false)
            }
        }
    }

    /**
     * Reverses onAttachedToWindow. scrubberConnected is cleared so that the next refreshState
     * reconnects the scrubber views.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        context.unregisterReceiver(receiver)
        scrubberConnected = false

        removeTransitionListener(transitionListener)
        unconfigureBackButton()
    }

    /**
     * refreshState runs only when the value actually changes, and before the new visibility is
     * applied, so the controls are current by the time the player is drawn.
     */
    override fun setVisibility(visibility: Int) {
        if (this.visibility != visibility) {
            refreshState()
        }

        super.setVisibility(visibility)
    }

    /**
     * Decides both whether MotionLayout receives the event and, on release, which state the player
     * settles into.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            /*
                Touch events are only processed when the touch starts
                inside the player background.
            */
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // At rest, meaning no transition is running and progress is exactly 0 or 1, a
                // release only saves the size and updates the workspace controls.
                if (hasTransitionCompleted && (progress == 0f || progress == 1f)) {
                    setAudioPlayerSize()
                    setControlsVisibility()
                } else {
                    /*
                        A touch that ends while a transition is still running settles
                        the player into the nearest state.
                    */
                    if (beforeTransitionState == R.id.fullscreen) {
                        // Example: when dragging away from fullscreen, a release at progress 0.9
                        // falls back to medium, while a release at 0.97 snaps back to fullscreen.
                        if (progress < 0.95) {
                            transitionToState(R.id.medium)
                        } else {
                            transitionToState(R.id.fullscreen)
                        }
                    } else if (beforeTransitionState == R.id.medium || beforeTransitionState == R.id.compact) {
                        // From medium or compact, only a drag heading to fullscreen is settled
                        // here. Past 0.05 it goes to fullscreen; otherwise it goes to medium, so a
                        // compact player released at 0.03 ends in medium. Drags toward any other
                        // end state are left to MotionLayout.
                        if (endState == R.id.fullscreen) {
                            if (progress > 0.05) {
                                transitionToState(R.id.fullscreen)
                            } else {
                                transitionToState(R.id.medium)
                            }
                        }
                    } else {
                        // With no recorded start state, the release is passed straight to
                        // MotionLayout.
                        hasTouchStarted = false
                        return super.onTouchEvent(event)
                    }
                }

                hasTouchStarted = false
                return super.onTouchEvent(event)
            }
            else -> {
                // The first event of a gesture decides whether it counts: it must fall inside
                // audioBackground's hit rect. In fullscreen, a touch that starts outside is
                // consumed here and never reaches MotionLayout.
                if (!hasTouchStarted) {
                    binding.audioBackground.getHitRect(viewRect)
                    hasTouchStarted = viewRect.contains(event.x.toInt(), event.y.toInt())

                    if (!hasTouchStarted && currentState == R.id.fullscreen) {
                        return true
                    }
                }
            }
        }

        // While the size is forced, touches that started on the player are consumed
        return if (forceCompact) {
            hasTouchStarted || super.onTouchEvent(event)
        } else {
            // A gesture that started outside the background is reported as not consumed and
            // MotionLayout never sees it. For one that started inside, MotionLayout's own result
            // is returned.
            hasTouchStarted && super.onTouchEvent(event)
        }
    }

    override fun setDownloadButtonVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the download button's space in the layout.
        // setViewVisibility then pairs it with VISIBILITY_MODE_IGNORE in all three sets.
        val visibility = if (visible) VISIBLE else INVISIBLE

        setViewVisibility(binding.downloadButton, visibility)
        setViewVisibility(binding.downloadProgressIndicator, visibility)
    }

    override fun setDownloadProgress(progress: Float) {
        binding.downloadProgressIndicator.progress = progress
    }

    override fun setDownloadProgressMax(max: Float) {
        binding.downloadProgressIndicator.progressMax = max
    }

    /**
     * Confirming the dialog cancels the download for that resource; no listener is passed for the
     * other button.
     */
    override fun showCancelDialog(resourceId: String) {
        val cancelDialog = DownloadDialogFactory.getCancelDialog(
                context,
                { _, _ -> downloadPresenter.cancelDownload(resourceId) },
                null
        )

        cancelDialog.show()
    }

    override fun showDownloadDialog(resourceId: String, hasBaggage: Boolean, baggageSizeBytes: Long) {
        val downloadDialogBuilder = DownloadDialogFactory.getDownloadWarningDialogBuilder(
                context,
                resourceId,
                { _, _ -> downloadPresenter.startDownload(resourceId) },
                hasBaggage,
                baggageSizeBytes
        )

        // When the factory returns no builder, the download starts without asking the user.
        if (downloadDialogBuilder != null) {
            downloadDialogBuilder.create().show()
        } else {
            downloadPresenter.startDownload(resourceId)
        }
    }

    /**
     * Moves to the saved compact or medium size. The jump variant, used on attach, sets
     * beforeTransitionState directly. The animated variant leaves that to the transition
     * listener's completion callback.
     */
    private fun restoreSize(jumpToTransition: Boolean = false) {
        if (jumpToTransition) {
            getAudioPlayerSize().also {
                jumpToState(it)
                beforeTransitionState = it
            }
        } else {
            transitionToState(getAudioPlayerSize())
        }
    }

    /**
     * Shows the player when it is hidden and the controller is loading, playing or started, and
     * hides it once the controller is stopped; otherwise nothing changes. The local controller
     * shadows the lateinit field, so this method works without relying on attach.
     */
    internal fun showOrHideAudioPlayer() {
        val audioController = AudioController.getInstance()

        if (visibility != VISIBLE &&
            (audioController.isLoading || audioController.isPlaying || audioController.isStarted)) {
            // Metadata is requested only while the app is in the foreground.
            if (OurAppLifecycleObserver.isAppInForeground()) {
                audioController.requestMetadata()
            }

            animateEntry()
        } else if (visibility == VISIBLE && audioController.isStopped) {
            animateExit()
        }
    }

    /**
     * Re-syncs the controls with the controller. It retries the scrubber connection, disables
     * transport buttons while loading and swaps the play/pause icon. Seek bar and time labels
     * follow the data source only in fullscreen, while the track-skip buttons follow it in every
     * state. With no data source loaded, those visibilities are left as they were.
     */
    internal fun refreshState() {
        if (!scrubberConnected) {
            scrubberConnected = audioController.connectScrubber(
                    binding.timeElapsed, binding.timeRemaining, binding.mediaScrubber
            )
        }

        updateControlsEnabled(audioController.isLoading)
        updatePlayPauseButton(audioController.isPlaying)

        val dataSource = audioController.currentAudioDataSource

        dataSource?.apply {
            if (currentState == R.id.fullscreen) {
                binding.mediaScrubber.visibility = if (showSeekBar()) VISIBLE else GONE
                binding.timeElapsed.visibility = if (showSeekBar()) VISIBLE else GONE
                binding.timeRemaining.visibility = if (showSeekBar()) VISIBLE else GONE
            }
            binding.skipForwardButton.visibility =
                    if (showTrackNavigation()) VISIBLE else GONE

            binding.skipBackButton.visibility =
                    if (showTrackNavigation()) VISIBLE else GONE
        }

        // A read-along Bible passes false and switches the seek controls to verse steps; every
        // other source passes true and uses seconds.
        setSeekIncrementInterval(isReadAlongBible().not())
    }

    /**
     * A null id, for example from a missing broadcast extra, is ignored and keeps the previous
     * cover and id. resourceId must be assigned before hideViews and onResourceLoaded, because
     * both read it.
     */
    internal fun updatedResourceId(newResourceId: String?) {
        if (newResourceId != null) {
            setResourceCover(newResourceId)
            resourceId = newResourceId
            setAudioResourceId(newResourceId)

            hideViews()

            downloadPresenter.onResourceLoaded(resourceId)
        }
    }

    /**
     * Chooses the visibility of the speaker and translation controls from the catalog type of
     * resourceId. Media resources get GONE in every constraint set. For other resources, or when
     * the catalog returns no info, the controls are VISIBLE if the player is fullscreen at call
     * time and INVISIBLE otherwise.
     */
    private fun hideViews() {
        // Determine which views should be shown based on resource type
        val resourceId = resourceId
        val resourceInfo = LogosServices.getLibraryCatalog()
            .getResourceInfo(resourceId, ResourceFieldSet(ResourceField.TYPE))

        /*
            Hide speaker and translation controls for media resources
         */
        if (resourceInfo != null && IResourceInfoUtility.isMediaResourceType(resourceInfo)) {
            setViewVisibility(binding.speakerVoiceButton, View.GONE)
            setViewVisibility(binding.speakerVoiceText, View.GONE)
            setViewVisibility(binding.translationButton, View.GONE)
            setViewVisibility(binding.translationText, View.GONE)
            setChainStyle(binding.tableOfContentsButton, ConstraintSet.CHAIN_SPREAD)
        } else {
            /*
                Hide speaker and translation buttons in medium size and compact size
             */
            val showMediaButton =
                if (currentState == R.id.fullscreen) {
                    VISIBLE
                } else {
                    INVISIBLE
                }

            // VISIBILITY_MODE_NORMAL is passed explicitly so the chosen visibility is honoured by
            // the constraint sets, not ignored like the default for hidden views.
            setViewVisibility(
                binding.speakerVoiceButton,
                showMediaButton,
                setVisibilityMode = ConstraintSet.VISIBILITY_MODE_NORMAL
            )
            setViewVisibility(
                binding.speakerVoiceText,
                showMediaButton,
                setVisibilityMode = ConstraintSet.VISIBILITY_MODE_NORMAL
            )
            setViewVisibility(
                binding.translationButton,
                showMediaButton,
                setVisibilityMode = ConstraintSet.VISIBILITY_MODE_NORMAL
            )
            setViewVisibility(
                binding.translationText,
                showMediaButton,
                setVisibilityMode = ConstraintSet.VISIBILITY_MODE_NORMAL
            )
            setChainStyle(binding.tableOfContentsButton, ConstraintSet.CHAIN_SPREAD)
        }
    }

    /**
     * Stops playback and closes the download presenter before the exit animation. The saved open
     * flag is cleared only when that animation ends.
     */
    private fun closePlayer() {
        audioController.requestStop()
        downloadPresenter.close()
        animateExit()
    }

    /**
     * Ignored while the player is forced compact. Medium and compact both expand to fullscreen,
     * while fullscreen collapses to the saved size only when clickableInFullscreen is true.
     */
    private fun expandOrCollapse(clickableInFullscreen: Boolean = true) {
        if (!forceCompact) {
            when (currentState) {
                R.id.fullscreen -> {
                    if (clickableInFullscreen) {
                        restoreSize()
                    }
                }
                R.id.medium -> {
                    transitionToState(R.id.fullscreen)
                }
                R.id.compact -> {
                    transitionToState(R.id.fullscreen)
                }
                else -> {
                    Log.d("AudioPlayerMotionLayout", "Audio Player size not handled.")
                }
            }
        }
    }

    private fun updateControlsEnabled(isLoading: Boolean) {
        binding.mediumPlayButton.isEnabled = isLoading.not()
        binding.compactPlayButton.isEnabled = isLoading.not()
        binding.seekForwardIncrementButton.isEnabled = isLoading.not()
        binding.compactSeekBackIncrementButton.isEnabled = isLoading.not()
        binding.mediumSeekBackIncrementButton.isEnabled = isLoading.not()
        binding.skipForwardButton.isEnabled = isLoading.not()
        binding.skipBackButton.isEnabled = isLoading.not()
    }

    private fun updatePlayPauseButton(isPlaying: Boolean) {
        if (isPlaying) {
            binding.mediumPlayButton.setImageResource(R.drawable.ic_audio_pause)
            binding.compactPlayButton.setImageResource(R.drawable.ic_audio_pause)
        } else {  // Show play
            binding.mediumPlayButton.setImageResource(R.drawable.ic_audio_play)
            binding.compactPlayButton.setImageResource(R.drawable.ic_audio_play)
        }
    }

    /**
     * 1× and 2× come from string resources. Any other speed is shown as the float followed by a
     * multiplication sign, so 1.5f shows as "1.5×" and 0.75f as "0.75×".
     */
    internal fun setPlaybackSpeedButtonResourceForPlaybackSpeed(playbackSpeed: Float) {
        val text = when (playbackSpeed) {
            1f -> resources.getString(R.string.audio_playback_speed_1_0)
            2f -> resources.getString(R.string.audio_playback_speed_2_0)
            else -> "${playbackSpeed}\u00D7"
        }

        binding.playbackSpeedButton.text = text
        binding.playbackSpeedFullScreenButton.text = text
    }

    /**
     * Passing true shows the seconds label together with the increment texts. Passing false shows
     * the verse label and hides the increment texts with INVISIBLE, so the row keeps their space.
     */
    private fun setSeekIncrementInterval(seconds: Boolean) {
        if (seconds) {
            binding.seekBackText.text = resources.getString(R.string.audio_seek_back_seconds)
            binding.seekForwardText.text = resources.getString(R.string.audio_seek_back_seconds)
            setViewVisibility(binding.mediumSeekBackIncrementText, View.VISIBLE)
            setViewVisibility(binding.seekForwardIncrementText, View.VISIBLE)
        } else {
            binding.seekBackText.text = resources.getString(R.string.audio_seek_back_verse)
            binding.seekForwardText.text = resources.getString(R.string.audio_seek_back_verse)
            setViewVisibility(binding.mediumSeekBackIncrementText, View.INVISIBLE)
            setViewVisibility(binding.seekForwardIncrementText, View.INVISIBLE)
        }
    }

    private fun setResourceCover(resourceId: String) {
        loadResourceImage(resourceId, binding.coverImageView)
    }

    /**
     * Settling in fullscreen hides the workspace controls. When the recorded start state is
     * fullscreen and the player is now elsewhere, they are shown again. Any other combination
     * leaves them unchanged.
     */
    internal fun setControlsVisibility() {
        when {
            currentState == R.id.fullscreen -> {
                WorkspaceControlService.get(context)?.hide()
            }
            beforeTransitionState != null && beforeTransitionState == R.id.fullscreen -> {
                WorkspaceControlService.get(context)?.show()
            }
            else -> {
            }
        }
    }

    /**
     * Uses the same test as onConfigurationChanged: a small display in landscape.
     */
    internal fun shouldForcePlayerCompact() =
            ApplicationUtility.isSmallDisplay() && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * While forced, the compact-to-medium and medium-to-fullscreen transitions are disabled so
     * drags cannot expand the player. A transition id that getTransition cannot find is simply
     * skipped. Passing false re-enables both transitions without changing the current state.
     */
    internal fun forcePlayerCompact(forceCompact: Boolean) {
        if (forceCompact) transitionToState(R.id.compact)
        getTransition(R.id.compact_to_medium)?.setEnabled(!forceCompact)
        getTransition(R.id.medium_to_fullscreen)?.setEnabled(!forceCompact)
        this.forceCompact = forceCompact
    }

    /**
     * Only compact and medium are saved, so fullscreen is never persisted and a restore always
     * lands on one of the two smaller sizes.
     */
    internal fun setAudioPlayerSize() {
        if (currentState == R.id.medium || currentState == R.id.compact) {
            stateIdToNameMap[currentState]?.let { AudioPreferences.setAudioPlayerSize(it) }
        }
    }

    /**
     * Reverse lookup of the saved name: "Medium" returns R.id.medium, and a missing or unknown
     * name falls back to compact.
     */
    private fun getAudioPlayerSize(): Int {
        val size = AudioPreferences.audioPlayerSize
        val state = stateIdToNameMap.filterValues { it == size }
        return state.keys.firstOrNull() ?: defaultAudioPlayerSize
    }

    private fun setAudioPlayerOpen(open: Boolean) {
        AudioPreferences.setAudioPlayerOpen(open)
    }

    private fun setAudioResourceId(resourceId: String) = AudioPreferences.setAudioResourceId(resourceId)

    /**
     * Returns true only for a read-along source whose surface resource the catalog reports as a
     * Bible. Any other source, a missing source or a missing catalog entry gives false.
     */
    private fun isReadAlongBible(): Boolean {
        val dataSource: ReadAlongAudioDataSource = audioController.currentAudioDataSource as? ReadAlongAudioDataSource
                ?: return false

        return LogosServices.getLibraryCatalog()
                .getResourceInfo(dataSource.surfaceResourceId, ResourceFieldSet(ResourceField.TYPE))
                ?.let { IResourceInfoUtility.isBible(it) } ?: false
    }

    /**
     * getHitRect reports coordinates in the view's parent, so the event's x and y must be
     * expressed in that same parent's coordinates.
     */
    private fun inViewInBounds(view: View, x: Int, y: Int): Boolean {
        val outRect = Rect()
        view.getHitRect(outRect)
        return outRect.contains(x, y)
    }

    /**
     * Without an explicit mode, INVISIBLE and GONE get VISIBILITY_MODE_IGNORE and VISIBLE gets
     * VISIBILITY_MODE_NORMAL. A mode other than those two constants falls back to the same rule.
     * The chosen mode is written into each selected constraint set for the view's id, and the
     * view's own visibility is set last.
     */
    private fun setViewVisibility(
            view: View,
            visibility: Int = View.INVISIBLE,
            setCompactConstraint: Boolean = true,
            setMediumConstraint: Boolean = true,
            setFullConstraint: Boolean = true,
            setVisibilityMode: Int? = null
    ) {
        val visibilityMode = when (setVisibilityMode) {
            ConstraintSet.VISIBILITY_MODE_NORMAL,
            ConstraintSet.VISIBILITY_MODE_IGNORE -> {
                setVisibilityMode
            }
            else -> {
                if (visibility == View.INVISIBLE || visibility == View.GONE) {
                    ConstraintSet.VISIBILITY_MODE_IGNORE
                } else {
                    ConstraintSet.VISIBILITY_MODE_NORMAL
                }
            }
        }

        val compactConstraintSet = getConstraintSet(R.id.compact)
        val mediumConstraintSet = getConstraintSet(R.id.medium)
        val fullscreenConstraintSet = getConstraintSet(R.id.fullscreen)

        if (setCompactConstraint) {
            compactConstraintSet.getConstraint(view.id).propertySet.mVisibilityMode =
                    visibilityMode
        }

        if (setMediumConstraint) {
            mediumConstraintSet.getConstraint(view.id).propertySet.mVisibilityMode =
                    visibilityMode
        }

        if (setFullConstraint) {
            fullscreenConstraintSet.getConstraint(view.id)
                    .propertySet.mVisibilityMode = visibilityMode
        }

        view.visibility = visibility
    }

    /**
     * Applies the horizontal chain style to the chain that includes this view in all three
     * constraint sets, so the style holds in every player size.
     */
    private fun setChainStyle(view: View, chainStyle: Int) {
        val compactConstraintSet = getConstraintSet(R.id.compact)
        val mediumConstraintSet = getConstraintSet(R.id.medium)
        val fullscreenConstraintSet = getConstraintSet(R.id.fullscreen)

        compactConstraintSet.setHorizontalChainStyle(view.id, chainStyle)
        mediumConstraintSet.setHorizontalChainStyle(view.id, chainStyle)
        fullscreenConstraintSet.setHorizontalChainStyle(view.id, chainStyle)
    }

    /**
     * The start values, offset down by the player's height with alpha 0, are applied in
     * onAnimationStart, so the player slides up and fades in over 300 ms. The open flag is saved
     * and the hosting fragment is told if it implements IAudioPlayerOpened. The back handler
     * subscribes immediately rather than when the animation ends.
     */
    private fun animateEntry() {
        animate()
            .translationY(0f)
            .alpha(1f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    translationY = height.toFloat()
                    alpha = 0f
                    visibility = VISIBLE
                    setAudioPlayerOpen(true)

                    (findFragment<Fragment>() as? IAudioPlayerOpened)?.audioPlayerVisible(true)
                }
            })

        configureBackButton()
    }

    /**
     * Slides the player down by its height while fading it out. Visibility becomes GONE and the
     * open flag is cleared only when the animation ends, but the back handler is unsubscribed at
     * once.
     */
    internal fun animateExit() {
        animate()
            .translationY(height.toFloat())
            .alpha(0f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    visibility = GONE
                    setAudioPlayerOpen(false)

                    (findFragment<Fragment>() as? IAudioPlayerOpened)?.audioPlayerVisible(false)
                }
            })

        unconfigureBackButton()
    }

    /**
     * A tracker event is sent only when the chosen speed differs from the current one; the change
     * request is sent in either case.
     */
    private fun changePlaybackSpeedListener() {
        val dialog = PlaybackSpeedDialog(
            context,
            playbackSpeed
        ) { selectedSpeed ->
            if (playbackSpeed != selectedSpeed) {
                sendTrackerUtilityEvent("Change Audio Speed")
            }
            audioController.requestChangePlaybackSpeed(selectedSpeed)
        }

        dialog.show()
    }

    /**
     * The check runs before the toggle, so only a tap that starts playback is tracked.
     */
    private fun playPauseButtonListener() {
        if (!audioController.isPlaying) {
            sendTrackerUtilityEvent("Play Audio")
        }
        audioController.requestTogglePlayback()
    }

    /**
     * Does nothing until a resource id is known. The context must be an ApplicationActivity,
     * because the cast throws otherwise.
     */
    private fun openResourceInfo() {
        val resourceId = resourceId

        if (resourceId != null) {
            val resourceInfoFragment = ResourceInfoFragment.newInstance(resourceId)
            resourceInfoFragment.show(
                    (context as ApplicationActivity).supportFragmentManager,
                    "AudioPlayerMotionLayout"
            )

            sendTrackerUtilityEvent("Kebab Menu - Book Info")
        }
    }

    private fun skipBackListener() {
        audioController.requestSkipBackTrack()
    }

    private fun skipForwardListener() {
        audioController.requestSkipForwardTrack()
    }

    private fun seekBackIncrementListener() {
        audioController.requestSeekBackIncrement()
    }

    private fun seekForwardIncrementListener() {
        audioController.requestSeekForwardIncrement()
    }

    /**
     * Like changeTranslation below, this only records a tracker event.
     */
    private fun speakerVoiceSettings() = sendTrackerUtilityEvent("Change TTS Voice")

    private fun changeTranslation() = sendTrackerUtilityEvent("Change Translation")

    private fun downloadAudio() {
        // resourceId may still be null here; it is passed to the presenter unchanged.
        downloadPresenter.onDownloadClicked(resourceId)

        sendTrackerUtilityEvent("Downloaded Resource From Audio Player")
    }

    /**
     * Read-along sources open the picker on their surface resource, with a fixed filtered
     * reference for ids in filteredReferenceList. Other sources open it on the player's resourceId
     * without a filter.
     */
    private fun openTableOfContents() {
        val dataSource: AudioDataSource? = audioController.currentAudioDataSource

        // For the listed resources, limit the verse picker to the filtered reference range
        val filteredReference: String? = if (dataSource is ReadAlongAudioDataSource) {
            if (filteredReferenceList.contains(dataSource.surfaceResourceId)) {
                "bible.61.1.1-87.22.21"
            } else {
                null
            }
        } else {
            null
        }

        if (dataSource is ReadAlongAudioDataSource) {
            startVersePicker(dataSource.surfaceResourceId, filteredReference)
        } else {
            startVersePicker()
        }
    }

    /**
     * A null surface id is passed as an empty string. The picker screen is kept out of history,
     * and on a result it navigates back before handing the result to versePickerResult. If no
     * navigator or navigation can be built, a toast is shown instead.
     */
    private fun startVersePicker(
            surfaceResourceId: String? = resourceId,
            filteredReference: String? = null
    ) {
        val isBibleContext = true

        val screenSpec = VersePickerScreen(
                isBibleContext,
                surfaceResourceId ?: "",
                "",
                filteredReference
        )

        ScreenNavigator.get(context)
            ?.buildNavigation(screenSpec)
            ?.excludeFromHistory()
            ?.forResult {
                ScreenNavigator.get(context)?.goBack()
                versePickerResult(it)
            }
            ?.apply { go() }
            ?: run {
                Toast.makeText(context, R.string.navigation_failed, Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Nothing happens when no data source is loaded. A ResourcePosition takes the media path, and
     * anything else is cast to String for the reference path, so a null or other type throws.
     */
    private fun versePickerResult(result: Any?) {
        val dataSource: AudioDataSource? = audioController.currentAudioDataSource

        if (dataSource != null) {
            when (result) {
                is ResourcePosition -> {
                    requestNavigation(dataSource, result)
                }
                else -> {
                    requestNavigation(dataSource, result as String)
                }
            }
        }
    }

    /**
     * Resumes the article at its saved media position, restarting from 0 when MediaUtility reports
     * that position as the end of the media. Without media metadata for the article, no request is
     * made.
     */
    private fun requestNavigation(audioDataSource: AudioDataSource, resourcePosition: ResourcePosition) {
        val resource = resourcePosition.resource as? LogosResource ?: return
        val articleId = resource.articleNumberToArticleId(resourcePosition.articleNumber)
        val mediaMetadata = resource.loadMediaMetadataForArticleId(articleId, WorkState.NONE)
        var mediaPosition =
                ResourcePreferences(
                        LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()),
                        resource.resourceId
                ).getMediaPosition(articleId)
        if (mediaMetadata != null && MediaUtility.isMillisecondsAtEndOfMedia(mediaMetadata, mediaPosition)) {
            mediaPosition = 0
        }

        if (mediaMetadata != null) {
            val audioRequest: IAudioRequest = MediaResourceAudioRequest(
                    resourcePosition.saveToString(),
                    true,
                    mediaPosition,
                    false
            )

            audioController.requestNavigation(audioDataSource, audioRequest)
        }
    }

    /**
     * Subscribes at most once per subscription lifetime, and the activity must implement
     * IBackButtonHandler. In fullscreen a back press collapses to the saved size and reports it as
     * handled, and a long press is reported as handled with no action. In other states both return
     * false, leaving the press to other handlers.
     */
    private fun configureBackButton() {
        if (backButtonSubscription == null) {
            backButtonSubscription = (ContextUtility.getActivity(context) as IBackButtonHandler).addBackButtonListener(
                    object : IBackButtonListener {
                        override fun onBackPressed(): Boolean {
                            return when (currentState) {
                                R.id.fullscreen -> {
                                    restoreSize()
                                    true
                                }
                                else -> {
                                    false
                                }
                            }
                        }

                        override fun onBackLongPressed(): Boolean
                                = when (currentState) {
                            R.id.fullscreen -> {
                                true
                            }
                            else -> {
                                false
                            }

                        }
                    })
        }
    }

    /**
     * Safe to call repeatedly; with no subscription it only resets the field to null.
     */
    private fun unconfigureBackButton() {
        backButtonSubscription?.unsubscribe()
        backButtonSubscription = null
    }

    private fun sendTrackerUtilityEvent(action: String) {
        // The label is the current state's name, or null while the layout is in a state outside
        // stateIdToNameMap.
        TrackerUtility.sendEvent("Audio Player", action, "player", stateIdToNameMap[currentState])
    }
}
