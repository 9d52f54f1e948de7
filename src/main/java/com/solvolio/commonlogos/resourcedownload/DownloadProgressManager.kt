/*
 * Relays download broadcasts from ResourceDownloadService to any number of in-app progress
 * listeners. startMonitoring registers one broadcast receiver on the application context for the
 * progress and completion actions. Each matching intent is routed to updateProgress or onComplete,
 * which fan out to every registered listener. stopMonitoring unregisters that receiver and drops
 * all listeners, so it should only be called after startMonitoring, since Android throws when
 * unregistering a receiver that was never registered.
 */
package com.solvolio.commonlogos.resourcedownload

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.solvolio.utility.android.ApplicationUtility

import java.util.concurrent.CopyOnWriteArrayList

class DownloadProgressManager {
    private val downloadProgressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without extras are ignored, as are intents with no ResourceId string.
            val extras = intent.extras ?: return
            if (intent.action == ResourceDownloadService.getProgressAction()) {
                val resourceId = extras.getString("ResourceId") ?: return
                val progress = extras.getFloat("progress")
                updateProgress(resourceId, progress)
            } else if (intent.action == ResourceDownloadService.getDownloadCompleteAction()) {
                val resourceId = extras.getString("ResourceId") ?: return
                val success = extras.getBoolean("success")
                onComplete(resourceId, success)
            }
        }
    }

    /**
     * Copy-on-write iteration works on a snapshot, so a listener that unregisters itself inside a
     * callback does not break the loop.
     */
    private val receivers: CopyOnWriteArrayList<IResourceDownloadProgressReceiver> = CopyOnWriteArrayList()

    fun startMonitoring() {
        val filter = IntentFilter()
        filter.addAction(ResourceDownloadService.getProgressAction())
        filter.addAction(ResourceDownloadService.getDownloadCompleteAction())
        ApplicationUtility.getApplicationContext().registerReceiver(this.downloadProgressReceiver, filter)
    }

    fun stopMonitoring() {
        ApplicationUtility.getApplicationContext().unregisterReceiver(this.downloadProgressReceiver)
        this.receivers.clear()
    }

    fun registerResourceProgressReceiver(receiver: IResourceDownloadProgressReceiver) {
        this.receivers.add(receiver)
    }

    fun unregisterResourceProgressReceiver(receiver: IResourceDownloadProgressReceiver) {
        this.receivers.remove(receiver)
    }

    private fun updateProgress(resourceId: String, progress: Float) {
        // Only fractions in (0, 1] are forwarded; for example 0.25 is sent as 2500, while 0 or 1.5
        // is silently dropped.
        if (progress > 0.0f && progress <= 1.0f) {
            val scaledProgress = 10000.0f * progress
            for (receiver in this.receivers) {
                receiver.update(resourceId, scaledProgress)
            }
        }
    }

    //Called when a resource finishes downloading (or fails to download)
    private fun onComplete(resourceId: String, success: Boolean) {
        for (receiver in this.receivers) {
            receiver.onComplete(resourceId, success)
        }
    }
}
