/*
 * Gives one base type that listens both to Cast session lifecycle events and to remote media
 * client updates. Each of the nine session callbacks only writes a debug log line tagged with TAG
 * and keeps no state, so any call order works.
 */
package com.solvolio.commonlogos.audio.cast

import android.util.Log
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient

/**
 * Open so a subclass overrides only the callbacks it needs; the RemoteMediaClient.Callback methods
 * are inherited unchanged.
 */
open class CastListenerAdapter: RemoteMediaClient.Callback(), SessionManagerListener<CastSession> {
    override fun onSessionStarted(session: CastSession, sessionId: String) {
        Log.d(TAG, "ignoring session started")
    }
    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        Log.d(TAG, "ignoring session resumed")
    }
    /**
     * The error code is neither checked nor logged here, so a failed end logs the same line as a
     * normal one.
     */
    override fun onSessionEnded(session: CastSession, error: Int) {
        Log.d(TAG, "ignoring session ended")
    }
    override fun onSessionStarting(session: CastSession) {
        Log.d(TAG, "ignoring session starting")
    }
    override fun onSessionStartFailed(session: CastSession, error: Int) {
        Log.d(TAG, "ignoring session start failed")
    }
    override fun onSessionEnding(session: CastSession) {
        Log.d(TAG, "ignoring session ending")
    }
    override fun onSessionResuming(session: CastSession, sessionId: String) {
        Log.d(TAG, "ignoring session resuming")
    }
    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        Log.d(TAG, "ignoring session resume failed")
    }
    override fun onSessionSuspended(session: CastSession, reason: Int) {
        Log.d(TAG, "ignoring session suspended")
    }

    companion object {
        private const val TAG = "CastListenerAdapter"
    }
}
