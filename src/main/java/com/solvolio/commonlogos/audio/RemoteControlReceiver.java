/*
 * Turns media-button broadcasts into playback commands for the audio service. onReceive accepts
 * only media-button intents that carry a key-down event. It maps the key code to an action string
 * and starts LogosAudioService in the foreground with an intent aimed at that component. Play-type
 * keys first record an analytics event, but only when AudioController reports that nothing is
 * playing. That check runs before the service is started, so it sees the playback state from
 * before the command.
 */
package com.solvolio.commonlogos.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.utility.android.ApplicationUtility;

/**
 * Receives media button key presses and forwards them to the audio service
 * as the matching playback actions.
 */
public final class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-down events go on, and the matching key-up is dropped, so one press sends one
        // command rather than two.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        String action;
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Any other key code returns without starting the service. Because this branch returns
            // early, action is assigned on every path that reaches the intent below.
            default:
                return;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                sendTrackerUtilityPlayEvent();
                action = "com.solvolio.action.TOGGLE_PLAYBACK";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                sendTrackerUtilityPlayEvent();
                action = "com.solvolio.action.PLAY";
                break;
            // The headset hook button acts like play/pause and toggles playback.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                sendTrackerUtilityPlayEvent();
                action = "com.solvolio.action.TOGGLE_PLAYBACK";
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "com.solvolio.action.ACTION_SKIP_FORWARD_TRACK";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "com.solvolio.action.ACTION_SKIP_BACK_TRACK";
                break;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = "com.solvolio.action.PAUSE";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = "com.solvolio.action.STOP";
                break;
        }

        // Hand the action to the audio service.
        ComponentName componentName = new ComponentName(context, LogosAudioService.class);
        Intent newIntent = new Intent(action);
        newIntent.setPackage(ApplicationUtility.getPackageName());
        newIntent.setComponent(componentName);
        // ContextCompat calls startForegroundService on platform versions that have it and
        // startService on older ones.
        ContextCompat.startForegroundService(context, newIntent);
    }

    /**
     * Records a remote "Play Audio" event only when playback is not already running. A toggle
     * pressed during playback therefore is not counted as a play.
     */
    private void sendTrackerUtilityPlayEvent() {
        if (!isPlaying()) {
            TrackerUtility.sendEvent("Audio Player", "Play Audio", "player", "remote");
        }
    }

    private boolean isPlaying() {
        return AudioController.getInstance().isPlaying();
    }
}
