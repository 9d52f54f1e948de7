/*
 * Listens through the local broadcast manager for resource download state changes and, when a
 * resource reaches the local state, asks the notes sync service to update anchors on a background
 * thread. Only start needs calling; it registers the receiver for the process.
 */
package com.solvolio.notestool

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.ILibraryCatalog
import com.solvolio.utility.android.ApplicationUtility
import java.util.concurrent.Executors

/**
 * Asks the notes sync service to update note anchors whenever a resource finishes downloading,
 * since anchors in that resource can then be resolved locally.
 */
object NotesToolAnchorUpdateTrigger {
    private var started = false
    /**
     * A single thread, so anchor updates run one at a time in the order the downloads finished.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getStringExtra(ILibraryCatalog.EXTRA_DOWNLOAD_STATE)
            if (state == DownloadState.LOCAL.name) {
                // The sync service may block, so it is called off the main thread.
                executor.execute { CommonLogosServices.getNotesToolSyncService().updateAnchors() }
            }
        }
    }

    @Synchronized
    fun start() {
        // Together with the synchronized method, this flag makes repeated or concurrent calls
        // register the receiver only once.
        if (started) return
        started = true
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .registerReceiver(receiver, IntentFilter(ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED))
    }
}
