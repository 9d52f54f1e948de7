/*
 * Runs audio playback as an Android service that is both started and bound. Intents to
 * onStartCommand, seek-bar drags, audio-focus changes, MediaPlayer callbacks and cast callbacks
 * are all turned into Messages for one background HandlerThread, and handleMessage handles track
 * loading, seeking, speed changes and state transitions one at a time. A track loads in two steps:
 * processTrackInfo starts preparing it, and once the player reports it prepared,
 * finishProcessingTrackInfo adopts it and chooses PLAYING or PAUSED. doProcessNewState requests or
 * abandons audio focus and manages the foreground notification, wake lock and remote control
 * client; it ends in setNewState, which broadcasts the new state. The m_casting flag picks either
 * MediaPlayerManager or CastManager as the active player, and two UI-thread runnables poll the
 * position to drive the seek bar and audio-mark callbacks.
 */
package com.solvolio.commonlogos.audio;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.solvolio.architecture.UIContextHolder;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.audio.cast.CastManager;
import com.solvolio.commonlogos.audio.mediaplayer.MediaPlayerManager;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.BitmapLruCache;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.ThreadUtility;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;

public class LogosAudioService extends Service implements Handler.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener, AudioNotificationFactory.IAudioInformationProvider {

	/**
	 * Static lock objects. STATE_LOCK guards m_state and every state transition; the other two
	 * guard the album cover and the override title, which UI-thread callbacks and broadcast
	 * receivers write while the background thread reads them.
	 */
	private static final Object[] STATE_LOCK = new Object[0];
	private static final Object[] ALBUM_COVER_LOCK = new Object[0];
	private static final Object[] OVERRIDE_TITLE_LOCK = new Object[0];

	/**
	 * Must stay in ascending order because Arrays.binarySearch maps a float speed back to an
	 * index. Index 2 is normal speed. Stepping past index 8 (2.5x) wraps to index 0 (0.5x) through
	 * the modulo in setPlaybackSpeedIndex.
	 */
	public static final float[] PLAYBACK_SPEEDS = {0.5F, 0.75F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F, 2.25F, 2.5F};

	private static final float DEFAULT_PLAYBACK_SPEED = 1.0F;

	/**
	 * One id serves startForeground, notify and cancel, so every update replaces the same
	 * notification.
	 */
	private static final int NOTIFICATION_ID = 6;

	/**
	 * Message codes dispatched by handleMessage on the background thread. They only need to be
	 * distinct; onStartCommand removes pending data-source and request messages by code before it
	 * queues new ones.
	 */
	private static final int MESSAGE_CLEAR_NOTIFICATION_OBJECTS = 1;
	private static final int MESSAGE_PROCESS_NEW_AUDIO_DATA_SOURCE = 10;
	private static final int MESSAGE_PROCESS_NEW_AUDIO_REQUEST = 20;
	private static final int MESSAGE_PROCESS_METADATA_REQUEST = 30;
	private static final int MESSAGE_PROCESS_NEW_STATE = 40;
	private static final int MESSAGE_PROCESS_NEXT_TRACK = 50;
	private static final int MESSAGE_SKIP_TRACK = 60;
	private static final int MESSAGE_SEEK_TO = 70;
	private static final int MESSAGE_SEEK_BY_INCREMENT = 80;
	private static final int MESSAGE_PROCESS_SPEED_CHANGE = 90;
	private static final int MESSAGE_UPDATE_NOTIFICATION = 100;
	private static final int MESSAGE_FINISH_PROCESSING_TRACK_INFO = 110;
	private static final int MESSAGE_CAST_STARTED = 120;
	private static final int MESSAGE_CAST_ENDED = 130;

	/**
	 * Broadcast as its ordinal in the STATE_CHANGED extra, so reordering these constants changes
	 * the integers that receivers see.
	 */
	public enum LogosAudioState {LOADING, PLAYING, PAUSED, STOPPED, ERROR}

	/**
	 * Runs on the UI thread and reports each time playback enters a new audio mark, then
	 * reschedules itself for the moment the next mark is due. The backward scan expects
	 * m_audioMarks sorted by ascending time, which finishProcessingTrackInfo ensures.
	 */
	private final Runnable m_watchAudioMarksRunnable = new Runnable() {
		// Last mark reported; a rerun while still inside the same mark does not notify the
		// listener again.
		private AudioMark m_audioMarkReachedLastTime = null;
		@Override
		public void run() {
			ThreadUtility.verifyThreadIsUIThread();
			int audioPosition = getCurrentAudioPosition();
			// With no listener or no marks the runnable ends without rescheduling;
			// setAudioMarkListener, seek completion and the PLAYING and PAUSED transitions restart
			// it.
			if (m_audioMarkListener != null && m_audioMarks != null) {
				// getCurrentAudioPosition returns 0 when no player is ready, so the runnable
				// reposts itself with no delay until real progress appears.
				if (audioPosition <= 0) {
					m_uiHandler.post(m_watchAudioMarksRunnable);
					return;
				}

				// Scanning from the end makes the first hit the latest mark reached. Example:
				// marks at 0, 5000 and 9000 with position 6200 stop at index 1; the previous mark
				// is 0 and the next is 9000.
				for (int counterInner = m_audioMarks.size() - 1; counterInner >= 0; counterInner--) {
					AudioMark currentAudioMark = m_audioMarks.get(counterInner);
					if (currentAudioMark.time <= audioPosition) {
						AudioMark prevAudioMark = null, nextAudioMark = null;
						if (counterInner != 0) {
							prevAudioMark = m_audioMarks.get(counterInner - 1);
						}
						if (counterInner != m_audioMarks.size() - 1) {
							nextAudioMark = m_audioMarks.get(counterInner + 1);
						}
						if (currentAudioMark != m_audioMarkReachedLastTime) {
							m_audioMarkListener.onAudioMarkReached(prevAudioMark, currentAudioMark);
							m_audioMarkReachedLastTime = currentAudioMark;
						}
						// At the last mark there is no next mark, so watching stops until
						// something calls startWatchingAudioMarks again.
						if (nextAudioMark != null) {
							// Worked example: next mark 9000, position 6200, speed 2.0 gives 2800
							// / 2 = 1400 ms of wall-clock wait.
							float realTimeDifferenceMs = (float) (nextAudioMark.time - audioPosition) / getPlaybackSpeed(); // If we are playing at 1.5x for 1s, we want to wait only a real time of about 667ms
							int delayMs = (int) realTimeDifferenceMs;
							m_uiHandler.postDelayed(m_watchAudioMarksRunnable, Math.abs(delayMs));
						}
						return;
					}
				}
				// Reaching this line means the position is before the first mark's time; polling
				// every 100 ms catches the moment it is crossed.
				m_uiHandler.postDelayed(m_watchAudioMarksRunnable, 100); // nothing found (probably seeked back) - recheck in a bit
			}
		}
	};
	/**
	 * Refreshes the connected seek bar and time labels on the UI thread. Position and duration are
	 * read under m_mediaPlayerLock, which releasePlayers also takes, so the player cannot be
	 * released in the middle of the read.
	 */
	private final Runnable m_updateScrubberRunnable = new Runnable() {
		@Override
		public void run() {
			if (m_seekBar != null && playerInitialized()) {
				int currentPosition;
				int max;
				synchronized (m_mediaPlayerLock) {
					if (m_destroyed) {
						return;
					}
					currentPosition = getPlayer().getCurrentPosition();
					max = getPlayer().getDuration();
				}
				m_seekBar.setMax(max);
				updateTimeLabels(currentPosition, max);
				m_seekBar.setSecondaryProgress(m_bufferPercent);
				m_seekBar.setProgress(currentPosition);
			}
			// Reschedules every second even with no seek bar connected, until disconnecting or
			// onDestroy stops it.
			if (!m_destroyed) {
				m_uiHandler.postDelayed(m_updateScrubberRunnable, 1000);
			}
		}
	};
	/**
	 * Only user drags are acted on. Progress is in milliseconds because the scrubber sets the
	 * bar's max to the track duration.
	 */
	private final SeekBar.OnSeekBarChangeListener m_seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				if (playerInitialized()) {
					// The labels update at once on the UI thread; the actual seek waits its turn
					// on the background thread.
					updateTimeLabels(progress, getPlayer().getDuration());
				}
				// Queued rather than called, because processSeekTo checks that it runs on the
				// background thread and must stay in order with other player commands.
				Message msg = m_backgroundHandler.obtainMessage();
				msg.what = MESSAGE_SEEK_TO;
				msg.obj = progress;
				m_backgroundHandler.sendMessage(msg);
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Empty implementation
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Empty implementation
		}
	};
	/**
	 * Registered in onCreate for three actions. A noisy event, such as headphones being unplugged,
	 * pauses only while PLAYING or LOADING.
	 */
	private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				if (m_binder.getState() == LogosAudioState.PLAYING || m_binder.getState() == LogosAudioState.LOADING) {
					// Clearing the ducked flag keeps a later AUDIOFOCUS_GAIN from resuming
					// playback the system deliberately paused.
					m_duckedLoss = false;
					updateState(LogosAudioState.PAUSED);
				}
			} else if ("OverrideAudioTitle".equals(intent.getAction())) {
				// The title is set right away under its lock, and the notification is rebuilt on
				// the background thread. finishProcessingTrackInfo clears the override when the
				// next track is adopted.
				String overrideTitle = intent.getStringExtra("OverrideTitle");
				setOverrideTrackTitle(overrideTitle);
				m_backgroundHandler.sendEmptyMessage(MESSAGE_UPDATE_NOTIFICATION);
			} else if ("AudioFinished".equals(intent.getAction())) {
				updateState(LogosAudioState.STOPPED);
			}
		}
	};
	/**
	 * Broadcast PendingIntent carrying ACTION_MEDIA_BUTTON aimed at RemoteControlReceiver; it is
	 * handed to each RemoteControlClient this service creates.
	 */
	private final PendingIntent m_mediaIntent;

	private final LogosAudioBinder m_binder = new LogosAudioBinder();

	private AudioManager m_audioManager;
	private RemoteControlClient m_remoteControlClient;
	private NetworkConnectivityMonitor m_networkConnectivityMonitor;
	private AudioNotificationFactory m_audioNotificationFactory;

	/**
	 * Volatile because UI-thread runnables read it while the background thread writes it. It is
	 * set when a prepared track is adopted outside casting and cleared on a new load, ERROR,
	 * STOPPED and destroy; playerInitialized also accepts m_casting.
	 */
	private volatile boolean m_mediaPlayerInitialized;
	/**
	 * Guards player access against release. Each user checks m_destroyed inside the lock before it
	 * calls getPlayer().
	 */
	private final Object m_mediaPlayerLock = new Object();
	private LogosAudioState m_state;

	/**
	 * True when a transient focus loss paused playback that was PLAYING or LOADING. Only this flag
	 * lets AUDIOFOCUS_GAIN resume, and every explicit pause or permanent loss clears it.
	 */
	private boolean m_duckedLoss;
	/**
	 * Decides whether the preparing track ends in PLAYING or PAUSED once finishProcessingTrackInfo
	 * adopts it.
	 */
	private boolean m_preparingTrackForcePlay;
	/**
	 * Track whose player is still preparing. finishProcessingTrackInfo ignores a prepare callback
	 * once this has been cleared.
	 */
	private TrackInfo m_preparingTrackInfo;
	/**
	 * Track that finished preparing and is now loaded in the player.
	 */
	private TrackInfo m_currentTrackInfo;
	/**
	 * Preparing track set aside by a pause before its prepare finished. The next PLAYING request
	 * reloads it with forcePlay.
	 */
	private TrackInfo m_interruptedPreparingTrackInfo;
	/**
	 * Taken from the latest AudioRequest and sent once in the next STATE_CHANGED broadcast, which
	 * then resets it.
	 */
	private boolean m_forceFullSize = false;

	private Bitmap m_defaultAlbumCover;
	private Bitmap m_albumCover;
	private ImageLoader m_imageLoader;

	private String m_overrideTrackTitle;

	private List<AudioMark> m_audioMarks;
	private AudioMarkListener m_audioMarkListener;

	private SeekBar m_seekBar;
	private TextView m_timeElapsed;
	private TextView m_timeRemaining;
	private int m_bufferPercent;

	/**
	 * Partial wake lock with reference counting off, so repeated acquire calls on PLAYING need a
	 * single release. MESSAGE_CLEAR_NOTIFICATION_OBJECTS releases it 60 s after a pause or at once
	 * on stop, and onDestroy also releases it.
	 */
	private PowerManager.WakeLock m_wakeLock;

	/**
	 * Volatile because the binder returns it to other threads. It is replaced only on the
	 * background thread and set to null on STOPPED.
	 */
	private volatile AudioDataSource m_audioDataSource;
	private int m_currentPlaybackSpeedIndex;
	/**
	 * True only while MESSAGE_PROCESS_NEXT_TRACK is handled. Transitions inside that handler then
	 * skip their own TRACK_CHANGED broadcast, because completion already reported the full
	 * duration.
	 */
	private boolean m_currentTrackFinished;
	/**
	 * Set first in onDestroy. Work still queued or running checks it inside the locks and exits
	 * without touching released players.
	 */
	private boolean m_destroyed;
	/**
	 * Most recent notification. onStartCommand and processCastEnded reuse it for startForeground,
	 * and it is null before the first start and after STOPPED or destroy.
	 */
	private Notification m_lastNotification;

	private Handler m_backgroundHandler, m_uiHandler;

	/**
	 * Selects CastManager in getPlayer. While it is true, notifications are built but not posted
	 * and the service is not put in the foreground. It is written under m_mediaPlayerLock.
	 */
	private boolean m_casting = false;

	/**
	 * Uses the application context because the service's own Context is not attached yet while the
	 * constructor runs.
	 */
	public LogosAudioService() {
		super();

		Context context = ApplicationUtility.getApplicationContext();
		ComponentName mediaReceiver = new ComponentName(context, RemoteControlReceiver.class);
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setComponent(mediaReceiver);
		m_mediaIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onCreate() {
		// One background thread handles the messages one at a time in the order they were queued
		// (delayed ones when due), so state changes and player commands never run at the same
		// time.
		HandlerThread handlerThread = new HandlerThread("LogosAudioService", Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		m_backgroundHandler = new Handler(handlerThread.getLooper(), this);
		m_uiHandler = new Handler(Looper.getMainLooper());

		m_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		m_networkConnectivityMonitor = new NetworkConnectivityMonitor(this);
		m_audioNotificationFactory = new AudioNotificationFactory(this);

		RequestQueue imageLoaderRequestQueue = Volley.newRequestQueue(getApplicationContext());
		m_imageLoader = new ImageLoader(imageLoaderRequestQueue, new BitmapLruCache());
		// Fallback artwork used whenever no album cover has loaded.
		m_defaultAlbumCover = BitmapUtility.createFromResource(getResources(), R.drawable.img_audio_nocover);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Logos:AudioLock");
		m_wakeLock.setReferenceCounted(false);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentFilter.addAction("OverrideAudioTitle");
		intentFilter.addAction("AudioFinished");
		// Unregistered in onDestroy, which catches the failure if registration never happened.
		registerReceiver(m_receiver, intentFilter);

		// Restored before the first state change so that ensurePlaybackSpeedSet uses the persisted
		// speed.
		m_currentPlaybackSpeedIndex = loadPersistedPlaybackSpeedIndex();
		// m_state starts as null, so this queued STOPPED is not deduplicated. The STOPPED branch
		// runs, broadcasts the state and queues the wake-lock cleanup.
		updateState(LogosAudioState.STOPPED);

		enableCast();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	/**
	 * The cast callbacks only post messages, so cast start and end are handled on the background
	 * thread in order with other work.
	 */
	public void enableCast() {
		CastManager.INSTANCE.setDoOnCastStart(() -> {
			Message msg = m_backgroundHandler.obtainMessage();
			msg.what = MESSAGE_CAST_STARTED;
			m_backgroundHandler.sendMessage(msg);
			return Unit.INSTANCE;
		});

		CastManager.INSTANCE.setDoOnCastEnded(() -> {
			Message msg = m_backgroundHandler.obtainMessage();
			msg.what = MESSAGE_CAST_ENDED;
			m_backgroundHandler.sendMessage(msg);
			return Unit.INSTANCE;
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// m_lastNotification is null on the first start and after STOPPED or destroy; a temporary
		// one is built so startForeground always has something to show.
		if (m_lastNotification == null) {
			Log.d("LogosAudioService", "Creating temporary foreground notification");
			m_lastNotification = m_audioNotificationFactory.createInitialTemporaryNotification(); // makes sure that we have a notification up if we want to do a startForeground()
		}
		// A STOP command and casting both skip startForeground, so stopping does not put the
		// service back in the foreground.
		boolean stopCommand = intent != null && intent.getAction().equals("com.solvolio.action.STOP");
		if (!stopCommand && !m_casting) {
			startForeground(NOTIFICATION_ID, m_lastNotification);
		}

		if (intent != null) {
			Log.d("LogosAudioService", "onStartCommand: " + intent.getAction());
			final String action = intent.getAction();

			// Skip and seek commands are dropped while LOADING because no track position exists
			// yet; PAUSE and STOP are always accepted.
			if ("com.solvolio.action.ACTION_SKIP_FORWARD_TRACK".equals(action)) {
				if (m_binder.getState() == LogosAudioState.LOADING) {
					Log.d("LogosAudioService", "Ignoring ACTION_SEEK_FORWARD_TRACK because LOADING");
				} else {
					Message msg = m_backgroundHandler.obtainMessage();
					msg.what = MESSAGE_SKIP_TRACK;
					msg.obj = true;
					m_backgroundHandler.sendMessage(msg);
				}
			} else if ("com.solvolio.action.ACTION_SKIP_BACK_TRACK".equals(action)) {
				if (m_binder.getState() == LogosAudioState.LOADING) {
					Log.d("LogosAudioService", "Ignoring ACTION_SEEK_BACK_TRACK because LOADING");
				} else {
					Message msg = m_backgroundHandler.obtainMessage();
					msg.what = MESSAGE_SKIP_TRACK;
					msg.obj = false;
					m_backgroundHandler.sendMessage(msg);
				}
			} else if ("com.solvolio.action.SEEK_FORWARD_INCREMENT".equals(action)) {
				if (m_binder.getState() == LogosAudioState.LOADING) {
					Log.d("LogosAudioService", "Ignoring ACTION_SEEK_FORWARD_INCREMENT because LOADING");
				} else {
					Message msg = m_backgroundHandler.obtainMessage();
					msg.what = MESSAGE_SEEK_BY_INCREMENT;
					// Positive and negative offsets go to the same handler, where the sign chooses
					// the direction for the milestone lookup.
					msg.obj = 30 * 1000; // 30 seconds
					m_backgroundHandler.sendMessage(msg);
				}
			} else if ("com.solvolio.action.SEEK_BACK_INCREMENT".equals(action)) {
				if (m_binder.getState() == LogosAudioState.LOADING) {
					Log.d("LogosAudioService", "Ignoring ACTION_SEEK_BACK_INCREMENT because LOADING");
				} else {
					Message msg = m_backgroundHandler.obtainMessage();
					msg.what = MESSAGE_SEEK_BY_INCREMENT;
					msg.obj = -30 * 1000; // 30 seconds
					m_backgroundHandler.sendMessage(msg);
				}
			} else if ("com.solvolio.action.TOGGLE_PLAYBACK".equals(action)) {
				// Toggling from PAUSED, STOPPED or ERROR asks for PLAYING; only a LOADING state
				// refuses it.
				if (m_binder.getState() == LogosAudioState.PLAYING) {
					m_duckedLoss = false;
					updateState(LogosAudioState.PAUSED);
				} else {
					if (m_binder.getState() == LogosAudioState.LOADING) {
						Log.d("LogosAudioService", "Ignoring ACTION_TOGGLE_PLAYBACK request to start PLAYING because LOADING");
					} else {
						updateState(LogosAudioState.PLAYING);
					}
				}
			} else if ("com.solvolio.action.PLAY".equals(action)) {
				if (m_binder.getState() == LogosAudioState.LOADING) {
					Log.d("LogosAudioService", "Ignoring ACTION_PLAY because LOADING");
				} else {
					updateState(LogosAudioState.PLAYING);
				}
			} else if ("com.solvolio.action.PAUSE".equals(action)) {
				m_duckedLoss = false;
				updateState(LogosAudioState.PAUSED);
			} else if ("com.solvolio.action.STOP".equals(action)) {
				updateState(LogosAudioState.STOPPED);
			} else if ("com.solvolio.action.NAVIGATE_AUDIO".equals(action)) {
				AudioDataSource audioDataSource = intent.getParcelableExtra("com.solvolio.extra.AUDIO_DATA_SOURCE");
				AudioRequest currentAudioRequest = intent.getParcelableExtra("com.solvolio.extra.AUDIO_REQUEST");

				// Both extras are required; Guava's checkArgument throws IllegalArgumentException
				// if either is missing.
				Preconditions.checkArgument(audioDataSource != null);
				Preconditions.checkArgument(currentAudioRequest != null); // must request an audio item if starting a session
				// Dropping pending data-source and request messages keeps only the latest
				// navigation when commands arrive quickly. The data source is queued first because
				// processAudioRequest reads m_audioDataSource.
				m_backgroundHandler.removeMessages(MESSAGE_PROCESS_NEW_AUDIO_DATA_SOURCE);
				m_backgroundHandler.removeMessages(MESSAGE_PROCESS_NEW_AUDIO_REQUEST);

				Message msg = m_backgroundHandler.obtainMessage();
				msg.what = MESSAGE_PROCESS_NEW_AUDIO_DATA_SOURCE;
				msg.obj = audioDataSource;
				m_backgroundHandler.sendMessage(msg);

				msg = m_backgroundHandler.obtainMessage();
				msg.what = MESSAGE_PROCESS_NEW_AUDIO_REQUEST;
				msg.obj = currentAudioRequest;
				m_backgroundHandler.sendMessage(msg);
			} else if ("com.solvolio.action.REQUEST_METADATA".equals(action)) {
				m_backgroundHandler.sendEmptyMessage(MESSAGE_PROCESS_METADATA_REQUEST);
			} else if ("com.solvolio.action.PLAYBACK_SPEED_CHANGE_REQUESTED".equals(action)) {
				Message msg = m_backgroundHandler.obtainMessage();
				msg.what = MESSAGE_PROCESS_SPEED_CHANGE;
				// Without the extra, msg.obj stays null and handleMessage steps to the next speed;
				// with it, the handler jumps to the given speed.
				if (intent.getExtras() != null && intent.getExtras().containsKey("com.solvolio.action.ACTION_EXTRAS")) {
					float desiredSpeed = intent.getFloatExtra("com.solvolio.action.ACTION_EXTRAS", DEFAULT_PLAYBACK_SPEED);
					msg.obj = desiredSpeed;
				}
				m_backgroundHandler.sendMessage(msg);
			}
		}

		// The system will not recreate the service after killing it unless new intents arrive.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The flag is set first so work already in progress bails at its next locked check.
		// Quitting the looper then discards messages still queued.
		m_destroyed = true;
		m_backgroundHandler.getLooper().quit();
		m_uiHandler.removeCallbacks(m_updateScrubberRunnable);
		stopWatchingAudioMarks();
		stopForeground(true);
		m_lastNotification = null;

		m_mediaPlayerInitialized = false;
		releasePlayers();

		try {
			unregisterReceiver(m_receiver);
		} catch (IllegalArgumentException e) {
			Log.d("LogosAudioService", "Trying to unregister a receiver that hasn't been registered yet");
		}

		if (m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		super.onDestroy();
	}

	/**
	 * GAIN resumes only playback that a transient loss paused. A permanent loss pauses with no
	 * automatic resume. Ducking is treated like a transient loss, which matches
	 * setWillPauseWhenDucked(true) in the focus request.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.d("LogosAudioService", "audio focus change: " + focusChange);
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			if (m_duckedLoss) {
				m_duckedLoss = false;
				if (m_binder.getState() == LogosAudioState.PAUSED) {
					updateState(LogosAudioState.PLAYING);
				}
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			m_duckedLoss = false;
			updateState(LogosAudioState.PAUSED);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// The flag is computed before updateState because the pause is queued and has not
			// changed m_state yet.
			m_duckedLoss = m_binder.getState() == LogosAudioState.PLAYING || m_binder.getState() == LogosAudioState.LOADING;
			updateState(LogosAudioState.PAUSED);
		}
	}

	/**
	 * Passes the reporting player to the background thread. handleMessage compares it with the
	 * current MediaPlayer, so a callback from an already replaced player is ignored; the cast path
	 * passes null.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Message msg = m_backgroundHandler.obtainMessage();
		msg.what = MESSAGE_FINISH_PROCESSING_TRACK_INFO;
		msg.obj = mp;
		m_backgroundHandler.sendMessage(msg);
	}

	/**
	 * Also reached from the cast player's completion callback with a null player.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("LogosAudioService", "onCompletion");
		Message msg = m_backgroundHandler.obtainMessage();
		msg.what = MESSAGE_PROCESS_NEXT_TRACK;
		m_backgroundHandler.sendMessage(msg);
	}

	/**
	 * Only buffering start and end are consumed; each becomes a BUFFER_STATE_CHANGED broadcast.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			sendBufferStateChangedBroadcast(true);
			return true;

		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			sendBufferStateChangedBroadcast(false);
			return true;

		default:
			break;
		}
		return false;
	}

	/**
	 * Stored as a percentage and read by the scrubber runnable as the bar's secondary progress.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		m_bufferPercent = percent;
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not follow it with
	 * onCompletion. The ERROR transition then goes on to PAUSED.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("LogosAudioService", "MediaPlayer error: " + what + " " + extra);
		updateState(LogosAudioState.ERROR);
		return true;
	}

	/**
	 * After a seek, mark watching restarts so the listener sees the mark at the new position; this
	 * happens only in PLAYING or PAUSED.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (isPlayingState() || m_binder.getState() == LogosAudioState.PAUSED) {
			startWatchingAudioMarks();
		}
	}

	/**
	 * Runs on the background HandlerThread. Returning false for unknown codes lets the Handler
	 * fall back to its own handling.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_SEEK_TO:
			processSeekTo((Integer) msg.obj);
			break;
		case MESSAGE_PROCESS_NEW_AUDIO_DATA_SOURCE:
			processAudioDataSource((AudioDataSource) msg.obj);
			break;
		case MESSAGE_PROCESS_NEW_AUDIO_REQUEST:
			processAudioRequest((AudioRequest) msg.obj);
			break;
		case MESSAGE_PROCESS_METADATA_REQUEST:
			processMetadataRequest();
			break;
		case MESSAGE_PROCESS_NEW_STATE:
			processNewState((LogosAudioState) msg.obj);
			break;
		case MESSAGE_PROCESS_NEXT_TRACK:
			// Completion reports the full duration as the last position. The flag then keeps
			// transitions inside processNextTrack from sending a second TRACK_CHANGED with the
			// player's position.
			if (!m_destroyed && m_currentTrackInfo != null) {
				sendTrackChangedBroadcast(m_currentTrackInfo, m_currentTrackInfo.getDurationMilliseconds());
				m_currentTrackFinished = true;
				processNextTrack();
				m_currentTrackFinished = false;
			}
			break;
		case MESSAGE_SEEK_BY_INCREMENT:
			processSeekByIncrement((Integer) msg.obj);
			break;
		case MESSAGE_SKIP_TRACK:
			processSkipTrack((Boolean) msg.obj);
			break;
		case MESSAGE_CLEAR_NOTIFICATION_OBJECTS:
			if (m_wakeLock.isHeld()) {
				m_wakeLock.release();
			}
			break;
		case MESSAGE_FINISH_PROCESSING_TRACK_INFO:
			// Ignores prepare callbacks from a MediaPlayer that has since been replaced.
			if (msg.obj == getMediaPlayer() || msg.obj == null) { // null comes from the cast player
				finishProcessingTrackInfo();
			}
			break;
		case MESSAGE_UPDATE_NOTIFICATION:
			processUpdateNotification();
			break;
		case MESSAGE_PROCESS_SPEED_CHANGE:
			if (msg.obj == null) {
				processPlaybackSpeedChange();
			} else {
				processPlaybackSpeedChange((Float) msg.obj);
			}
			break;
		case MESSAGE_CAST_STARTED:
			processCastStarted();
			break;
		case MESSAGE_CAST_ENDED:
			processCastEnded();
			break;
		default:
			return false;
		}

		return true;
	}

	/**
	 * Index into PLAYBACK_SPEEDS, kept in range by the modulo in setPlaybackSpeedIndex.
	 */
	public int getPlaybackSpeedIndex() {
		return m_currentPlaybackSpeedIndex;
	}

	public float getPlaybackSpeed() {
		return PLAYBACK_SPEEDS[m_currentPlaybackSpeedIndex];
	}

	/**
	 * Safe to call from any thread. It only queues the state, so the transition runs later on the
	 * background thread in order with other work.
	 */
	private void updateState(LogosAudioState state) {
		Message msg = m_backgroundHandler.obtainMessage();
		msg.what = MESSAGE_PROCESS_NEW_STATE;
		msg.obj = state;
		m_backgroundHandler.sendMessage(msg);
	}

	/**
	 * While a remote file loads, a drop from connected to disconnected counts as a load failure
	 * and leads to ERROR. Monitoring stops once the track is adopted, or on ERROR or STOPPED.
	 */
	private void startWatchingNetworkConnectivityWhileLoading() {
		m_networkConnectivityMonitor.startMonitoring(new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener() {
			@Override
			public void onNetworkConnectivityChanged(boolean wasConnected, boolean isConnected, boolean wasWifi, boolean isWifi) {
				if (wasConnected && !isConnected) {
					Log.e("LogosAudioService", "Error loading remote TrackInfo - No longer has network");
					updateState(LogosAudioState.ERROR);
				}
			}
		});
	}

	private void stopWatchingNetworkConnectivityWhileLoading() {
		m_networkConnectivityMonitor.stopMonitoring();
	}

	/**
	 * Posted to the front of the UI queue so m_audioMarks is written only on the UI thread, where
	 * the watch runnable reads it, and before any pending watch run.
	 */
	private void setAudioMarks(final List<AudioMark> audioMarks) {
		m_uiHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				m_audioMarks = audioMarks;
			}
		});
	}

	/**
	 * Removing first guarantees that at most one instance of the runnable is queued.
	 */
	private void startWatchingAudioMarks() {
		stopWatchingAudioMarks();
		m_uiHandler.post(m_watchAudioMarksRunnable);
	}

	private void stopWatchingAudioMarks() {
		m_uiHandler.removeCallbacks(m_watchAudioMarksRunnable);
	}

	/**
	 * Asks the data source for a milestone in the direction of the offset's sign and loads that
	 * track if one exists; otherwise it seeks by the raw offset. Example: position 40000 with
	 * -30000 and no milestone seeks to 10000.
	 */
	private void processSeekByIncrement(int milliseconds) {
		ThreadUtility.verifyThreadIsInBackground();
		if (!playerInitialized()) {
			return; // Do nothing
		}

		TrackInfo oldTrackInfo = getCurrentTrackInfo();
		if (oldTrackInfo == null) {
			Log.d("LogosAudioService", "Ignoring track seek because no track");
			return;
		}

		int position;
		synchronized (m_mediaPlayerLock) {
			if (m_destroyed) {
				return;
			}
			position = getPlayer().getCurrentPosition();
		}
		TrackInfo newTrackInfo;
		if(milliseconds >= 0) {
			newTrackInfo = m_audioDataSource.getTrackInfoForNextMilestoneMark(oldTrackInfo.getTrackIndex(),position);
		}
		else {
			newTrackInfo = m_audioDataSource.getTrackInfoForPrevMilestoneMark(oldTrackInfo.getTrackIndex(),position);
		}
		if (newTrackInfo != null) {
			Log.d("LogosAudioService", "Seeking to track: " + newTrackInfo.getTrackIndex() + " startTime: " + newTrackInfo.getStartTimeMillis());
			processTrackInfo(newTrackInfo, false);
		} else {
			int seekToMilliseconds = position + milliseconds;
			processSeekTo(seekToMilliseconds);
		}
	}

	/**
	 * Does nothing until a MediaPlayer has been prepared or casting is active. The seek runs under
	 * the lock so it cannot reach a released player.
	 */
	private void processSeekTo(int msec) {
		ThreadUtility.verifyThreadIsInBackground();
		if (!playerInitialized()) {
			return; // Do nothing (but do allow reprocess of playing a new track)
		}
		synchronized (m_mediaPlayerLock) {
			if (m_destroyed) {
				return;
			}
			getPlayer().seekTo(msec);
		}
	}

	/**
	 * Steps to the next speed. Going past the last entry wraps to the first in
	 * setPlaybackSpeedIndex.
	 */
	private void processPlaybackSpeedChange() {
		int playbackSpeedIndex = m_currentPlaybackSpeedIndex;
		playbackSpeedIndex += 1;
		processPlaybackSpeedIndexChange(playbackSpeedIndex);
	}

	/**
	 * Needs an exact float match. An unlisted value returns a negative insertion point that is
	 * clamped to 0; for example, 1.1 gives -4, which selects index 0 (0.5x).
	 */
	private void processPlaybackSpeedChange(float speed) {
		processPlaybackSpeedIndexChange(Math.max(Arrays.binarySearch(PLAYBACK_SPEEDS, speed), 0));
	}

	/**
	 * The speed is applied, then persisted, then broadcast, so receivers see the speed now in
	 * effect.
	 */
	private void processPlaybackSpeedIndexChange(int index) {
		setPlaybackSpeedIndex(index);
		savePersistedPlaybackSpeedAtCurrentIndex();

		sendPlaybackSpeedChangedBroadcast(getPlaybackSpeed(), getPlaybackSpeedIndex());
	}

	/**
	 * A data source equal to the current one is not prepared again. A new one is prepared before
	 * the queued audio request reads it.
	 */
	private void processAudioDataSource(AudioDataSource audioDataSource) {
		if (!Objects.equal(m_audioDataSource, audioDataSource)) {
			m_audioDataSource = audioDataSource;
			m_audioDataSource.prepare();
		}
	}

	/**
	 * Runs already on the background thread, so failure goes straight to processNewState instead
	 * of being queued.
	 */
	private void processAudioRequest(AudioRequest audioRequest) {
		ThreadUtility.verifyThreadIsInBackground();
		m_forceFullSize = audioRequest.getForceFullSize();

		TrackInfo trackInfo = m_audioDataSource.getTrackInfo(audioRequest);
		if (trackInfo == null) {
			Log.e("LogosAudioService", "No trackInfo for request");
			Toast.makeText(UIContextHolder.INSTANCE.getContext(), getResources().getString(R.string.error_loading_audio), Toast.LENGTH_SHORT).show();
			processNewState(LogosAudioState.STOPPED);
		} else {
			processTrackInfo(trackInfo, audioRequest.getForcePlay());
		}
	}

	/**
	 * Repeats the metadata broadcast for the current, preparing or interrupted track, and does
	 * nothing when no source or track is loaded.
	 */
	private void processMetadataRequest() {
		ThreadUtility.verifyThreadIsInBackground();
		if (m_audioDataSource == null) {
			return;
		}
		TrackInfo trackInfo = getCurrentTrackInfo();
		if (trackInfo == null) {
			return;
		}
		sendMetadataBroadcast(m_audioDataSource.getDisplayableResourceId(), trackInfo);
	}

	/**
	 * Going back restarts the current track when the position is past 3000 ms or no previous track
	 * exists. Example: at 2500 ms with a previous track, it moves to that track; at 4000 ms it
	 * seeks the player to 0. Going forward with no next track does nothing.
	 */
	private void processSkipTrack(boolean forward) {
		ThreadUtility.verifyThreadIsInBackground();
		TrackInfo oldTrackInfo = getCurrentTrackInfo();
		if (oldTrackInfo == null) {
			Log.d("LogosAudioService", "Ignoring track seek because no track");
			return;
		}

		int position;
		synchronized (m_mediaPlayerLock) {
			if (m_destroyed) {
				return;
			}
			position = playerInitialized() ? getPlayer().getCurrentPosition() : oldTrackInfo.getStartTimeMillis();
		}

		TrackInfo newTrackInfo;
		if (forward) {
			newTrackInfo = m_audioDataSource.getNextTrack(oldTrackInfo.getTrackIndex());
		} else {
			newTrackInfo = m_audioDataSource.getPrevTrack(oldTrackInfo.getTrackIndex());
			if (newTrackInfo == null || position > 3000) {
				Log.d("LogosAudioService", "Seeking back to start of track");
				processSeekTo(0);
				return;
			}
		}
		if (newTrackInfo != null) {
			Log.d("LogosAudioService", "Skipping to new track, forward: " + forward + " curTrackIndex: " + oldTrackInfo.getTrackIndex() + " newTrackIndex: " + newTrackInfo.getTrackIndex());
			processTrackInfo(newTrackInfo, false); // do not start playback if it wasn't already playing
		}
	}

	/**
	 * Called only with m_currentTrackInfo set, which handleMessage checks. It moves to index + 1
	 * and stops after the last track.
	 */
	private void processNextTrack() {
		ThreadUtility.verifyThreadIsInBackground();
		int lastTrackIndex = m_audioDataSource.getTrackCount() - 1;
		if (m_currentTrackInfo.getTrackIndex() < lastTrackIndex) {
			TrackInfo trackInfo = m_audioDataSource.getTrackAtIndex(m_currentTrackInfo.getTrackIndex() + 1);
			if (trackInfo == null) {
				Log.e("LogosAudioService", "No next track");
				Toast.makeText(UIContextHolder.INSTANCE.getContext(), getResources().getString(R.string.error_loading_audio), Toast.LENGTH_SHORT).show();
				processNewState(LogosAudioState.STOPPED);
			} else {
				processTrackInfo(trackInfo, false); // do the track load
			}
		} else {
			processNewState(LogosAudioState.STOPPED);
		}
	}

	/**
	 * If the new track uses the same preferred audio source as the loaded one, it only seeks
	 * within the loaded file. Otherwise it reports the old track's position, replaces the
	 * MediaPlayer, enters LOADING and starts an asynchronous prepare that
	 * finishProcessingTrackInfo completes. Any exception leads to ERROR.
	 */
	private void processTrackInfo(TrackInfo trackInfo, boolean forcePlay) {
		ThreadUtility.verifyThreadIsInBackground();
		try {
			stopWatchingAudioMarks();

			if (m_currentTrackInfo != null && trackInfo.getPreferredAudioSource().equals(m_currentTrackInfo.getPreferredAudioSource())) {
				processSeekTo(trackInfo.getStartTimeMillis());
				if (forcePlay) {
					processNewState(LogosAudioState.PLAYING);
				}
				return;
			}
			// Skipped while a completion is being handled, because the completion already reported
			// the full duration.
			if (m_currentTrackInfo != null && !m_currentTrackFinished) {
				sendTrackChangedBroadcast(m_currentTrackInfo, getCurrentAudioPosition());
			}
			m_currentTrackInfo = null;

			Log.i("LogosAudioService", "setting new TrackInfo");
			m_mediaPlayerInitialized = false;
			// A track without a local file is streamed, which needs the network.
			final boolean remoteFile = trackInfo.getAudioFile() == null;
			final boolean remoteTrackAndNoNetwork = remoteFile && !NetworkConnectivityUtility.isConnected(this);

			synchronized (m_mediaPlayerLock) {
				if (m_destroyed) {
					return;
				}

				// While casting, the cast player is reused and the MediaPlayer is left as it is.
				if(!m_casting) {
					if (getMediaPlayer() != null) {
						getMediaPlayer().release();
					}

					// No MediaPlayer is created for a remote track without network, because that
					// case ends in ERROR below.
					if (!remoteTrackAndNoNetwork) {
						MediaPlayerManager.INSTANCE.create(this);
					}
				}
			}

			m_preparingTrackInfo = trackInfo;
			// Must be read before setNewState(LOADING) replaces the PLAYING state it checks.
			m_preparingTrackForcePlay = forcePlay || isPlayingState(); // if it was started already, continue to play
			// Set directly because the LOADING branch of doProcessNewState does nothing else. This
			// broadcasts LOADING and shows the preparing track in the notification.
			setNewState(LogosAudioState.LOADING);
			sendMetadataBroadcast(m_audioDataSource.getDisplayableResourceId(), trackInfo);
			if (!remoteTrackAndNoNetwork) {
				sendBufferStateChangedBroadcast(true);
				synchronized (m_mediaPlayerLock) {
					if (m_destroyed) {
						return;
					}
					// isPlayingState() is false here because m_state was just set to LOADING;
					// whether to play is decided later from m_preparingTrackForcePlay.
					getPlayer().play(trackInfo,0, isPlayingState());
				}
				if (remoteFile) {
					startWatchingNetworkConnectivityWhileLoading();
				}
			} else {
				Log.e("LogosAudioService", "Error loading TrackInfo - No network for remote track");
				processNewState(LogosAudioState.ERROR);
			}
		} catch (Exception e) {
			Log.e("LogosAudioService", "Error loading TrackInfo", e);
			processNewState(LogosAudioState.ERROR);
		}
	}

	/**
	 * Completes a load when the player is prepared. If a pause, stop or newer load has cleared
	 * m_preparingTrackInfo, the callback is ignored. Otherwise it adopts the track, refreshes the
	 * notification, metadata, cover and marks, seeks to the track start, and then enters PLAYING
	 * or PAUSED.
	 */
	private void finishProcessingTrackInfo() {
		TrackInfo preparingTrackInfo;
		synchronized (m_mediaPlayerLock) {
			if (m_destroyed) {
				return;
			}
			preparingTrackInfo = m_preparingTrackInfo;
			if (preparingTrackInfo == null) {
				return;
			}
		}
		m_preparingTrackInfo = null;

		stopWatchingNetworkConnectivityWhileLoading();
		sendBufferStateChangedBroadcast(false);
		// Applying the speed before playback starts makes the first audio play at the persisted
		// speed.
		ensurePlaybackSpeedSet();

		synchronized (m_mediaPlayerLock) {
			if (m_destroyed) {
				return;
			}
			// While casting, the MediaPlayer flag stays unset; playerInitialized relies on
			// m_casting instead.
			if (!m_casting) {
				m_mediaPlayerInitialized = true;
			}
		}

		m_currentTrackInfo = preparingTrackInfo;

		// Each adopted track starts with no override title.
		setOverrideTrackTitle(null);
		processUpdateNotification();
		sendMetadataBroadcast(m_audioDataSource.getDisplayableResourceId(), preparingTrackInfo);
		loadAlbumCover(preparingTrackInfo.getAlbumArtUrl());

		// The marks must be in ascending time order for the watch runnable's backward scan.
		List<AudioMark> audioMarks = preparingTrackInfo.getAudioMarks();
		// sort audio marks by time
		Collections.sort(audioMarks, new Comparator<AudioMark>() {
			@Override
			public int compare(AudioMark lhs, AudioMark rhs) {
				return ComparisonChain.start()
						.compare(lhs.time, rhs.time)
						.result();
			}
		});

		setAudioMarks(audioMarks);
		// While casting, no seek to the track start is made here.
		if (!m_casting) {
			processSeekTo(preparingTrackInfo.getStartTimeMillis());
		}

		if (m_destroyed) {
			return;
		}
		if (m_preparingTrackForcePlay) {
			processNewState(LogosAudioState.PLAYING);
		} else {
			processNewState(LogosAudioState.PAUSED);
		}
	}

	/**
	 * A request for the state already held is ignored, so a second PAUSED neither broadcasts nor
	 * schedules anything. STATE_LOCK is held for the whole transition, so binder getState calls
	 * wait until it finishes.
	 */
	private void processNewState(LogosAudioState state) {
		synchronized (STATE_LOCK) {
			if (m_destroyed) {
				return;
			}
			if (m_state == state) {
				return;
			}
			doProcessNewState(state);
		}
	}

	/**
	 * Returns the state actually reached: ERROR continues into PAUSED and returns PAUSED.
	 */
	private LogosAudioState doProcessNewState(LogosAudioState state) {
		Log.d("LogosAudioService", "doProcessNewState " + state.name());
		switch (state) {
		case PLAYING: {
			// Play directly when a player is ready, while loading, or when nothing was
			// interrupted. Otherwise reload the interrupted track with forcePlay. If focus is
			// refused or no player is ready, the state is left unchanged.
			if (playerInitialized() || m_state == LogosAudioState.LOADING || m_interruptedPreparingTrackInfo == null) {
				int result;
				// API 26 and later use AudioFocusRequest; older releases use the stream-based
				// request.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build();
					AudioFocusRequest mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setAudioAttributes(mPlaybackAttributes)
							.setOnAudioFocusChangeListener(this)
							.setWillPauseWhenDucked(true)
							.build();

					result = m_audioManager.requestAudioFocus(mFocusRequest);
				} else {
					result = m_audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				}
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && playerInitialized()) {
					processRegisterRemoteClient();
					m_remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
					startWatchingAudioMarks();
					ensurePlaybackSpeedSet(); // in case we don't have a TrackInfo but it initializes playback speed, ensure set speed
					if (getPlaybackSpeed() != DEFAULT_PLAYBACK_SPEED) {
						sendPlaybackSpeedChangedBroadcast(getPlaybackSpeed(), getPlaybackSpeedIndex());
					}
					TrackInfo trackInfo = getCurrentTrackInfo();
					if (trackInfo != null) {
						m_lastNotification = processCreateNotification(true, trackInfo);
					}
					if (!m_casting) {
						startForeground(NOTIFICATION_ID, m_lastNotification);
					}

					// Cancels the delayed cleanup left by an earlier pause, so the wake lock is
					// not released during playback.
					m_backgroundHandler.removeMessages(MESSAGE_CLEAR_NOTIFICATION_OBJECTS);
					m_wakeLock.acquire();
					setNewState(LogosAudioState.PLAYING);
				} else {
					Log.i("LogosAudioService", "Audio Focus was not granted (" + result + ") or MediaPlayer not initialized (currently " + m_mediaPlayerInitialized + ")");
				}
			} else {
				if (m_interruptedPreparingTrackInfo != null) {
					TrackInfo trackInfo = m_interruptedPreparingTrackInfo;
					m_interruptedPreparingTrackInfo = null;
					processTrackInfo(trackInfo, true);
				}
			}

			// continuation of PLAYING message - persist resource usage
			if(m_audioDataSource != null && !(m_audioDataSource instanceof ReadAlongAudioDataSource)) {
				// Recorded for every PLAYING transition that reaches this point, including refused
				// focus and a reload of an interrupted track; read-along sources are excluded.
				LogosServices.getResourceUsesManager(getApplicationContext())
						.saveResourceUse(m_audioDataSource.getDisplayableResourceId());
			}
			break;
		}
		case PAUSED: {
			if (m_remoteControlClient != null) {
				m_remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			}

			// A pause during LOADING moves the preparing track aside, so finishProcessingTrackInfo
			// ignores its prepare callback and the next PLAYING reloads it.
			m_interruptedPreparingTrackInfo = m_preparingTrackInfo; // saving so we can continue playback later
			m_preparingTrackInfo = null;
			startWatchingAudioMarks();
			synchronized (m_mediaPlayerLock) {
				if (m_destroyed) {
					return state;
				}
				// The actual pause is posted to the UI thread and checks isPlaying there, so it
				// does nothing when the player is already stopped or released.
				m_uiHandler.post(() -> {
					if (playerInitialized() && getPlayer().isPlaying()) {
						getPlayer().pause();
					}
				});
			}
			m_backgroundHandler.sendEmptyMessage(MESSAGE_UPDATE_NOTIFICATION);
			// Releases the wake lock 60 s after pausing unless a PLAYING transition cancels it
			// first.
			m_backgroundHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_NOTIFICATION_OBJECTS, 60 * 1000);
			if(playerInitialized() && !m_currentTrackFinished) {
				sendTrackChangedBroadcast(m_currentTrackInfo, getCurrentAudioPosition());
			}
			setNewState(LogosAudioState.PAUSED);
			break;
		}
		case LOADING: {
			break;
		}
		case ERROR: {
			stopWatchingAudioMarks();
			stopWatchingNetworkConnectivityWhileLoading();

			// Reports the position only when a local MediaPlayer was ready, before the players are
			// released.
			if (m_mediaPlayerInitialized && !m_currentTrackFinished) {
				sendTrackChangedBroadcast(m_currentTrackInfo, getCurrentAudioPosition());
			}
			m_mediaPlayerInitialized = false;
			sendBufferStateChangedBroadcast(false);
			releasePlayers();
			// The network-error text is shown for every cause of ERROR.
			Toast.makeText(UIContextHolder.INSTANCE.getContext(), getResources().getString(R.string.error_loading_audio_network), Toast.LENGTH_SHORT).show();
			setNewState(LogosAudioState.ERROR);
			// Example: a load fails while preparing. ERROR is broadcast, then PAUSED moves the
			// preparing track to m_interruptedPreparingTrackInfo, so the next PLAYING request
			// reloads it.
			return doProcessNewState(LogosAudioState.PAUSED); // after any error, go to the PAUSED state
		}
		// Full teardown: the data source is also cleared, so playing again needs a new
		// NAVIGATE_AUDIO. The cleanup message releases the wake lock at once.
		case STOPPED: {
			processUnregisterRemoteClient();

			stopWatchingAudioMarks();
			stopWatchingNetworkConnectivityWhileLoading();

			m_audioManager.abandonAudioFocus(this);

			if (playerInitialized() && !m_currentTrackFinished) {
				sendTrackChangedBroadcast(m_currentTrackInfo, getCurrentAudioPosition());
			}
			m_mediaPlayerInitialized = false;
			m_preparingTrackInfo = null;
			m_interruptedPreparingTrackInfo = null;
			releasePlayers();
			m_currentTrackInfo = null;
			m_audioDataSource = null;
			stopForeground(true);
			getNotificationManager().cancel(NOTIFICATION_ID);
			m_lastNotification = null;

			m_backgroundHandler.sendEmptyMessage(MESSAGE_CLEAR_NOTIFICATION_OBJECTS);
			setNewState(LogosAudioState.STOPPED);
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown LogosAudioState:" + state);
		}
		return state;
	}

	/**
	 * The state, its broadcast and the notification refresh all happen under STATE_LOCK, so
	 * observers never see the broadcast before m_state changes.
	 */
	private void setNewState(LogosAudioState state) {
		Log.d("LogosAudioService", "setNewState " + state.name());
		synchronized (STATE_LOCK) {
			m_state = state;
			sendStateChangedBroadcast(state);
			processUpdateNotification();
		}
	}

	/**
	 * Does nothing once no track is current or preparing, as after STOPPED. While casting, the
	 * notification is built and stored but not posted.
	 */
	private void processUpdateNotification() {
		if (m_currentTrackInfo == null && m_preparingTrackInfo == null) {
			return;
		}
		boolean isPlayingState = isPlayingState();
		m_lastNotification = processCreateNotification(isPlayingState, m_currentTrackInfo == null ? m_preparingTrackInfo : m_currentTrackInfo);
		if (!m_casting) {
			getNotificationManager().notify(NOTIFICATION_ID, m_lastNotification);
		}
	}

	/**
	 * The position is read before m_casting flips, because getPlayer switches to CastManager
	 * afterwards. The cast player's callbacks are routed to the same handlers MediaPlayer uses,
	 * with a null player.
	 */
	private void processCastStarted() {
		Log.d("LogosAudioService", "processCastStarted");
		int audioPosition = getCurrentAudioPosition();

		synchronized(m_mediaPlayerLock) {
			if (isPlayingState()) {
				MediaPlayerManager.INSTANCE.pause();
			}
			m_casting = true;
		}

		stopForeground(true);

		// isPlayingState still reflects the state from before casting, so the cast player resumes
		// playing only if the local player was playing.
		getPlayer().play(m_currentTrackInfo, audioPosition, isPlayingState());

		CastManager.INSTANCE.setDoOnTrackCompleted(() -> {
			onCompletion(null);
			return Unit.INSTANCE;
		});

		CastManager.INSTANCE.setDoOnSeekCompleted(() -> {
			onSeekComplete(null);
			return Unit.INSTANCE;
		});

		CastManager.INSTANCE.setDoOnPrepared(() -> {
			ensurePlaybackSpeedSet();
			onPrepared(null);
			return Unit.INSTANCE;
		});
	}

	/**
	 * The position is read while m_casting is still true, so it comes from the cast player. If
	 * playing, the track is rebuilt to start at that position and reloaded locally;
	 * m_currentTrackInfo is cleared first so processTrackInfo does not take the same-source seek
	 * path.
	 */
	private void processCastEnded() {
		int audioPosition = getCurrentAudioPosition();

		synchronized (m_mediaPlayerLock) {
			m_casting = false;
		}

		if (m_lastNotification != null) {
			startForeground(NOTIFICATION_ID, m_lastNotification);
		}

		if (isPlayingState() && m_currentTrackInfo != null) {
			m_currentTrackInfo = new TrackInfo(m_currentTrackInfo.getTrackIndex(),
				m_currentTrackInfo.getTrackTitle(),
				m_currentTrackInfo.getTrackName(),
				m_currentTrackInfo.getAlbumTitle(),
				m_currentTrackInfo.getAudioUrl(),
				m_currentTrackInfo.getAudioFile(),
				m_currentTrackInfo.getAlbumArtUrl(),
				audioPosition,
				m_currentTrackInfo.getDurationMilliseconds(),
				m_currentTrackInfo.getAudioMarks(),
				m_currentTrackInfo.getResourceId());

			TrackInfo trackInfo = m_currentTrackInfo;
			m_currentTrackInfo = null;
			processTrackInfo(trackInfo, true);
		}
	}

	/**
	 * Returns 0 when no player is ready or the service is destroyed, which the mark watcher treats
	 * as not yet playing.
	 */
	private int getCurrentAudioPosition() {
		if (!playerInitialized()) {
			return 0;
		}

		synchronized (m_mediaPlayerLock) {
			if (m_destroyed) {
				return 0;
			}
			return getPlayer() != null ? getPlayer().getCurrentPosition() : 0;
		}
	}

	/**
	 * Also refreshes the remote control metadata before building the notification.
	 */
	private Notification processCreateNotification(boolean isPlayingState, TrackInfo trackInfo) {
	    processUpdateRemoteControlMetadata(trackInfo);

		return m_audioNotificationFactory.createNotification(
				isPlayingState,
				trackInfo,
				getOverrideTrackTitle(),
				getCurrentAudioPosition(),
				getPlaybackSpeed());
	}

    /**
     * Skipped until the first PLAYING transition registers the client. An override title takes
     * precedence over the track title.
     */
    private void processUpdateRemoteControlMetadata(TrackInfo trackInfo) {
        if (m_remoteControlClient == null) {
            return;
        }

        String notificationTitle = getOverrideTrackTitle();
        if (notificationTitle == null) {
            notificationTitle = trackInfo.getTrackTitle();
        }

        RemoteControlClient.MetadataEditor metadataEditor = m_remoteControlClient.editMetadata(true);
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, trackInfo.getAlbumTitle());
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, notificationTitle);
        metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, getAlbumCover());
        metadataEditor.apply();
    }

	private void setPlaybackSpeedIndex(int desiredPlaybackSpeedIndex) {
		// Wraps out-of-range indices: 9 becomes 0. The new speed reaches the player only while
		// playing; otherwise the next PLAYING transition or prepare applies it.
		m_currentPlaybackSpeedIndex = desiredPlaybackSpeedIndex % PLAYBACK_SPEEDS.length;

		// update the playback speed
		if (playerInitialized() && isPlayingState()) {
			ensurePlaybackSpeedSet();
		}
	}

	/**
	 * The stored float must exactly match a table entry; for example, 1.5 gives index 4, and an
	 * unmatched value falls back to index 0.
	 */
	private int loadPersistedPlaybackSpeedIndex() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		float currentPlaybackSpeed = prefs.getFloat("playbackSpeed", DEFAULT_PLAYBACK_SPEED);
		return Math.max(Arrays.binarySearch(PLAYBACK_SPEEDS, currentPlaybackSpeed), 0);
	}

	/**
	 * Stores the speed value rather than the index, so reordering the table does not change a
	 * saved speed.
	 */
	private void savePersistedPlaybackSpeedAtCurrentIndex() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.edit().putFloat("playbackSpeed", PLAYBACK_SPEEDS[m_currentPlaybackSpeedIndex]).apply();
	}

	/**
	 * Applies the current speed to whichever player getPlayer selects, under the lock.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void ensurePlaybackSpeedSet() {
		synchronized (m_mediaPlayerLock) {
			if (m_destroyed) {
				return;
			}
			getPlayer().setPlaybackSpeed(getPlaybackSpeed());
		}
	}

	private String getOverrideTrackTitle() {
		synchronized (OVERRIDE_TITLE_LOCK) {
			return m_overrideTrackTitle;
		}
	}

	private void setOverrideTrackTitle(String overrideTrackTitle) {
		synchronized (OVERRIDE_TITLE_LOCK) {
			m_overrideTrackTitle = overrideTrackTitle;
		}
	}

	/**
	 * Returns a non-mutable copy, so the notification and remote metadata never share the stored
	 * bitmap. The default cover is used while none is loaded.
	 */
	@Override
	public Bitmap getAlbumCover() {
		synchronized (ALBUM_COVER_LOCK) {
			Bitmap result = m_albumCover != null ? m_albumCover : m_defaultAlbumCover;
			return result.copy(result.getConfig(), false);
		}
	}

	/**
	 * Called on the UI thread from the image listener; the notification refresh is queued to the
	 * background thread.
	 */
	private void setAlbumCover(Bitmap albumCover) {
		synchronized (ALBUM_COVER_LOCK) {
			m_albumCover = albumCover;
		}
		m_backgroundHandler.sendEmptyMessage(MESSAGE_UPDATE_NOTIFICATION);
	}

	/**
	 * Posted to the main thread because Volley's ImageLoader must be called there. Volley may
	 * first report a null bitmap immediately, which shows the default cover until the real image
	 * arrives.
	 */
	private void loadAlbumCover(final String albumArtUrl) {
		m_uiHandler.post(new Runnable() {
			@Override
			public void run() {
				m_imageLoader.get(albumArtUrl, new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("LogosAudioService", "Could not load cover image:" + albumArtUrl);
						setAlbumCover(null);
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						Bitmap bitmap = response.getBitmap();
						setAlbumCover(bitmap);
					}
				});
			}
		});
	}

	/**
	 * The FULL_SIZE flag is consumed here, so only the first state broadcast after a request
	 * carries true.
	 */
	private void sendStateChangedBroadcast(LogosAudioState state) {
		Intent intent = new Intent("com.solvolio.action.STATE_CHANGED");
		intent.putExtra("com.solvolio.extra.STATE", state.ordinal());
		intent.putExtra("com.solvolio.extra.FULL_SIZE", m_forceFullSize);
		m_forceFullSize = false;
		// Limits delivery to receivers inside this app's package.
		intent.setPackage(ApplicationUtility.getPackageName());
		sendBroadcast(intent);
	}

	private void sendPlaybackSpeedChangedBroadcast(float speed, int speedIndex) {
		Intent intent = new Intent("com.solvolio.action.PLAYBACK_SPEED_CHANGED");
		intent.putExtra("com.solvolio.extra.PLAYBACK_SPEED", speed);
		intent.putExtra("com.solvolio.extra.PLAYBACK_SPEED_INDEX", speedIndex);
		intent.setPackage(ApplicationUtility.getPackageName());
		sendBroadcast(intent);
	}

	private void sendBufferStateChangedBroadcast(boolean isBuffering) {
		Intent intent = new Intent("com.solvolio.action.BUFFER_STATE_CHANGED");
		intent.putExtra("com.solvolio.extra.IS_BUFFERING", isBuffering);
		intent.setPackage(ApplicationUtility.getPackageName());
		sendBroadcast(intent);
	}

	private void sendMetadataBroadcast(String displayableResourceId, TrackInfo trackInfo) {
		Intent intent = new Intent("com.solvolio.action.METADATA_UPDATED");
		intent.putExtra("com.solvolio.extra.TRACK_TITLE", trackInfo.getTrackTitle());
		intent.putExtra("com.solvolio.extra.ALBUM_TITLE", trackInfo.getAlbumTitle());
		intent.putExtra("com.solvolio.extra.DISPLAYABLE_RESOURCE_ID", displayableResourceId);
		intent.setPackage(ApplicationUtility.getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Reports the last position reached in a track when it is left, paused, stopped or fails; a
	 * completed track reports its full duration.
	 */
	private void sendTrackChangedBroadcast(TrackInfo trackInfo, int lastMilliseconds) {
		Intent intent = new Intent("com.solvolio.action.TRACK_CHANGED");
		intent.putExtra("com.solvolio.extra.TRACK_RESOURCE_ID", trackInfo.getResourceId());
		intent.putExtra("com.solvolio.extra.TRACK_NAME", trackInfo.getTrackName());
		intent.putExtra("com.solvolio.extra.TRACK_MILLISECONDS", lastMilliseconds);
		intent.setPackage(ApplicationUtility.getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Remaining time is the duration minus the position, shown with a leading minus sign.
	 */
	private void updateTimeLabels(int currentPosition, int max) {
		String elapsed = DateUtils.formatElapsedTime((long)TimeUtility.millisecondsToSeconds(currentPosition));
		String remaining = DateUtils.formatElapsedTime((long)TimeUtility.millisecondsToSeconds(max - currentPosition));
		m_timeElapsed.setText(elapsed);
		m_timeRemaining.setText("-" + remaining);
	}

	/**
	 * The client and the media-button receiver are registered once; the transport flags are set
	 * again on each PLAYING transition.
	 */
	private void processRegisterRemoteClient() {
		if (m_remoteControlClient == null) {
			m_remoteControlClient = new RemoteControlClient(m_mediaIntent);
			ComponentName mediaReceiver = new ComponentName(this, RemoteControlReceiver.class);
			m_audioManager.registerMediaButtonEventReceiver(mediaReceiver);
			m_audioManager.registerRemoteControlClient(m_remoteControlClient);
		}

		m_remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
				RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
				RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_STOP |
				RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
	}

	/**
	 * Called by STOPPED; clearing the client makes the next PLAYING register a fresh one.
	 */
	private void processUnregisterRemoteClient() {
		ComponentName mediaReceiver = new ComponentName(this, RemoteControlReceiver.class);
		m_audioManager.unregisterMediaButtonEventReceiver(mediaReceiver);
		m_audioManager.unregisterRemoteControlClient(m_remoteControlClient);
		m_remoteControlClient = null;
	}

	// Cleans up all players
	private void releasePlayers() {
		// Held during release so no locked reader uses a player while it is being released.
		synchronized (m_mediaPlayerLock) {
			MediaPlayerManager.INSTANCE.release();
			CastManager.INSTANCE.release();
		}
	}

	/**
	 * Casting counts as ready, because the cast player handles its own loading.
	 */
	private boolean playerInitialized() {
		return m_casting || m_mediaPlayerInitialized;
	}

	/**
	 * Falls back from the current track to the preparing one, then to the interrupted one.
	 */
	private TrackInfo getCurrentTrackInfo() {
		TrackInfo trackInfo = m_currentTrackInfo != null ? m_currentTrackInfo : m_preparingTrackInfo;
		return trackInfo != null ? trackInfo : m_interruptedPreparingTrackInfo;
	}

	private IAudioPlayer getPlayer() {
		return m_casting ? CastManager.INSTANCE : MediaPlayerManager.INSTANCE;
	}

	/**
	 * Only the local MediaPlayer; onPrepared messages are matched against it.
	 */
	private MediaPlayer getMediaPlayer() {
		return MediaPlayerManager.INSTANCE.getMediaPlayer();
	}

	private boolean isPlayingState() {
		synchronized (STATE_LOCK) {
			return m_state == LogosAudioState.PLAYING;
		}
	}

	private NotificationManager getNotificationManager() {
		return m_audioNotificationFactory.getNotificationManager();
	}

	/**
	 * Handed to bound clients. Each method that changes UI-bound fields posts to the front of the
	 * main queue, so those fields are only touched on the UI thread.
	 */
	public final class LogosAudioBinder extends Binder {
		/**
		 * Setting the listener restarts mark watching so the new listener hears about the current
		 * mark.
		 */
		public void setAudioMarkListener(final AudioMarkListener audioMarkListener) {
			m_uiHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					m_audioMarkListener = audioMarkListener;
					startWatchingAudioMarks();
				}
			});
		}

		public LogosAudioState getState() {
			synchronized (STATE_LOCK) {
				return m_state;
			}
		}

		public float getPlaybackSpeed() {
			return PLAYBACK_SPEEDS[m_currentPlaybackSpeedIndex];
		}

		public AudioDataSource getAudioDataSource() {
			return m_audioDataSource;
		}

		/**
		 * Replaces any previously connected scrubber, attaches the drag listener and starts the
		 * once-per-second refresh loop.
		 */
		public void connectScrubber(final TextView timeElapsed, final TextView timeRemaining, final SeekBar seekBar) {
			m_uiHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					if (m_seekBar != null) {
						doDisconnectScrubber();
					}
					m_timeElapsed = timeElapsed;
					m_timeRemaining = timeRemaining;
					m_seekBar = seekBar;

					m_seekBar.setOnSeekBarChangeListener(m_seekBarChangeListener);

					m_uiHandler.post(m_updateScrubberRunnable);
				}
			});
		}

		/**
		 * Stops the refresh loop and detaches the listener before the references are dropped.
		 */
		private void doDisconnectScrubber() {
			m_uiHandler.removeCallbacks(m_updateScrubberRunnable);

			m_seekBar.setOnSeekBarChangeListener(null);
			m_seekBar = null;
			m_timeElapsed = null;
			m_timeRemaining = null;
		}
	}
}
