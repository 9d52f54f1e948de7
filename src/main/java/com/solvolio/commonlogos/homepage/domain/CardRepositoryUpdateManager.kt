/*
 * Listens for local broadcasts and asks the CardRepository to reload the card kind whose documents
 * changed. Reading-plan changes refresh READING_PLAN cards, and prayer-list changes refresh
 * PRAYER_LIST cards. Registering in init means constructing an instance is enough to start
 * receiving.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.solvolio.commonlogos.documents.DocumentSyncChangeLog
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import com.solvolio.utility.android.ApplicationUtility

class CardRepositoryUpdateManager(val cardRepository: CardRepository) {

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent) {
            // Both registered filters deliver to this receiver, but only the documents-changed
            // action is handled; others fall through.
            if ("DocumentManager.ACTION_DOCUMENTS_CHANGED" == intent.action) {
                // A missing change log or one without changes does nothing. Reading plans match by
                // document kind, prayer lists by kind name.
                intent.getParcelableExtra<DocumentSyncChangeLog>("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG")?.let { changeLog ->
                    if (changeLog.documentKind == ReadingPlanDocument.getDocumentKind() && changeLog.hasChanges()) {
                        cardRepository.refreshCardsOfType(HomepageCardKind.READING_PLAN)
                    } else if ("PrayerList" == changeLog.documentKind?.name && changeLog.hasChanges()) {
                        cardRepository.refreshCardsOfType(HomepageCardKind.PRAYER_LIST)
                    }
                }
            }
        }
    }

    /**
     * The same receiver is registered twice with the application context, once per action.
     */
    init {
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .registerReceiver(broadcastReceiver, IntentFilter("DocumentManager.ACTION_DOCUMENTS_CHANGED"))

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .registerReceiver(broadcastReceiver, IntentFilter("ResourceUsesManager.ACTION_LAST_USE_CHANGED"))
    }

    companion object {}
}
