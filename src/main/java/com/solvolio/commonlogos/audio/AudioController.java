package com.solvolio.commonlogos.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvolio.utility.android.ApplicationUtility;

/**
 * Process-wide singleton that fronts LogosAudioService, holding the bound binder for state queries
 * and sending commands as service intents.
 */
public final class AudioController implements IAudioController {

    private static final AudioController s_instance = new AudioController();

    public static AudioController getInstance() {
        return s_instance;
    }

    private AudioController() {
    }

    /**
     * Null until onServiceConnected runs and again after a disconnect, so every query checks it
     * and falls back to a default.
     */
    private LogosAudioService.LogosAudioBinder m_binder;
    private final ServiceConnection m_serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The connection with the service was lost.
            m_binder = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to LogosAudioService; keep its binder and attach the current audio mark listener
            m_binder = (LogosAudioService.LogosAudioBinder) service;

            // Re-attach the listener on each connect, because a listener set through
            // setAudioMarkListener while unbound is dropped.
            m_binder.setAudioMarkListener(ReadAlongResourceManager.getInstance().getAudioMarkListener());
        }
    };

    /**
     * Bind to the {@link LogosAudioService}.
     * <p/>
     * Call {@link #unbindFromAudioService} from the Activity.onDestroy method.
     *
     * @param activity The activity being bound.
     */
    public void bindToAudioService(Activity activity) {
        ComponentName component = new ComponentName(activity, LogosAudioService.class);

        Intent intent = new Intent();
        intent.setComponent(component);
        // Restricting the intent to this app's package keeps the bind from resolving to another
        // app's component.
        intent.setPackage(ApplicationUtility.getPackageName());

        // BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later and
        // asynchronously through m_serviceConnection.
        activity.bindService(intent, m_serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbind from the {@link LogosAudioService}.
     *
     * @param activity The activity being unbound.
     * @see #bindToAudioService(Activity)
     */
    public void unbindFromAudioService(Activity activity) {
        activity.unbindService(m_serviceConnection);
    }

    /**
     * Returns null when not bound, as well as when the service has no data source.
     */
    public AudioDataSource getCurrentAudioDataSource() {
        AudioDataSource audioDataSource = null;
        if (m_binder != null) {
            audioDataSource = m_binder.getAudioDataSource();
        }

        return audioDataSource;
    }

    /**
     * isStarted and isStopped are both false while unbound, so neither is the negation of the
     * other.
     */
    public boolean isStarted() {
        return (m_binder != null) && (m_binder.getState() != LogosAudioService.LogosAudioState.STOPPED);
    }

    public boolean isStopped() {
        return (m_binder != null) && (m_binder.getState() == LogosAudioService.LogosAudioState.STOPPED);
    }

    public boolean isLoading() {
        return (m_binder != null) && m_binder.getState() == LogosAudioService.LogosAudioState.LOADING;
    }

    public boolean isPlaying() {
        return (m_binder != null) && m_binder.getState() == LogosAudioService.LogosAudioState.PLAYING;
    }

    /**
     * Reports normal speed (1.0) when not bound, so callers need no null check.
     */
    public float getPlaybackSpeed() {
        return m_binder != null
                ? m_binder.getPlaybackSpeed()
                : 1.0f;
    }

    /**
     * Returns false without touching the views when not bound; the caller may retry after the
     * service connects.
     */
    public boolean connectScrubber(TextView elapsedTime,
                                   TextView remainingTime,
                                   SeekBar seekBar) {
        if (m_binder == null) {
            return false;
        }
        m_binder.connectScrubber(elapsedTime, remainingTime, seekBar);
        return true;

    }

    @Override
    public void broadcastOverrideTitle(String overrideTitle, String overrideTitleLong) {
        Context context = ApplicationUtility.getApplicationContext();

        // The action and extra names are plain strings that the receivers must match exactly.
        Intent broadcastIntent = new Intent("OverrideAudioTitle");
        broadcastIntent.putExtra("OverrideTitle", overrideTitle);
        broadcastIntent.putExtra("OverrideTitleLong", overrideTitleLong);
        // Setting the package keeps this broadcast inside this app.
        broadcastIntent.setPackage(ApplicationUtility.getPackageName());
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public void broadcastAudioFinished() {
        Context context = ApplicationUtility.getApplicationContext();

        Intent broadcastIntent = new Intent("AudioFinished");
        broadcastIntent.setPackage(ApplicationUtility.getPackageName());
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Request navigation to the track and position described by the data source and request.
     *
     * @param audioDataSource    The {@link AudioDataSource} containing the information about which track and where in
     *                          the track to navigate to
     * @param audioRequest       Additional information about the request
     */
    @Override
    public void requestNavigation(
            AudioDataSource audioDataSource,
            AudioRequest audioRequest) {
        Context context = ApplicationUtility.getApplicationContext();
        ComponentName component = new ComponentName(context, LogosAudioService.class);

        // Sent by startService rather than the binder, so it works before the bind completes and
        // starts the service if needed.
        Intent intent = new Intent("com.solvolio.action.NAVIGATE_AUDIO");
        // Both extras are Parcelable, so each concrete data source and request must write and read
        // its fields in the same order.
        intent.putExtra("com.solvolio.extra.AUDIO_DATA_SOURCE", audioDataSource);
        intent.putExtra("com.solvolio.extra.AUDIO_REQUEST", audioRequest);
        intent.setPackage(ApplicationUtility.getPackageName());
        intent.setComponent(component);
        context.startService(intent);
    }

    /**
     * Request that metadata be sent out in a broadcast.
     */
    public void requestMetadata() {
        // startService can throw IllegalStateException when the app is in the background; only
        // this request catches it, and the others let it propagate.
        try {
            sendIntent("com.solvolio.action.REQUEST_METADATA");
        } catch (IllegalStateException e) {
            Log.w("AudioController", "Error trying to request metadata - possibly trying to sendIntent while in background, which should not happen", e);
        }
    }

    /**
     * Requests that the audio service play or pause audio.
     */
    public void requestTogglePlayback() {
        sendIntent("com.solvolio.action.TOGGLE_PLAYBACK");
    }

    @Override
    public void requestPlay() {
        sendIntent("com.solvolio.action.PLAY");
    }

    /**
     * Requests that the audio service stop audio playback.
     */
    public void requestStop() {
        sendIntent("com.solvolio.action.STOP");
    }

    /**
     * Requests that the audio service skip forward a track
     */
    public void requestSkipForwardTrack() {
        sendIntent("com.solvolio.action.ACTION_SKIP_FORWARD_TRACK");
    }

    /**
     * Requests that the audio service skip back a track
     */
    public void requestSkipBackTrack() {
        sendIntent("com.solvolio.action.ACTION_SKIP_BACK_TRACK");
    }

    /**
     * Requests that the audio service seek forward by a predetermined increment.
     */
    public void requestSeekForwardIncrement() {
        sendIntent("com.solvolio.action.SEEK_FORWARD_INCREMENT");
    }

    /**
     * Requests that the audio service seek backward by a predetermined increment.
     */
    public void requestSeekBackIncrement() {
        sendIntent("com.solvolio.action.SEEK_BACK_INCREMENT");
    }

    /**
     * Requests that the audio service change playback speed.
     */
    public void requestChangePlaybackSpeed(final float speed) {
        Bundle bundle = new Bundle();
        // The speed travels under the extras key; the service must read it with getFloat under
        // that same key.
        bundle.putFloat("com.solvolio.action.ACTION_EXTRAS", speed);

        sendIntent("com.solvolio.action.PLAYBACK_SPEED_CHANGE_REQUESTED", bundle);
    }

    /**
     * Ignored while unbound; the connection callback reapplies the manager's listener on the next
     * connect.
     */
    protected void setAudioMarkListener(AudioMarkListener audioMarkListener) {
        if (m_binder != null) {
            m_binder.setAudioMarkListener(audioMarkListener);
        }
    }

    private void sendIntent(String action) {
        sendIntent(action, null);
    }

    /**
     * Every command goes through startService with an explicit component and package; a null
     * bundle adds no extras.
     */
    private void sendIntent(String action, Bundle bundle) {
        Context context = ApplicationUtility.getApplicationContext();
        ComponentName component = new ComponentName(context, LogosAudioService.class);

        Intent intent = new Intent(action);
        intent.setPackage(ApplicationUtility.getPackageName());

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        intent.setComponent(component);
        context.startService(intent);
    }
}
