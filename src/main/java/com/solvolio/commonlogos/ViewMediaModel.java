/*
 * Runs a full-screen viewer that shows either a still image (a resource image or a map image) or a
 * video (a resource video or a streaming URI). The constructor reads the launch Bundle and opens
 * the resource, then binds the activity's views. onStart runs a LoadMediaTask: its background step
 * picks the media source, and its post-execute step stores the bitmap, URI and metadata and calls
 * updateContents to switch layouts. During video playback, a timer refreshes the scrubber and time
 * labels every 500 ms, and playback events widen the watched span. On pause, or before another
 * article loads, that span is reported as read and the position is saved and broadcast.
 * attachActivity and releaseActivity let the model be detached from one activity and bound to
 * another; after close, guarded calls throw IllegalStateException.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.common.collect.Range;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility;
import com.solvolio.commonlogos.view.OurVideoView;
import com.solvolio.digitallibrary.DrmRestrictions;
import com.solvolio.digitallibrary.FavoritesManager;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.LogosResourceDisplayArticle;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.digitallibrary.ResourceBaggageManager;
import com.solvolio.digitallibrary.ResourceDisplayArticle;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourcePreferences;
import com.solvolio.digitallibrary.ResourceUtility;
import com.solvolio.digitallibrary.resourceviewtracking.ITrackedSegmentFilter;
import com.solvolio.digitallibrary.resourceviewtracking.TrackedSegmentInfo;
import com.solvolio.digitallibrary.web.PlacesService;
import com.solvolio.utility.ConnectivityUtility;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DelayedWorkingIndicator;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.MediaUtility;
import com.solvolio.utility.android.PermissionRequestHelper;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.SingleAsyncTaskRunner;

import java.io.Closeable;
import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click, touch, completion and error listener. The click handler serves the
 * three popup items, and any other clicked view toggles the metadata overlay.
 */
public final class ViewMediaModel implements Closeable, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener
{

    private AppModel m_appModel;
    private ViewMediaActivity m_activity;
    /**
     * Set by switchToImageView and cleared by switchToVideoView; it decides the share path, the
     * popup size and whether a fling may change articles.
     */
    private boolean m_isImageView;
    private TouchableImageView m_imageView;
    private OurVideoView m_videoView;
    private TextView m_errorMessage;
    /**
     * Non-null while a load is in flight; onPostExecute clears it and close cancels it, and
     * onStart uses it to avoid starting a second load.
     */
    private LoadMediaTask m_loadMediaTask;
    private LogosResource m_resource;
    private MediaMetadata m_metadata;
    private String m_resourceTitle;
    private Uri m_videoUri;
    /**
     * Starts true so the first video begins playing in updateContents; onPause overwrites it with
     * the player's actual state.
     */
    private boolean m_isVideoPlaying = true;
    /**
     * Milliseconds to seek to when the video is shown; 0 means no position was given, so
     * onPostExecute asks the stored preference where to resume.
     */
    private int m_videoPosition = 0;
    /**
     * Lower and upper ends, in milliseconds, of the played span, kept with min and max by playback
     * events and reset to 0 by resetVideoSegmentData before each new load.
     */
    private int m_earliestPositionMilliseconds;
    private int m_farthestPositionMilliseconds;
    private SeekBar m_mediaScrubber;
    private ImageButton m_playPauseButton;
    private TextView m_timeElapsed;
    private TextView m_timeRemaining;
    private View m_mediaControls;
    private Timer m_timer;
    private GestureDetector m_gestureDetector;
    /**
     * Set when an ACTION_DOWN closed the overlay's popup, so the tap that follows closes only the
     * popup and leaves the overlay as it is.
     */
    private boolean m_ignoreNextMetadataToggle;
    private MediaMetadataOverlayModel m_metadataOverlay;
    /**
     * Taken from the opened resource's type; it gates article navigation by fling and the loading
     * of article position, name and metadata.
     */
    private boolean m_isMediaResource;
    /**
     * Read from the "map" and "id" parameters of the LogosUri; a non-empty map id switches loading
     * to PlacesService and turns off fling navigation.
     */
    private String m_mapId;
    private String m_placeId;
    private Bitmap m_bitmap;
    private DelayedWorkingIndicator m_workingIndicator;
    /**
     * True from onPreExecute until a completed onPostExecute, and onTouch ignores all gestures
     * while it is set.
     */
    private boolean m_pendingDisplayModifyingWork;
    private String m_resourceId;
    private String m_mediaName;
    private ResourceDisplayArticle m_displayArticle;
    /**
     * Article whose media is shown; a fling clears it so the background step derives it again from
     * the new display article.
     */
    private String m_mediaArticleId;
    private ResourcePosition m_resourcePosition;
    private boolean m_closed;
    private String m_callerId;
    private String m_logosUri;
    private ImageButton m_showMediaViewPopupButton;
    private PopupWindow m_mediaViewPopupWindow;
    /**
     * Starts from the CanExportMedia extra (default true) and is cleared when DRM forbids copying
     * all images or printing all; it gates Share and Save.
     */
    private boolean m_canExportMedia;
    /**
     * These three are filled only when the Bundle carries a non-empty StreamingMediaUri, in which
     * case no resource is opened.
     */
    private MediaMetadata m_streamingMediaMetadata;
    private String m_streamingMediaUri;
    private String m_streamingMediaMainTitle;
    private PermissionRequestHelper m_permissionRequestHelper;
    /**
     * Tri-state: null means no preference, otherwise updateContents shows or hides the overlay to
     * match; releaseActivity records the current visibility here.
     */
    private Boolean m_initialMetadataVisible;
    /**
     * True only until the first updateContents, which shows the overlay once and arranges its
     * timed hide.
     */
    private boolean m_startHideOverlayCaller = true;
    private DispatcherCaller m_hideOverlayCaller;
    /**
     * Created in onPrepared for resource media and used by markVideoSegmentAsRead; it stays null
     * for streaming media, which blocks segment reporting.
     */
    private ITrackedSegmentFilter m_trackedSegmentFilter;
    /**
     * Created in the background load for media resources; it is required before playback positions
     * are read, stored or broadcast.
     */
    private ResourcePreferences m_resourcePreferences;


    /**
     * initializeFromBundle must run before attachActivity, which reads m_resource to show the
     * popup button. The overlay must exist before attachActivity forwards the activity to it.
     */
    public ViewMediaModel(ViewMediaActivity activity, Bundle savedInstanceState)
    {
        m_appModel = CommonLogosServices.getAppModel();
        initializeFromBundle(savedInstanceState);
        m_metadataOverlay = new MediaMetadataOverlayModel(this);
        attachActivity(activity);
    }


    /**
     * Looks up every view on the given activity and registers this model and its listener objects
     * on them; it is called again for each new activity after releaseActivity.
     */
    public void attachActivity(ViewMediaActivity activity)
    {
        verifyNotClosed();

        m_activity = activity;
        // A new indicator is made for each activity because releaseActivity closes and discards
        // the old one.
        m_workingIndicator = new DelayedWorkingIndicator((ProgressBar)activity.findViewById(R.id.media_view_working_progress));

        m_imageView = (TouchableImageView)m_activity.findViewById(R.id.media_view);
        m_imageView.setOnTouchListener(this);

        m_videoView = (OurVideoView)m_activity.findViewById(R.id.video_view);
        m_videoView.setOnPreparedListener(createOnPreparedListener());
        m_videoView.setOnCompletionListener(this);
        m_videoView.setOnErrorListener(this);
        m_videoView.setOnTouchListener(this);
        m_videoView.setOnPlaybackEventListener(createOnPlaybackEventListener());

        m_errorMessage = (TextView)m_activity.findViewById(R.id.error_message);

        m_mediaScrubber = (SeekBar)m_activity.findViewById(R.id.media_scrubber);
        // Maximum stays 0 until onPrepared sets it to the video's duration in milliseconds, so the
        // bar shows no progress before then.
        m_mediaScrubber.setMax(0);
        m_mediaScrubber.setOnSeekBarChangeListener(createSeekBarChangeListener());

        m_playPauseButton = ((ImageButton)m_activity.findViewById(R.id.play_pause_button));
        m_playPauseButton.setOnClickListener(createOnClickListener());
        m_timeElapsed = ((TextView)m_activity.findViewById(R.id.time_elapsed));
        m_timeRemaining = ((TextView)m_activity.findViewById(R.id.time_remaining));
        m_showMediaViewPopupButton = (ImageButton)m_activity.findViewById(R.id.media_view_show_popup_button);
        m_showMediaViewPopupButton.setOnClickListener(createOnPopupButtonClickListener());
        // The button appears only when a resource was opened, which excludes streaming mode, where
        // m_resource stays null.
        if (m_resource != null)
            m_showMediaViewPopupButton.setVisibility(View.VISIBLE);

        m_mediaControls = m_activity.findViewById(R.id.media_controls);

        m_metadataOverlay.attachActivity(m_activity);

        // The detector is bound to the activity context, so it is rebuilt on every attach; onTouch
        // feeds it events from both views.
        m_gestureDetector = new GestureDetector(m_activity, createGestureDetector());
    }


    /**
     * Detaches from the current activity while keeping the loaded state, so a later attachActivity
     * can bind to another instance.
     */
    public void releaseActivity()
    {
        verifyNotClosed();

        // The timer task touches this activity's views, so it is stopped before the activity
        // reference is dropped.
        stopTimer();

        // Remembering the overlay's visibility lets the next updateContents restore it for the new
        // activity.
        m_initialMetadataVisible = m_metadataOverlay.isShowing();

        clearInitialHideOverlayCaller();


        m_activity = null;
        if (m_workingIndicator != null)
        {
            m_workingIndicator.close();
            m_workingIndicator = null;
        }
        m_metadataOverlay.releaseActivity();
    }


    /**
     * Captures the playback state, then pauses, reports the watched span, saves the position and
     * frees the image.
     */
    public void onPause()
    {
        stopTimer();

        // Position and playing flag are kept so updateContents can seek back and restart only if
        // the video was playing.
        m_videoPosition = m_videoView.getCurrentPosition();
        m_isVideoPlaying = m_videoView.isPlaying();
        if (m_isVideoPlaying) {
            m_videoView.pause();
        }

        if (canMarkVideoSegmentAsRead()) {
            markVideoSegmentAsRead();
        }
        updateResourcePreferenceIfPossible(m_videoPosition);
        // Because this nulls m_bitmap, the next onStart with no task running starts a fresh load
        // instead of redisplaying the old image.
        releaseBitmap();
    }


    /**
     * Chooses among three cases. With no load running and no bitmap, it starts a LoadMediaTask.
     * With a load running, it only shows the indicator on the newly attached activity. Otherwise
     * it redisplays the kept bitmap.
     */
    public void onStart()
    {
        verifyNotClosed();

        if (m_loadMediaTask == null && m_bitmap == null)
        {
            m_loadMediaTask = new LoadMediaTask(m_appModel, m_resourceId, m_mediaName);
            m_loadMediaTask.execute();
        }
        else if (m_loadMediaTask != null)
        {
            m_workingIndicator.show(false);
        }
        else if (m_bitmap != null)
        {
            updateContents();
        }
    }

    /**
     * Forwards results to the helper that saveMedia creates; the helper must exist, so this
     * expects a prior save request.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        m_permissionRequestHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Clears the view before recycling so the view never draws a recycled bitmap; recycle frees
     * the pixel memory at once.
     */
    public void releaseBitmap()
    {
        if (m_imageView != null) {
            m_imageView.setImageBitmap(null);
        }
        if (m_bitmap != null) {
            m_bitmap.recycle();
            m_bitmap = null;
        }
    }

    /**
     * A cancelled Timer cannot be reused, which is why onPrepared builds a new one each time a
     * video is prepared.
     */
    public void stopTimer()
    {
        if (m_timer != null)
            m_timer.cancel();
    }

    /**
     * Hides the video view and every playback control, leaving only the image view.
     */
    public void switchToImageView()
    {
        m_isImageView = true;
        m_videoView.setVisibility(View.GONE);
        m_imageView.setVisibility(View.VISIBLE);
        m_mediaScrubber.setVisibility(View.GONE);
        m_mediaControls.setVisibility(View.GONE);
        m_playPauseButton.setVisibility(View.GONE);
    }

    /**
     * Shows the video view with its scrubber, control bar and play/pause button, and hides the
     * image view.
     */
    public void switchToVideoView()
    {
        m_isImageView = false;
        m_imageView.setVisibility(View.GONE);
        m_videoView.setVisibility(View.VISIBLE);
        m_mediaScrubber.setVisibility(View.VISIBLE);
        m_mediaControls.setVisibility(View.VISIBLE);
        m_playPauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the keys that initializeFromBundle reads for resource id, media name, article id,
     * overlay visibility and video position.
     */
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("ResourceId", m_resourceId);
        outState.putString("MediaName", m_mediaName);
        if (m_mediaArticleId != null)
            outState.putString("MediaArticleId", m_mediaArticleId);
        outState.putBoolean("MetadataVisible", m_metadataOverlay.isShowing());
        outState.putInt("VideoPosition", m_videoPosition);
    }


    /**
     * Popup items are matched by view id; only items enabled in the popup receive this listener.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.media_favorite_popup)
        {
            addToFavorites();
        }
        else if (id == R.id.media_share_popup)
        {
            shareMedia();
        }
        else if (id == R.id.media_save_popup)
        {
            saveMedia();
        }
        else
        {
            toggleMetadataOverlay();
        }
    }



    /**
     * Builds a permission helper whose requests go through ActivityCompat on the current activity
     * and whose executeWithPermission callback calls saveMediaWithPermission. It is kept in a
     * field so onRequestPermissionsResult can forward results to it.
     */
    private void saveMedia()
    {
        m_permissionRequestHelper = new PermissionRequestHelper(ViewMediaModel.class.getSimpleName()) {
            @Override
            protected void requestPermissions(String[] permissions, int requestCode) {
                ActivityCompat.requestPermissions(m_activity, permissions, requestCode);
            }

            @Override
            protected void executeWithPermission() {
                saveMediaWithPermission();
            }
        };
    }


    /**
     * Builds the saved file name as the resource title, a space and a caption. The caption is the
     * map id if set, otherwise the metadata's primary title, otherwise the current date in ISO
     * 8601 form. Example: title "Atlas" with map id "M12" gives "Atlas M12".
     */
    private void saveMediaWithPermission()
    {
        String title = ResourceInfo.ensureGetFieldString(m_resourceId, ResourceField.TITLE, true);
        String caption = null;
        if (!StringUtility.isNullOrEmpty(m_mapId)) {
            caption = m_mapId;
        } else {
            if (m_metadata != null)
                caption = m_metadata.getPrimaryTitle();
        }
        // Fall back to the current date when there is no caption
        if (caption == null || caption.length() == 0)
            caption = DateUtility.toIso8601(new Date(), false);
        String fullName = title;
        if (caption != null)
            fullName += " " + caption;
        // Scrub name of invalid characters
        fullName = fullName.replaceAll("[|\\\\?*<\":>+\\[\\]/]", "");
        MediaUtility.saveImage(m_activity, m_bitmap, fullName);
    }

    /**
     * Images are shared as bitmap data through a chooser. Videos are shared as text holding a web
     * link to the article's indexed offset, built from the alternate resource id.
     */
    private void shareMedia()
    {
        if (m_isImageView) // Image
        {
            Intent intent = MediaUtility.createImageShareIntent(m_bitmap, "media");
            m_activity.startActivity(Intent.createChooser(intent, m_activity.getText(R.string.share_menu_title)));
        }
        else // Video
        {
            // The popup shows Share for video only when m_resourcePosition is set, which this
            // branch relies on when it reads the offset.
            String resourceId = LogosServices.getLibraryCatalog().getAlternateResourceIdForUri(m_resourceId);
            try {
                String offsetUrl = "http://biblia.com/books/" + resourceId + "/offset/" + m_resourcePosition.getIndexedOffset();
                String stringToShare = String.format(m_activity.getString(R.string.share_media_default_content), offsetUrl, m_activity.getString(R.string.app_title));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, stringToShare);
                m_activity.startActivity(Intent.createChooser(intent, m_activity.getText(R.string.share_menu_title)));
            } catch (ResourcePositionLoadException e) {
                Log.w("ViewMediaModel", e);
                Toast.makeText(m_activity, m_activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Labels the favorite with the resource title, followed by ": " and the map id if set, or else
     * the article name. Example: title "Atlas" and article "Fig 2" give "Atlas: Fig 2".
     */
    private void addToFavorites()
    {
        String favoritePurposedLabel = ResourceInfo.ensureGetFieldString(m_resourceId, ResourceField.TITLE, true);
        String resourcePositionFilter = null;
        if (m_resourcePosition != null) {
            resourcePositionFilter = m_resourcePosition.getArticleName();
        }
        if (!StringUtility.isNullOrEmpty(m_mapId)) {
            resourcePositionFilter = m_mapId;
        }
        if (!StringUtility.isNullOrEmpty(resourcePositionFilter)) {
            favoritePurposedLabel += ": " + resourcePositionFilter;
        }
        String resourcePositionString = m_resourcePosition != null ?
                m_resourcePosition.saveToString() : null;
        String instanceId = m_resourceId;
        // The favorite stores a command that reopens this resource at the serialized position, or
        // with no position when none is known.
        ParametersDictionary favoriteCommandParameters = ResourcePanelUtility.createLogos4AppCommand(m_resourceId, resourcePositionString, null);

        FavoritesManager favoritesManager = FavoritesManager.getInstance();
        favoritesManager.createFavorite(favoriteCommandParameters, instanceId, favoritePurposedLabel);

        Toast.makeText(m_activity, m_activity.getString(R.string.favorite_added_message, favoritePurposedLabel), Toast.LENGTH_SHORT)
                .show();
    }


    /**
     * Returning false while a load is pending lets the view drop the gesture, so taps and flings
     * cannot act on a display about to change.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (hasPendingDisplayModifyingWork())
        {
            Log.d("ViewMediaModel", "Ignoring touch gesture because of pending display-modifying work");
            return false;
        }

        // The shared detector sees every event from both views and supplies the tap and fling
        // handling.
        m_gestureDetector.onTouchEvent(event);

        // Video fling is handled by gesture detector.
        // Image needs the pinch/zoom detectors here.
        boolean result;
        // For images, the image view's own detector gets the first chance at the event and its
        // scale detector the second. For video, the event is consumed so the view keeps receiving
        // the rest of the gesture.
        if (v instanceof TouchableImageView)
        {
            result = m_imageView.getGestureDetector().onTouchEvent(event);
            if (!result)
                result = m_imageView.getScaleGestureDetector().onTouchEvent(event);
        }
        else {
            result = true;
        }
        return result;
    }


    /**
     * Stops the timer before finishing so its task no longer reads the player or posts to views of
     * a closing activity.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        stopTimer();
        m_activity.finish();
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // TODO: Currently they only get a Toast.
        Toast.makeText(m_activity, R.string.error, Toast.LENGTH_LONG).show();

        // Returning true marks the error as handled, which stops MediaPlayer from also calling the
        // completion listener, so the screen stays open after the toast.
        return true;
    }

    private enum PlaybackStatus { PLAY, PAUSE}

    /**
     * Sets the given state rather than flipping it, and shows the icon for the opposite action:
     * the pause icon while playing and the play icon while paused.
     */
    public void toggleVideoPlayback(PlaybackStatus updateStatus)
    {
        switch (updateStatus) {
            case PLAY: {
                m_videoView.start();
                m_playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                break;
            }
            case PAUSE: {
                m_videoView.pause();
                m_playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                break;
            }
            default:
                break;
        }
    }



    /**
     * Ends the model for good. It releases the activity, cancels any load and closes the overlay,
     * then unhooks its listeners from the views so they no longer reach this model. A second call
     * throws.
     */
    @Override
    public void close()
    {
        verifyNotClosed();

        Log.i("ViewMediaModel", "Closing (" + hashCode() + ")");

        releaseActivity();

        if (m_loadMediaTask != null)
        {
            // Cancelling the work state makes onPostExecute skip its update; the m_closed check
            // there covers a result that arrives anyway.
            m_loadMediaTask.getWorkState().cancel();
            m_loadMediaTask = null;
        }
        if (m_metadataOverlay != null)
        {
            m_metadataOverlay.close();
            m_metadataOverlay = null;
        }
        m_imageView.setOnTouchListener(null);
        m_videoView.setOnPreparedListener(null);
        m_videoView.setOnCompletionListener(null);
        m_videoView.setOnErrorListener(null);
        m_videoView.setOnTouchListener(null);
        m_videoView.setOnPlaybackEventListener(null);
        m_imageView = null;
        m_videoView = null;
        m_mediaControls = null;
        m_gestureDetector = null;
        m_mediaViewPopupWindow = null;
        m_showMediaViewPopupButton.setOnClickListener(null);
        m_showMediaViewPopupButton = null;
        m_closed = true;
    }


    /**
     * Start and Resume lower the earliest watched position. Pause and Stop raise the farthest
     * position and save the current one. Completed sets the farthest position to the full
     * duration, so the whole video counts as watched.
     */
    OurVideoView.OnPlaybackEventListener createOnPlaybackEventListener() {

        return new OurVideoView.OnPlaybackEventListener() {
            @Override
            public void onPlaybackEvent(OurVideoView.PlaybackEvent kind) {
                int currentPosition = m_videoView.getCurrentPosition();
                switch (kind) {
                    case Start:
                    case Resume:
                    {
                        m_earliestPositionMilliseconds = Math.min(m_earliestPositionMilliseconds, currentPosition);
                        break;
                    }
                    case Pause:
                    case Stop: {
                        m_farthestPositionMilliseconds = Math.max(m_farthestPositionMilliseconds, currentPosition);
                        updateResourcePreferenceIfPossible(currentPosition);
                        break;
                    }
                    case Completed: {
                        m_farthestPositionMilliseconds = m_videoView.getDuration();
                        break;
                    }
                }
            }
        };
    }


    /**
     * When the player is ready, sets up segment tracking and the scrubber's range, then starts the
     * 500 ms refresh timer.
     */
    MediaPlayer.OnPreparedListener createOnPreparedListener()
    {
        return new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Tracking applies only to resource media; the filter covers milliseconds 0
                // through the duration, for example [0, 90000] for a 90-second video, and runs its
                // callbacks on the video view's handler.
                if (m_resourceId != null) {
                    Range<Integer> rangeOfMsInThisMediaResource = com.google.common.collect.Range.closed(0, mp.getDuration());
                    m_trackedSegmentFilter = LogosServices.getResourceViewTrackingManager(ApplicationUtility.getApplicationContext())
                            .getFilterForResource(m_resourceId, m_resource.getVersion(), rangeOfMsInThisMediaResource, m_videoView.getHandler());
                }

                // With the maximum equal to the duration, scrubber progress values are
                // milliseconds, the same unit as seekTo.
                m_mediaScrubber.setMax(mp.getDuration());

                m_timer = new Timer();
                // First run is immediate and repeats every 500 ms until stopTimer; a new Timer is
                // made each time because a cancelled one cannot be reused.
                m_timer.scheduleAtFixedRate(createScrubberUpdateTimerTask(), 0, 500);
            }
        };
    }


    /**
     * Runs on the Timer's thread; it reads the player there and posts the label text to the views'
     * handlers.
     */
    TimerTask createScrubberUpdateTimerTask()
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                if (m_videoView != null)
                {
                    // Converts the buffered percentage to milliseconds; for example 40 percent of
                    // a 120000 ms video gives 48000 for the secondary progress.
                    int bufferingPosition = (int) (m_videoView.getBufferPercentage() / 100f * m_videoView.getDuration());
                    final int currentPosition = m_videoView.getCurrentPosition();
                    // Remaining time is shown with a leading minus, for example 120000 - 45000 =
                    // 75000 ms shown as "-01:15".
                    final int timeRemainingMS = m_videoView.getDuration() - currentPosition;

                    m_timeElapsed.getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            m_timeElapsed.setText(getTimeString(currentPosition));
                        }
                    });
                    m_timeRemaining.getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            m_timeRemaining.setText("-" + getTimeString(timeRemainingMS));
                        }
                    });

                    m_mediaScrubber.setSecondaryProgress(bufferingPosition);
                    m_mediaScrubber.setProgress(currentPosition);
                }
            }
        };
    }


    /**
     * Play/pause button handler: asks the player whether it is playing and sets the opposite
     * state.
     */
    private View.OnClickListener createOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_videoView.isPlaying()) {
                    toggleVideoPlayback(PlaybackStatus.PAUSE);
                } else {
                    toggleVideoPlayback(PlaybackStatus.PLAY);
                }
            }
        };
    }


    /**
     * Creates the popup on the first click and reuses it afterwards. It is sized 190 by 75 dp for
     * images and 145 by 75 dp for video, and is placed below the button each time it opens.
     */
    private View.OnClickListener createOnPopupButtonClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_mediaViewPopupWindow == null) {
                    LayoutInflater inflater = m_activity.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.media_controls, null, false);
                    if (m_isImageView) {
                        m_mediaViewPopupWindow = new PopupWindow(layout, LengthUtility.scaleDipToPx(190), LengthUtility.scaleDipToPx(75), true);
                    } else {
                        m_mediaViewPopupWindow = new PopupWindow(layout, LengthUtility.scaleDipToPx(145), LengthUtility.scaleDipToPx(75), true);
                    }
                    m_mediaViewPopupWindow.setFocusable(true);
                    m_mediaViewPopupWindow.setOutsideTouchable(true);
                    m_mediaViewPopupWindow.setTouchable(true);
                    m_mediaViewPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // Favorite needs a known position. Share needs export rights and either an
                    // image or a known position. Save needs export rights, an image and a known
                    // position. These are set only when the popup is first created.
                    boolean favoriteEnabled = m_resourcePosition != null;
                    boolean shareEnabled = m_canExportMedia && (m_isImageView || (!m_isImageView && m_resourcePosition != null));
                    boolean saveEnabled = m_canExportMedia && m_isImageView && m_resourcePosition != null;


                    setVisibilityAndClickListener(layout.findViewById(R.id.media_favorite_popup), favoriteEnabled);
                    setVisibilityAndClickListener(layout.findViewById(R.id.media_share_popup), shareEnabled);
                    setVisibilityAndClickListener(layout.findViewById(R.id.media_save_popup), saveEnabled);
                }

                int[] location = new int[2];
                m_showMediaViewPopupButton.getLocationOnScreen(location);

                // Get all available screen dimensions.
                WindowManager wm = (WindowManager) m_activity.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displaymetrics);

                // Determine if there is enough room to display popup without clipping.
                int width;
                if (m_isImageView) {
                    width = LengthUtility.scaleDipToPx(160);
                } else {
                    width = LengthUtility.scaleDipToPx(115);
                }
                // The popup's top edge sits at the bottom of the button; horizontally it lines up
                // with the button's left edge if the width fits on screen, otherwise it is shifted
                // left by the width.
                int offsetY = location[1] + m_showMediaViewPopupButton.getHeight();
                int offsetX;
                if (location[0] + width < displaymetrics.widthPixels) {
                    offsetX = location[0];
                } else {
                    // Example: screen 1080 px wide, button at x = 1000, width 345 px; 1345 does
                    // not fit, so the popup opens at x = 655.
                    offsetX = location[0] - width;
                }

                m_mediaViewPopupWindow.showAtLocation(m_showMediaViewPopupButton, Gravity.NO_GRAVITY, offsetX, offsetY);
            }

            // Hidden items also lose their click listener, so only visible items can reach
            // onClick.
            private void setVisibilityAndClickListener(View view, boolean visibleAndClickable)
            {
                if (visibleAndClickable) {
                    view.setOnClickListener(ViewMediaModel.this);
                    view.setVisibility(View.VISIBLE);
                }
                else
                {
                    view.setOnClickListener(null);
                    view.setVisibility(View.GONE);
                }
            }
        };
    }


    /**
     * Scrubber handler: dragging pauses playback and updates the time labels live without seeking;
     * releasing seeks once and resumes play.
     */
    SeekBar.OnSeekBarChangeListener createSeekBarChangeListener()
    {

        return new SeekBar.OnSeekBarChangeListener()
        {
            // Last progress value set by the user in milliseconds, kept so onStopTrackingTouch can
            // seek once at the end of the drag.
            private int m_progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                Log.d("ViewMediaModel", "onStopTrackingTouch....");

                // Set the new position for the media.
                m_videoView.seekTo(m_progress);
                toggleVideoPlayback(PlaybackStatus.PLAY);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                Log.d("ViewMediaModel", "onStartTrackingTouch....");

                // Pause playback while the user drags the scrubber.
                toggleVideoPlayback(PlaybackStatus.PAUSE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags change the labels and the saved value; timer-driven setProgress
                // calls have fromUser false and are ignored here.
                if (fromUser)
                {
                    m_timeElapsed.setText(getTimeString(progress));
                    m_timeRemaining.setText("-" + getTimeString(m_videoView.getDuration() - progress));
                    m_progress = progress;
                }
            }
        };
    }


    /**
     * Gesture handler: a confirmed single tap (not part of a double tap) toggles the overlay, and
     * a fast horizontal fling moves to the next or previous article.
     */
    GestureDetector.OnGestureListener createGestureDetector() {

        return new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent)
            {
                Log.i("ViewMediaModel", "Tap Event");
                toggleMetadataOverlay();
                return true;
            }


            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                Log.i("ViewMediaModel", "Fling event: [x=" + velocityX + ", y=" + velocityY + "]");
                if (flingAllowed()) {
                    ResourceDisplayArticle displayArticle = null;
                    // The threshold is 1500 px per second in either direction; for example
                    // velocityX = -2000 loads the next article, +2000 the previous, and -900 does
                    // nothing.
                    if (velocityX < -1500) // FLING left
                    {
                        if (m_displayArticle != null) displayArticle = m_displayArticle.getNextArticle();
                    } else if (velocityX > 1500) // FLING right
                    {
                        if (m_displayArticle != null) displayArticle = m_displayArticle.getPreviousArticle();
                    }
                    // A new article clears the article id so the background step derives it from
                    // the new display article. The overlay is hidden and a fresh load starts.
                    if (displayArticle != null) {
                        m_displayArticle = displayArticle;
                        m_mediaArticleId = null;
                        m_metadataOverlay.hide();
                        m_loadMediaTask = new LoadMediaTask(CommonLogosServices.getAppModel(), m_resourceId, m_mediaName);
                        m_loadMediaTask.execute();
                    }
                }
                return true;
            }

            // Flings navigate only in a media resource that is not showing a map, and for images
            // only when the image view reports shouldFling.
            private boolean flingAllowed() {
                boolean flingAllowedImage = !m_isImageView || m_imageView.shouldFling();
                boolean flingAllowedMap = StringUtility.isNullOrEmpty(m_mapId);
                boolean flingAllowed = m_isMediaResource && flingAllowedImage && flingAllowedMap;
                return flingAllowed;
            }
        };
    }


    private boolean hasPendingDisplayModifyingWork()
    {
        return m_pendingDisplayModifyingWork;
    }


    /**
     * Converts milliseconds to whole seconds for formatElapsedTime; for example 75000 ms becomes
     * "01:15".
     */
    private String getTimeString(int intMS)
    {
        return DateUtils.formatElapsedTime((long) TimeUtility.millisecondsToSeconds(intMS));
    }


    public MediaMetadata getMediaMetadata()
    {
        return m_metadata;
    }


    /**
     * Prefers the streaming title when one is non-empty; otherwise returns the title set by the
     * last load.
     */
    public String getResourceTitle()
    {
        // Prefer the streaming media title when one was given.
        String result;
        if (!StringUtility.isNullOrEmpty(m_streamingMediaMainTitle))
            result = m_streamingMediaMainTitle;
        else
            result = m_resourceTitle;
        return result;
    }


    public String getResourceId()
    {
        return m_resourceId;
    }


    public String getCallerId()
    {
        return m_callerId;
    }


    public ResourcePosition getResourcePosition()
    {
        return m_resourcePosition;
    }


    /**
     * Acts only on ACTION_DOWN; masking with ACTION_MASK strips the pointer bits from the action.
     * It cancels the pending auto-hide on the first touch.
     */
    public void handleTouchEvent(MotionEvent ev)
    {
        verifyNotClosed();

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                clearInitialHideOverlayCaller();

                // Hide popup and consume the touch event
                // if the popup window is showing and the touch occurred outside of it
                if (m_metadataOverlay.hidePopupIfNotInside(ev))
                    m_ignoreNextMetadataToggle = true;

                break;
            }
        }
    }


    /**
     * Consumes a pending ignore flag instead of toggling, and always dismisses the media popup if
     * it is showing.
     */
    public void toggleMetadataOverlay()
    {
        verifyNotClosed();

        if (m_ignoreNextMetadataToggle) // Not if the user touch outside of a menu window closed it.
            m_ignoreNextMetadataToggle = false;
        else
            m_metadataOverlay.toggleVisibility();

        // Close popup window if showing.
        if (m_mediaViewPopupWindow != null && m_mediaViewPopupWindow.isShowing())
            m_mediaViewPopupWindow.dismiss();
    }


    /**
     * Called by public entry points so that use after close fails with an exception.
     */
    private void verifyNotClosed()
    {
        if (m_closed)
            throw new IllegalStateException();
    }


    /**
     * The Bundle selects between two modes. With no streaming URI, a resource is opened and its
     * position, caller, map parameters, overlay state, export rights and video position are read.
     * With a streaming URI, only metadata for the overlay is built.
     */
    private void initializeFromBundle(Bundle savedInstanceState)
    {
        // Media Sources
        m_canExportMedia = savedInstanceState.getBoolean("CanExportMedia", true);
        m_resourceId = savedInstanceState.getString("ResourceId");
        m_mediaName = savedInstanceState.getString("MediaName");
        m_logosUri = savedInstanceState.getString("LogosUri");
        m_mediaArticleId = savedInstanceState.getString("MediaArticleId");

        // The assignment inside the test stores the streaming URI whether or not it is empty.
        if (StringUtility.isNullOrEmpty(m_streamingMediaUri = savedInstanceState.getString("StreamingMediaUri")))
        {
            // Fall back to the FSB resource when only a Logos URI was given
            if (StringUtility.isNullOrEmpty(m_resourceId) && m_logosUri != null)
                m_resourceId = "LLS:FSB";

            // The rest of this branch calls methods on m_resource, so the open is expected to
            // return a resource.
            m_resource = ((LogosResource)LogosServices.getOpenResourceHelper().openResource(m_resourceId));
            m_isMediaResource = m_resource.isMediaResourceType();
            m_pendingDisplayModifyingWork = false;

            if (savedInstanceState.containsKey("ResourcePosition")) {
                String resourcePositionString = savedInstanceState.getString("ResourcePosition");
                m_resourcePosition = m_resource.loadPositionFromString(resourcePositionString);
                // The display article is rebuilt from the restored position's article number, so
                // fling navigation starts from that article.
                m_displayArticle = new LogosResourceDisplayArticle(m_resource, m_resourcePosition.getArticleNumber());

            }
            if (savedInstanceState.containsKey("CallerId")) {
                m_callerId = savedInstanceState.getString("CallerId");
            }
            if (m_logosUri != null)
            {
                LogosUri uri = new LogosUri(m_logosUri);
                m_mapId = uri.getParameters().get("map");
                m_placeId = uri.getParameters().get("id");
            }

            if (savedInstanceState.containsKey("MetadataVisible"))
                m_initialMetadataVisible = savedInstanceState.getBoolean("MetadataVisible");
            else
                m_initialMetadataVisible = null;

            // Exporting stays allowed only if the DRM restrictions allow both copying all images
            // and printing all.
            if (m_canExportMedia && m_resource != null) {
                DrmRestrictions drmRestrictions = m_resource.getDrmRestrictions(null);
                if (!drmRestrictions.canCopyAllImages() || !drmRestrictions.canPrintAll()) {
                    m_canExportMedia = false;
                }
            }

            if (savedInstanceState.containsKey("VideoPosition")) {
                m_videoPosition = savedInstanceState.getInt("VideoPosition");
            }
        }
        else
        {
            String mainTitle = savedInstanceState.getString("StreamingMediaMainTitle");
            String subtitle = savedInstanceState.getString("StreamingMediaSubtitle");
            String description = savedInstanceState.getString("StreamingMediaDescription");

            // Empty subtitle or description becomes a null array. The description is converted to
            // rich text paragraphs and wrapped in a Data element tagged xml:lang en-us.
            String[] subtitles = StringUtility.isNullOrEmpty(subtitle) ? null : new String[] { subtitle };
            String[] descriptions = StringUtility.isNullOrEmpty(description) ? null : new String[] { "<Data xml:lang=\"en-us\">"+RichText.fromPlainTextToRichTextParagraphs(description)+"</Data>" };

            // The metadata keeps only the subtitle and description; the other fields are null or
            // 0.
            m_streamingMediaMetadata = new MediaMetadata(0, null, null, subtitles, null,
                    null, descriptions, null,
                    null, null, null, 0);
            m_streamingMediaMainTitle = mainTitle;
        }
    }


    /**
     * Cancels the timed overlay hide if it has not yet run, and drops the caller so this is a
     * no-op afterwards.
     */
    private void clearInitialHideOverlayCaller()
    {
        // Cancel timed hide, in response to first touch
        if (m_hideOverlayCaller != null)
        {
            if (m_hideOverlayCaller.isPending())
                m_hideOverlayCaller.cancel();
            m_hideOverlayCaller = null;
        }
    }


    /**
     * Shows whatever the last load produced. An image switches to the image layout, and a video
     * switches to the video layout afterwards, so the video wins if both are set. The video is
     * seeked to m_videoPosition and started only if it was playing.
     */
    private void updateContents()
    {
        if (m_bitmap != null) {
            m_imageView.setImageBitmap(m_bitmap);
            switchToImageView();
        }
        if (m_videoUri != null)
        {
            m_videoView.setVideoURI(m_videoUri);
            switchToVideoView();
            m_videoView.requestFocus();
            m_videoView.seekTo(m_videoPosition);
            if (m_isVideoPlaying)
                m_videoView.start();
        }
        // Restores the overlay visibility captured from the Bundle or by releaseActivity.
        if (m_initialMetadataVisible != null)
        {
            if (m_initialMetadataVisible)
                m_metadataOverlay.show();
            else
                m_metadataOverlay.hide();
        }

        // On the first display only, the overlay is shown and hidden 5000 ms later unless a touch
        // cancels the timer first.
        if (m_startHideOverlayCaller)
        {
            m_startHideOverlayCaller = false;
            m_metadataOverlay.show();
            // Hide the popup after 5 seconds if the user has not touched it.
            m_hideOverlayCaller = new DispatcherCaller(5000, new Runnable()
            {
                @Override
                public void run()
                {
                    // The delayed hide can run after close, so it checks m_closed before touching
                    // the overlay.
                    if (!m_closed)
                        m_metadataOverlay.hide();
                }
            });
            m_hideOverlayCaller.callSoon();
        }
    }


    /**
     * Takes a string resource id, not a resource name, and makes the error text visible over the
     * media.
     */
    private void displayErrorMessage(int resourceId)
    {
        m_errorMessage.setText(resourceId);
        m_errorMessage.setVisibility(View.VISIBLE);
    }


    /**
     * Requires some progress, a tracking filter from onPrepared and a known article position.
     */
    private boolean canMarkVideoSegmentAsRead() {
        return m_farthestPositionMilliseconds != 0 &&
                m_trackedSegmentFilter != null &&
                m_resourcePosition != null;
    }


    /**
     * Maps the watched span onto 10000 steps per article and reports it to the tracking filter as
     * a segment. Example: a 200000 ms video in article 3, watched from 0 to 199600 ms, is within
     * 500 ms of the end, so it counts as the full length; the reported offset is 30000 and the
     * length 10000.
     */
    private void markVideoSegmentAsRead() {
        int durationMs = m_videoView.getDuration();
        // Treat playback that stopped within half a second of the end as finished.
        if (durationMs - m_farthestPositionMilliseconds <= 500)
            m_farthestPositionMilliseconds = durationMs;
        // A farthest position of 50000 ms in a 200000 ms video maps to 2500, giving a length of
        // 2500.
        int startOffset = (int)(m_earliestPositionMilliseconds/ (double)durationMs * 10000.0);
        int endOffset = (int)(m_farthestPositionMilliseconds/ (double)durationMs * 10000.0);
        int segmentOffset = m_resourcePosition.getArticleNumber() * 10000 + startOffset;

        int length = endOffset - startOffset;
        // Empty, reversed or negative spans are not reported.
        if (startOffset < endOffset && startOffset >= 0 && endOffset > 0) {
            m_trackedSegmentFilter.markSegmentAsRead(new TrackedSegmentInfo(segmentOffset, length));
        }
    }


    /**
     * Clears the span so the next article's tracking starts from zero.
     */
    private void resetVideoSegmentData() {
        m_earliestPositionMilliseconds = 0;
        m_farthestPositionMilliseconds = 0;
    }


    /**
     * Carries the background load's output to the UI thread. connectionRequired leads to an error
     * text instead of media, and outOfMemoryEncountered leads to a centered toast.
     */
    private class LoadMediaResult
    {
        MediaMetadata metadata;
        Bitmap bitmap;
        Uri video;
        String resourceTitle;
        boolean connectionRequired = false;
        boolean outOfMemoryEncountered = false;
    }


    /**
     * Loads one item of media off the UI thread. onPreExecute closes out the current video,
     * doInBackground picks the source, and onPostExecute stores the result and redraws.
     */
    private class LoadMediaTask extends SingleAsyncTaskRunner<LoadMediaResult>
    {
        /**
         * Inside the task these hide the model's fields of the same name, so the media name
         * resolved in doInBackground is stored here and not in the model.
         */
        String m_resourceId;
        String m_mediaName;


        public LoadMediaTask(AppModel model, String resourceId, String mediaName)
        {
            m_resourceId = resourceId;
            m_mediaName = mediaName;
        }


        /**
         * Runs on the UI thread before loading; if a video was showing, it pauses it, reports its
         * watched span and resets tracking so the next media starts fresh.
         */
        @Override
        protected void onPreExecute()
        {
            m_pendingDisplayModifyingWork = true;
            m_workingIndicator.show(false);
            if (m_videoUri != null)
            {
                if (m_videoView.isPlaying()) {
                    m_videoView.pause();
                }
                if (canMarkVideoSegmentAsRead()) {
                    markVideoSegmentAsRead();
                }
                resetVideoSegmentData();
            }
        }


        @Override
        protected LoadMediaResult doInBackground()
        {
            // Streaming mode applies only when there is no resource id; its result comes from
            // values built in initializeFromBundle and needs no further loading.
            if (m_resourceId == null && m_streamingMediaUri != null) {
                LoadMediaResult result = new LoadMediaResult();
                result.video = Uri.parse(m_streamingMediaUri);
                result.metadata = m_streamingMediaMetadata;
                result.resourceTitle = m_streamingMediaMainTitle;
                return result;
            } else {
                LoadMediaResult result = new LoadMediaResult();
                boolean hasMapId = !StringUtility.isNullOrEmpty(m_mapId);

                result.resourceTitle = ResourceUtility.getBestResourceTitle(m_resourceId);
                // Returning null on cancellation makes onPostExecute clear the stored media,
                // though it skips cancelled tasks anyway.
                if (getWorkState().isCancelled())
                    return null;

                // With no article given, the article after the resource's first display article is
                // used.
                if (m_displayArticle == null && !hasMapId && m_isMediaResource)
                {
                    ResourceDisplayArticle article = m_resource.getFirstDisplayArticle();
                    m_displayArticle = article != null ? article.getNextArticle() : null;
                }

                // Load the position, name and metadata of the media article.
                if (!hasMapId && m_isMediaResource) {
                    // An explicit article id from the Bundle wins; otherwise the id comes from the
                    // current display article.
                    if (m_mediaArticleId == null && m_displayArticle instanceof LogosResourceDisplayArticle) {
                        m_mediaArticleId = ((LogosResourceDisplayArticle)m_displayArticle).getArticleId();
                    }
                    m_resourcePosition = m_resource.findDisplayArticleStartPosition(m_mediaArticleId, getWorkState());
                    m_mediaName = m_resource.loadMediaNameForArticleId(m_mediaArticleId, getWorkState());
                    m_resourcePreferences = new ResourcePreferences(LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()), m_resourceId);
                    result.metadata = m_resource.loadMediaMetadataForArticleId(m_mediaArticleId, getWorkState());
                }
                if (getWorkState().isCancelled())
                    return null;

                // Should be map or image.
                if (hasMapId)
                {
                    PlacesService client = new PlacesService();

                    // Without a connection, only a cached map can be shown.
                    if (!ConnectivityUtility.isConnected(m_activity) && !client.isMapCached(m_placeId, m_mapId))
                    {
                        result.connectionRequired = true;
                    }
                    else
                    {
                        try {
                            result.bitmap = client.getMapBitmap(m_placeId == null ? "null" : m_placeId, m_mapId);
                        } catch (OutOfMemoryError ex) {
                            Log.w("ViewMediaModel", "Caught OutOfMemoryError while loading " + m_mapId, ex);
                            result.outOfMemoryEncountered = true;
                        }
                        PlacesService.MapMetadataResult mapMetadata = client.getMapMetadata(m_mapId);
                        if (mapMetadata != null) {
                            // When map metadata exists, the place id becomes the title and the
                            // map's metadata replaces the article metadata.
                            result.resourceTitle = m_placeId;
                            result.metadata = mapMetadata.asMediaMetadata();
                        }
                    }
                    // The client is closed after both the cached and uncached paths.
                    client.close();
                }
                else if (FileUtility.hasVideoExtension(m_mediaName))
                {
                    // Maybe has local location, stored offline.
                    Uri uri = getMovieUri(result.metadata);
                    // For remote video on a connected device, the first alternate source with a
                    // playlist extension replaces the direct URI; local files are played as they
                    // are.
                    if (result.metadata != null && !FileUtility.isLocalFileUri(uri) && ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
                        for (String altSource : result.metadata.getAltSources()) {
                            if (altSource != null && FileUtility.hasPlaylistExtension(altSource)) {
                                Uri playlistUri = Uri.parse(altSource);
                                if (playlistUri != null) {
                                    uri = playlistUri;
                                    break;
                                }
                            }
                        }
                    }
                    // No URI means the video is neither stored locally nor reachable, which is
                    // reported as needing a connection.
                    if (uri != null)
                        result.video = uri;
                    else
                        result.connectionRequired = true;
                }
                else if (m_mediaName.endsWith(".xps") && result.metadata != null)
                {
                    // Find a PNG source we can use instead.
                    for (String source:result.metadata.getAltSources())
                    {
                        if (source != null && source.endsWith(".png"))
                        {
                            result.bitmap = m_resource.loadBitmap(source, getWorkState());
                            break;
                        }
                    }
                }
                else
                {
                    result.bitmap = m_resource.loadBitmap(m_mediaName, getWorkState());
                }
                return result;
            }
        }


        /**
         * Skips all updates if the model was closed or the task cancelled. Otherwise it clears the
         * running task, copies the result into the model (all null when the result is null) and
         * either shows the error or updates the display.
         */
        @Override
        protected void onPostExecute(LoadMediaResult value)
        {
            if (!m_closed && !getWorkState().isCancelled())
            {
                m_loadMediaTask = null;
                m_workingIndicator.hide();

                m_resourceTitle = value == null ? null : value.resourceTitle;
                m_bitmap = value == null ? null : value.bitmap;
                m_videoUri = value == null ? null : value.video;
                m_metadata = value == null ? null : value.metadata;

                boolean connectionRequired = value == null ? false : value.connectionRequired;
                boolean outOfMemoryEncountered = value == null ? false : value.outOfMemoryEncountered;

                if(connectionRequired){
                    displayErrorMessage(R.string.feature_requires_connection);
                } else {
                    // If no position was passed in, use the RP to see if we should resume.
                    if (m_videoPosition == 0) {
                        m_videoPosition = getStartPlaybackPosition();
                    }
                    updateContents();
                }

                if (outOfMemoryEncountered)
                {
                    Log.w("ViewMediaModel", "Displaying 'Out of memory' Toast message.");
                    Toast errorMessage = Toast.makeText(m_activity, R.string.error_out_of_memory, Toast.LENGTH_LONG);
                    errorMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    errorMessage.show();
                }

                // Cleared only for a result that was applied, so touches stay ignored until a load
                // completes.
                m_pendingDisplayModifyingWork = false;
            }
        }
    }


    /**
     * Used only when the metadata name has a video extension. A local file from the baggage
     * manager wins; otherwise, when connected, the name itself is parsed as the URI. Otherwise
     * null is returned.
     */
    private Uri getMovieUri(MediaMetadata metadata)
    {
        Uri uri = null;
        if (metadata != null)
        {
            if (FileUtility.hasVideoExtension(metadata.getName()))
            {
                String path = ResourceBaggageManager.getInstance().getLocalFilePath(metadata);
                File file = !StringUtility.isNullOrEmpty(path) ? new File(path) : null;
                if (file != null && file.exists())
                {
                    uri = Uri.fromFile(file);
                }

                if (uri == null && ConnectivityUtility.isConnected(m_activity))
                {
                    uri = Uri.parse(metadata.getName());
                }
            }
        }
        return uri;
    }


    /**
     * Returns the stored position for this article, or 0 when it is at the end of the media so a
     * finished video starts again from the beginning.
     */
    private int getStartPlaybackPosition() {
        int result = 0;
        if (m_mediaArticleId != null && m_resourcePreferences != null && m_metadata != null) {
            int milliseconds = m_resourcePreferences.getMediaPosition(m_mediaArticleId);
            result = com.solvolio.utility.MediaUtility.isMillisecondsAtEndOfMedia(m_metadata, milliseconds) ? 0 : milliseconds;
        }
        return result;
    }


    /**
     * Saves the position only when an article id, preferences and metadata all exist. A position
     * at the end is stored as the full video length, for example 120 seconds as 120000 ms. The
     * resource position is saved too, then the change is broadcast.
     */
    private void updateResourcePreferenceIfPossible(int milliseconds) {
        if (m_mediaArticleId != null && m_resourcePreferences != null && m_metadata != null) {
            if (com.solvolio.utility.MediaUtility.isMillisecondsAtEndOfMedia(m_metadata, milliseconds)) {
                milliseconds = (int) TimeUtility.secondsToMilliseconds(m_metadata.getVideoLength());
            }
            m_resourcePreferences.setMediaPosition(m_mediaArticleId, milliseconds);
            if (m_resourcePosition != null) {
                m_resourcePreferences.setLastResourcePosition(m_resourcePosition);
            }
            sendVideoChangedBroadcast(milliseconds);
        }
    }


    /**
     * Sends a broadcast limited to this app's package carrying the resource id, article id and
     * position in milliseconds, under the same conditions as the save.
     */
    private void sendVideoChangedBroadcast(int milliseconds) {
        if (m_mediaArticleId != null && m_resourcePreferences != null && m_metadata != null) {
            Intent intent = new Intent("com.solvolio.action.VIDEO_PLAYBACK_POSITION_CHANGED");
            intent.putExtra("com.solvolio.extra.VIDEO_RESOURCE_ID", m_resourceId);
            intent.putExtra("com.solvolio.extra.VIDEO_ARTICLE_ID", m_mediaArticleId);
            intent.putExtra("com.solvolio.extra.VIDEO_MILLISECONDS", milliseconds);
            intent.setPackage(ApplicationUtility.getPackageName());
            ApplicationUtility.getApplicationContext().sendBroadcast(intent);
        }
    }
}
