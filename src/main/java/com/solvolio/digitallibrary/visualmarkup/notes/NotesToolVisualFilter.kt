/*
 * Caches note infos per resource text range and turns them into visual markup for targets.
 * generateMarkupForTarget renders the notes already cached for a range, or it stores an empty
 * placeholder and starts an asynchronous load that cacheDataCore later writes back under the same
 * range. A local broadcast receiver listens for note and anchor updates. Each update schedules
 * dispatchNotesUpdated through a delayed caller, which empties the whole cache and then calls
 * onDataModified. All access to noteInfoMap and changedNoteIds is synchronized on the instance.
 */
package com.solvolio.digitallibrary.visualmarkup.notes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.digitallibrary.visualmarkup.CachingVisualFilter
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.documents.contracts.notes.INotesManager
import com.solvolio.documents.contracts.notes.NoteInfo
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.DispatcherCaller

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet

class NotesToolVisualFilter : CachingVisualFilter<ResourceMarkupTarget, List<NoteInfo>>(), INotesVisualFilter {

    companion object {

        private const val NOTE_UPDATED_ACTION: String = "NoteUpdated"

        private const val NOTES_ANCHORS_UPDATED_ACTION: String = "NotesAnchorsUpdated"

        private const val DELAY_MS: Long = 500L
    }

    private val notesToolManager: INotesManager = LogosServices.getNotesToolManager()

    /**
     * Note infos keyed by loaded text range. An empty list here means either a load is pending or
     * the range has no notes.
     */
    private val noteInfoMap = LinkedHashMap<ResourceTextRange, List<NoteInfo>>()

    /**
     * Runs dispatchNotesUpdated through DispatcherCaller with the 500 ms delay, rather than
     * directly from the broadcast.
     */
    private val dispatchNotesUpdatedCaller = DispatcherCaller(DELAY_MS) { dispatchNotesUpdated() }

    /**
     * Ids of notes reported as updated since the last dispatch. dispatchNotesUpdated clears this
     * set together with the cache.
     */
    private val changedNoteIds = LinkedHashSet<String>()

    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (NOTE_UPDATED_ACTION == intent.action) {
                val extras = intent.extras
                val noteId = extras?.getString("NoteId")

                // An update that arrives after close, or that has no NoteId extra, is ignored.
                if (!isClosed && noteId != null) {
                    onNoteUpdated(noteId)
                }
            } else if (NOTES_ANCHORS_UPDATED_ACTION == intent.action) {
                // An anchor change carries no note id, so it goes straight to the delayed
                // dispatch.
                dispatchNotesUpdatedCaller.callSoon()
            }
        }
    }

    init {
        val noteUpdatedFilter = IntentFilter()
        noteUpdatedFilter.addAction(NOTE_UPDATED_ACTION)
        // The same receiver is registered once per action. close then makes a single
        // unregisterReceiver call, which removes every filter registered for that receiver.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .registerReceiver(receiver, noteUpdatedFilter)

        val anchorsUpdatedFilter = IntentFilter()
        anchorsUpdatedFilter.addAction(NOTES_ANCHORS_UPDATED_ACTION)
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .registerReceiver(receiver, anchorsUpdatedFilter)
    }

    override fun close() {
        super.close()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .unregisterReceiver(receiver)
    }

    /**
     * Stores the loaded notes under the target's text range, replacing the empty placeholder set
     * in generateMarkupForTarget. It always reports success.
     */
    override fun cacheDataCore(params: ResourceMarkupTarget, result: List<NoteInfo>): Boolean {
        val textRange: ResourceTextRange = params.targetRegion.textRange
        synchronized(this) { noteInfoMap.put(textRange, result) }
        return true
    }

    override fun loadDataCore(params: ResourceMarkupTarget, state: WorkState): List<NoteInfo> {
        return notesToolManager.loadNoteMarkup(params)
    }

    override fun generateMarkupForTarget(target: ResourceMarkupTarget) {
        val textRange: ResourceTextRange = target.targetRegion.textRange
        var noteInfos: List<NoteInfo>? = null
        synchronized(this) {
            noteInfos = noteInfoMap[textRange]
            if (noteInfos == null) {
                // placeholder so the range is only loaded once
                noteInfoMap.put(textRange, emptyList())
            }
        }
        // Only the caller that found no entry starts a load. Later callers for the same range
        // render the placeholder's empty list until the real result is cached.
        if (noteInfos == null) {
            loadDataAsync(target)
        } else {
            doGenerateMarkup(target, noteInfos!!)
        }
    }

    override fun findCachedIntersectingNoteInfos(range: ResourceTextRange, highlightsOnly: Boolean): List<NoteInfo> {
        val textRange = range
        val intersectingResults = ArrayList<NoteInfo>()

        synchronized(this) {
            val filtered = noteInfoMap
                    .filter {
                        it.key.intersect(textRange)
                    }

            val allNoteInfos = ArrayList<NoteInfo>()

            filtered.forEach {
                allNoteInfos.addAll(it.value)
            }

            val filteredResults = allNoteInfos
                    .filter {
                        val intersect = it.textRange.intersect(textRange)
                        // Same as !highlightsOnly || it.isHighlight: when highlightsOnly is set,
                        // notes that are not highlights are dropped.
                        intersect && !(highlightsOnly && !it.isHighlight)
                    }

            intersectingResults.addAll(filteredResults)
        }

        return intersectingResults
    }

    /**
     * Adds each note's markup in list order. An empty list, such as the load placeholder, adds
     * nothing.
     */
    private fun doGenerateMarkup(target: ResourceMarkupTarget, noteInfos: List<NoteInfo>) {
        val it = noteInfos.iterator()
        while (it.hasNext()) {
            val noteInfo = it.next()
            NotesVisualFilterUtility.addTextRangeMarkup(target, noteInfo)
        }
    }

    private fun onNoteUpdated(noteId: String) {
        synchronized(this) {
            changedNoteIds.add(noteId)
        }
        dispatchNotesUpdatedCaller.callSoon()
    }

    private fun dispatchNotesUpdated() {
        synchronized(this) {
            changedNoteIds.clear()
            // The whole cache is dropped, not only the entries for the changed ids, so every range
            // reloads on its next generateMarkupForTarget call.
            noteInfoMap.clear()
        }
        onDataModified()
    }
}
